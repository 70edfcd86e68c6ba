/*
 * Tests the ad module through its shared singleton under Robolectric, using a game-like setup and
 * a callback proxy that records each event's name in call order. INST outlives each test, so setUp
 * resets its banner counters by reflection and tearDown calls onDestroy. Each test starts the game
 * and advances the main looper by chosen amounts with idle, letting posted ad work finish. It then
 * checks the views, the layout params and the recorded events.
 */
package com.utils.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wj.utils.AppInfoUtils;

@RunWith(RobolectricTestRunner.class)
public class MiADImplementTest {

    /**
     * This is the same instance a game uses, so its state carries from one test to the next unless
     * it is reset.
     */
    private static final MiADImplement AD = MiADImplement.INST;
    /**
     * Tests clear this list just before the part they check.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private ActivityController<Activity> controller;
    private RelativeLayout root;

    @Before
    public void setUp() throws Exception {
        // INST lives as long as the JVM: clear the counters that an earlier test left in it.
        for (String name : new String[] {"mShowBNADCount", "mBannerWidth", "mBannerHight"}) {
            // If a field is renamed, this throws NoSuchFieldException and every test fails; setInt
            // also needs the fields to be ints.
            Field field = MiADImplement.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(AD, 0);
        }
        // The value of List.add is returned but ignored, because every callback is void.
        AD.setmAdCallBack((IADCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IADCallBack.class}, (proxy, method, args) -> events.add(method.getName())));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // This runs after every test, passed or failed, so a failure does not leave the
        // singleton's views for the next test.
        AD.onDestroy();
    }

    /** What a game does: initAD in its Application, onCreart in its Activity with a RelativeLayout root. */
    private void startGame() {
        // initAD gets the application before the activity exists, in the same order as a game's
        // Application.
        AD.initAD(app);
        controller = Robolectric.buildActivity(Activity.class).setup();
        root = new RelativeLayout(controller.get());
        // Attaching root makes it take part in layout; the measured banner size checked in
        // getBNADSizeJson depends on this.
        controller.get().setContentView(root);
        AD.onCreart(controller.get(), root);
    }

    private static void idle(long millis) {
        // This moves the paused looper's clock forward and runs every task due in that window.
        // Tests pick windows that fall on either side of a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View banner() {
        // This assumes the banner is the first child of root.
        return root.getChildAt(0);
    }

    private void setMetaData(String key, String value) {
        // This writes into the package info that Robolectric's PackageManager serves, so later
        // getMetaDataString calls read the new value. It throws if the manifest declares no
        // meta-data, because metaData is then null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    @Test
    public void onCreartPreloadsAHiddenBannerAndAnInterstitialReadyAfter500ms() {
        startGame();
        // At 400 ms the banner is already shown but GONE, while the interstitial is not ready. By
        // 600 ms it is ready, so readiness falls between 400 and 600 ms.
        idle(400);
        assertTrue(events.contains("onBannerShow"));
        assertEquals(View.GONE, banner().getVisibility());
        assertFalse(events.contains("onInsertReady"));
        idle(200);
        assertTrue(events.contains("onInsertReady"));
    }

    @Test
    public void showBNADPlacesTheBannerByTheParameterString() {
        startGame();
        idle(1000);
        // The test expects this string to give a horizontally centred, top-aligned banner with
        // wrapped width and full height.
        AD.showBNAD(",-2,-1,0,-1,0,0,0");
        idle(100);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, lp.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.height);
    }

    @Test
    public void otherParameterValuesFallBackToBottomLeftFullWidthWrappedHeight() {
        startGame();
        idle(1000);
        AD.showBNAD(",3,2,320,50");
        // This is checked with no idle, so the layout params must be set during the showBNAD call
        // itself.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals(0, lp.getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertEquals(0, lp.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, lp.height);
    }

    @Test
    public void hideBNADHidesTheShownBanner() {
        startGame();
        idle(1000);
        AD.showBNAD(",-2,-1,0,0");
        idle(100);
        AD.hideBNAD();
        assertEquals(View.GONE, banner().getVisibility());
        assertFalse(AD.BNADIsShown());
    }

    @Test
    public void destoryBNADRemovesTheBannerAndTheNextShowBuildsANewOne() {
        startGame();
        idle(1000);
        View first = banner();
        AD.destoryBNAD();
        // Destroying empties root. The next showBNAD must build a new view and report ready before
        // show.
        assertEquals(0, root.getChildCount());
        events.clear();
        AD.showBNAD(",-2,-1,0,0");
        idle(100);
        assertNotSame(first, banner());
        assertEquals(Arrays.asList("onBannerReady", "onBannerShow"), events);
        assertTrue(AD.BNADIsShown());
    }

    @Test
    public void BNADIsShownOnlyOnceAShownBannerHasPresented() {
        startGame();
        assertFalse(AD.BNADIsShown());
        idle(1000);
        assertFalse(AD.BNADIsShown()); // the preloaded banner is hidden
        AD.showBNAD(",-2,-1,0,0");
        // This stays false until the presented callback runs on the looper.
        assertFalse(AD.BNADIsShown());
        idle(100);
        assertTrue(AD.BNADIsShown());
    }

    @Test
    public void getBNADSizeJsonGivesTheSizeMeasuredWhenTheBannerPresented() {
        // This is checked before any banner exists, and it holds only because setUp zeroed the
        // size fields.
        assertEquals("{0,0}", AD.getBNADSizeJson());
        startGame();
        idle(1000);
        // A nonzero height keeps the equality below from passing as "{0,0}".
        assertTrue(banner().getMeasuredHeight() > 0);
        assertEquals("{" + banner().getMeasuredWidth() + "," + banner().getMeasuredHeight() + "}",
                AD.getBNADSizeJson());
    }

    @Test
    public void showITADShowsTheReadyInterstitialAndClosingItLoadsTheNext() {
        startGame();
        idle(1000);
        events.clear();
        AD.showITAD();
        idle(100);
        assertEquals(Arrays.asList("onInsertShow"), events);
        // The first call used the preloaded ad, so this one only loads: it adds onInsertReady and
        // no show.
        AD.showITAD(); // none is ready now: this loads one
        idle(1000);
        assertEquals(Arrays.asList("onInsertShow", "onInsertReady"), events);
        events.clear();
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        // The interstitial is the top-most child of the decor view. Clicking it closes the ad,
        // which reports the close and then loads a new one.
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        idle(1000);
        assertEquals(Arrays.asList("onInsertClose", "onInsertReady"), events);
    }

    @Test
    public void initADStartsTheSdkAndSetmAdCallBackReportsEachEvent() {
        startGame();
        idle(1000);
        // The exact list also proves that no other event arrives in the first second.
        assertEquals(Arrays.asList("onBannerReady", "onBannerShow", "onInsertReady"), events);
    }

    @Test
    public void onDestroyReleasesSoTheNextActivityWorksAgain() {
        startGame();
        idle(1000);
        AD.showITAD();
        idle(100);
        AD.onDestroy();
        assertEquals(0, root.getChildCount());
        events.clear();
        startGame();
        idle(1000);
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        int views = decor.getChildCount();
        AD.showITAD();
        idle(100);
        assertEquals(Arrays.asList("onBannerReady", "onBannerShow", "onInsertReady", "onInsertShow"), events);
        // One extra decor child shows the interstitial went onto the new activity's window.
        assertEquals(views + 1, decor.getChildCount()); // shown on the second activity's window
    }

    @Test
    public void anEmptyOrMaskedIdTurnsThatPartOff() {
        // Each row gives a key, then the events expected while that id is empty or masked.
        String[][] cases = {
                // the key, then the events that still come from onCreart and one showITAD
                {"MI_APP_ID", "onBannerError", "onInsertError", "onInsertError"},
                {"MI_BANNER_ID", "onInsertReady", "onInsertShow"},
                {"MI_INTERSTITIAL_ID", "onBannerReady", "onBannerShow"},
        };
        for (String[] c : cases) {
            // The real value is saved here and restored at the end, so later rows keep the other
            // ids.
            String sample = AppInfoUtils.INST.getMetaDataString(app, c[0]);
            for (String off : new String[] {"", "****"}) {
                setMetaData(c[0], off);
                events.clear();
                startGame();
                idle(1000);
                AD.showITAD();
                idle(1000);
                assertEquals(c[0] + "=" + off, Arrays.asList(c).subList(1, c.length), events);
                // Per this test, root keeps one child except when the banner id is off.
                assertEquals(c[0].equals("MI_BANNER_ID") ? 0 : 1, root.getChildCount());
                // This releases the module before the next iteration calls startGame again.
                AD.onDestroy();
            }
            setMetaData(c[0], sample);
        }
    }
}
