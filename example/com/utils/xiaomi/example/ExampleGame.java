/*
 * Shows, as a Robolectric test, how a game wires the ad module into its Application and Activity
 * and then calls each public ad method in turn, printing every callback and result.
 * GameApplication initialises the shared MiADImplement.INST at startup. GameActivity registers a
 * printing callback, hands its RelativeLayout root to onCreart and forwards each lifecycle step.
 * play() starts the activity and then alternates ad calls with run(), so that posted ad work and
 * its callbacks print before the next line. The calls follow the same order as the tests: initAD,
 * then onCreart, then show calls, with destroy last.
 */
package com.utils.xiaomi.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.utils.xiaomi.IADCallBack;
import com.utils.xiaomi.MiADImplement;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * How a game joins the module, run under Robolectric as the Android host:
 * mvn -q -Pexample test -Dbanner=,-2,-1,0,0
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGame.GameApplication.class)
public class ExampleGame {

    public static class GameApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            MiADImplement.INST.initAD(this);
        }
    }

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            RelativeLayout root = new RelativeLayout(this);
            setContentView(root);
            // The proxy prints each callback's name; returning null is fine because every
            // IADCallBack method is void. It is set before onCreart, so the events that follow
            // onCreart are printed.
            MiADImplement.INST.setmAdCallBack((IADCallBack) Proxy.newProxyInstance(getClassLoader(),
                    new Class<?>[] {IADCallBack.class}, (proxy, method, args) -> {
                        System.out.println("callback: " + method.getName());
                        return null;
                    }));
            // The banner is placed in this root, so it must already be the content view.
            MiADImplement.INST.onCreart(this, root);
        }

        /**
         * Each override calls super first and then forwards the same step to the module.
         */
        @Override
        protected void onStart() {
            super.onStart();
            MiADImplement.INST.onStart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            MiADImplement.INST.onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            MiADImplement.INST.onPause();
        }

        @Override
        protected void onStop() {
            super.onStop();
            MiADImplement.INST.onStop();
        }

        @Override
        protected void onRestart() {
            super.onRestart();
            MiADImplement.INST.onRestart();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            MiADImplement.INST.onDestroy();
        }
    }

    /** Lets the host's main looper run, as the frames and the ad SDK's callbacks would. */
    private static void run() {
        // One second covers the delays that the tests measure, so each step's callbacks have fired
        // by the time it returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void play() {
        MiADImplement ad = MiADImplement.INST;
        // setup() takes the activity through create, start and resume, which forwards onCreart,
        // onStart and onResume.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        run();
        // With no -Dbanner, this uses the same string that the javadoc's command passes.
        String banner = System.getProperty("banner", ",-2,-1,0,0");
        System.out.println("showBNAD(\"" + banner + "\")");
        ad.showBNAD(banner);
        run();
        System.out.println("BNADIsShown: " + ad.BNADIsShown());
        System.out.println("getBNADSizeJson: " + ad.getBNADSizeJson());
        System.out.println("showITAD()");
        ad.showITAD();
        run();
        ViewGroup decor = (ViewGroup) game.get().getWindow().getDecorView();
        System.out.println("click on the interstitial");
        // This takes the decor view's last child to be the interstitial, which works only while it
        // was the last view added.
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        run();
        System.out.println("showITAD()");
        // Per the tests, closing an interstitial loads the next one, so after run() this call
        // shows a new ad.
        ad.showITAD();
        run();
        System.out.println("hideBNAD()");
        ad.hideBNAD();
        // The tests expect false right after hideBNAD, with no looper run in between.
        System.out.println("BNADIsShown: " + ad.BNADIsShown());
        System.out.println("destoryBNAD()");
        ad.destoryBNAD();
        System.out.println("the activity is destroyed");
        // This drives onPause, onStop and onDestroy through the overrides, so the module releases
        // its ads.
        game.pause().stop().destroy();
        run();
    }
}
