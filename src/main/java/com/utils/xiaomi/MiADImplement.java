/*
 * Singleton that connects an ad SDK to a host activity. initAD, called from the Application,
 * starts the SDK and keeps the application context. onCreart stores the activity and root view,
 * requests the bottom banner and starts loading an interstitial, and onDestroy recycles both. The
 * banner lives in a FrameLayout added to the root view group, is placed by a comma-separated
 * parameter string, and its shown state and measured size are tracked here. The interstitial is
 * attached to the activity's decor view and reloaded after each dismissal, and listener events go
 * to an optional IADCallBack.
 */
package com.utils.xiaomi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import wj.utils.AppInfoUtils;
import wj.utils.WJLog;

public class MiADImplement implements ILifeCycle{

    private static final String TAG = "Mi--AD " + MiADImplement.class.getSimpleName();

    /**
     * These are manifest meta-data keys, not ids. The SDK app id and the interstitial and banner
     * ids are read from meta-data under these keys.
     */
    private static final String MI_APP_ID = "MI_APP_ID";
    /**
     * Passed as they stand to MimoSdk.init together with the app id.
     */
    private static final String MI_APP_KEY="fake_app_key";
    private static final String MI_APP_TOKEN="fake_app_token";
    private static final String MI_IT_AD = "MI_INTERSTITIAL_ID";//插屏
    private static final String MI_BN_AD = "MI_BANNER_ID";//底部通栏

    /**
     * This is the single shared instance, since the constructor is private. It holds an Activity
     * and views between onCreart and onDestroy, and onDestroy releases them.
     */
    @SuppressLint("StaticFieldLeak")
    public static final MiADImplement INST = new MiADImplement();
    /**
     * transBNADParams reads these codes from the parameter string: -2 horizontal centers, -1
     * vertical puts the banner at the top, 0 width wraps content, and -1 height fills the parent.
     */
    private static final int AD_POS_X_CENTER = -2;
    private static final int AD_POS_Y_TOP = -1;
    private static final int AD_WIDTH_AUTO = 0;
    private static final int AD_WIDTH_FULLSCREEN = -1;
    /**
     * Default banner parameters used by onCreart. The empty first field is skipped, so this gives
     * a centered, top-aligned banner with wrap-content width and height.
     */
    private static final String BANNER_TEST_PRARM = ",-2,-1,0,0,0,0,0";


    /**
     * Application context set by initAD. cacheITAD and the banner code read meta-data and build ad
     * workers with it, so initAD must run first.
     */
    private Context mContext;

    private Activity mAct;
    private IAdWorker mInterstitialAd;
    private IAdWorker mBannerAd;
    private ViewGroup mRootViewGroup;
    private FrameLayout mContainer;
    private IADCallBack mAdCallBack;

    /**
     * Main-thread handler that posts the delayed interstitial load.
     */
    private Handler handler=new Handler(Looper.getMainLooper());

    public void setmAdCallBack(IADCallBack iadCallBack){this.mAdCallBack=iadCallBack;}

    /**
     * Container size, set when a banner presents and reported by getBNADSizeJson. It stays 0 until
     * then.
     */
    private int mBannerWidth = 0;
    private int mBannerHight = 0;
    /**
     * Counts showBNAD calls and is never reset. After onDestroy and a new onCreart the count is
     * above 1, so that banner stays visible.
     */
    private int mShowBNADCount=0;
    /**
     * True from a banner present event until hide, destroy, dismiss or failure. creatBNAD reloads
     * an existing banner only while this is false.
     */
    private boolean mBannerShown =false;

    private MiADImplement() {
    }


    /**
     * The root view group must be stored before showBNAD, because creatBNAD adds the banner
     * container to it. mAct must be set before cacheITAD, which needs the activity's decor view.
     */
    @Override
    public void onCreart(Activity act,ViewGroup viewGroup) {
        mAct = act;
        mRootViewGroup = viewGroup;
        showBNAD(BANNER_TEST_PRARM);
        cacheITAD();
    }

    /**
     * Start, resume, pause, stop and restart do nothing. Ad state changes only in onCreart,
     * onDestroy and the explicit show, hide and destroy calls.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {
        // destoryBNAD recycles the banner and clears mBannerAd first, so the banner check below is
        // skipped. A pending interstitial load is dropped, and the interstitial is recycled and
        // cleared, so the next onCreart binds a new one to the new activity.
        destoryBNAD();
        handler.removeCallbacksAndMessages(null);
        try {
            if (mBannerAd != null) {
                mBannerAd.recycle();
            }
            if (mInterstitialAd != null) {
                mInterstitialAd.recycle();
                mInterstitialAd = null;
            }
            // With mAct null, cacheITAD returns before creating a worker until the next onCreart.
            mAct = null;
            mRootViewGroup = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Application 中调用
     */
    public void initAD(Application app) {
        mContext = app.getApplicationContext();
        String appID = AppInfoUtils.INST.getMetaDataString(mContext, MI_APP_ID);
        // If the id is missing or is the "****" placeholder, the SDK is not initialized, but
        // mContext is still kept for later calls.
        if (TextUtils.isEmpty(appID) || "****".equals(appID)) {
            WJLog.LOGD("MI AD APPID  IS ERROR" + appID);
            return;
        }
        MimoSdk.init(mContext, appID, MI_APP_KEY, MI_APP_TOKEN);
    }

    /**
     * 显示插屏广告
     */
    public void showITAD() {
        try {
            // When there is no worker or it is not ready, nothing is shown now. cacheITAD starts a
            // load, and the caller must call showITAD again, for instance after onInsertReady.
            if (null != mInterstitialAd && mInterstitialAd.isReady()) {
                mInterstitialAd.show();
            } else {
                cacheITAD();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存插屏广告
     */
    private void cacheITAD() {
        String adID = AppInfoUtils.INST.getMetaDataString(mContext, MI_IT_AD);
        if (TextUtils.isEmpty(adID) || "****".equals(adID)) {
            return;
        }
        try {
            // The worker is created once and reused for later loads. It is recycled and cleared
            // only in onDestroy.
            if (null == mInterstitialAd) {
                if (mAct == null || mContext == null) {
                    return;
                }
                mInterstitialAd = AdWorkerFactory.getAdWorker(mContext, (ViewGroup) mAct.getWindow().getDecorView(), new MimoAdListener() {
                    @Override
                    public void onAdPresent() {
                        if (mAdCallBack!=null){
                            mAdCallBack.onInsertShow();
                        }
                        Log.e(TAG + " IT ", "onAdPresent");
                    }

                    @Override
                    public void onAdClick() {
                        Log.e(TAG, "onAdClick");
                    }

                    @Override
                    public void onAdDismissed() {
                        if (mAdCallBack!=null){
                            mAdCallBack.onInsertClose();
                        }
                        // Queues the next interstitial as soon as one closes, so a later showITAD
                        // can find it ready.
                        cacheITAD();
                        Log.e(TAG + " IT ", "onAdDismissed");
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        if (mAdCallBack!=null){
                            mAdCallBack.onInsertError();
                        }

                        Log.e(TAG + " IT ", "onAdFailed " + msg);
                    }

                    @Override
                    public void onAdLoaded() {
                        if (mAdCallBack!=null){
                            mAdCallBack.onInsertReady();
                        }
                        Log.e(TAG + " IT ", "ad loaded");
                    }
                }, AdType.AD_INTERSTITIAL);
            }
            // The load runs 500 ms later on the main thread, also for a reused worker. It uses the
            // adID read in this call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mInterstitialAd.load(adID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean BNADIsShown(){
        // All three must hold: the container exists, it is visible, and an ad has presented
        // without being hidden, dismissed or failed since.
        if (null != mContainer && mContainer.getVisibility() == View.VISIBLE &&  mBannerShown){
            return true;
        }else {
            return false;
        }

    }


    public String getBNADSizeJson(){

        // A plain brace-wrapped pair, not key-value JSON: a 1080 by 160 container gives
        // "{1080,160}".
        String returnStr="{"+mBannerWidth+","+mBannerHight+"}";
        Log.d("WJUtils", "getBNADSizeJson: "+returnStr);
        return returnStr;

    }

    /**
     * 显示底部 banner 广告
     *
     * @param param 逗号分隔的位置与尺寸参数
     */
    public void showBNAD(String param) {
        // Counted before the id check, so calls made without a banner id are counted too.
        mShowBNADCount++;
        // Without a banner id nothing is created and the container's visibility is not touched.
        String id = AppInfoUtils.INST.getMetaDataString(mContext, MI_BN_AD);
        if (TextUtils.isEmpty(id) || "****".equals(id)) {
            return;
        }
        creatBNAD(id, transBNADParams(param));
        // The container is made visible before the ad presents. onAdPresent may still hide it when
        // this was the first call.
        mContainer.setVisibility(View.VISIBLE);

    }

    /**
     * 隐藏底部轮播广告
     */
    public void hideBNAD() {
        // Keeps the worker and container. A later showBNAD takes the update branch of creatBNAD
        // and, because this flag is now false, loads again.
        mBannerShown =false;
        if (null != mContainer && mContainer.getVisibility() == View.VISIBLE) {
            mContainer.setVisibility(View.GONE);
        }

    }

    /**
     * 销毁底部轮播广告
     */
    public void destoryBNAD() {
        // Cleared first, so BNADIsShown reports false even if recycling throws.
        mBannerShown =false;
        try {
            if (mBannerAd!=null){
                mBannerAd.recycle();
                if (mRootViewGroup!=null){
                    // Removed before the fields are cleared, so the next creatBNAD builds a fresh
                    // container and worker.
                    mRootViewGroup.removeView(mContainer);
                }
                mBannerAd=null;
                mContainer=null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 创建底部轮播广告
     *
     * @param layoutParams 广告容器的布局参数
     */
    private void creatBNAD(final String adID, RelativeLayout.LayoutParams layoutParams) {
        try {
            // A new container and worker are built when either one is missing.
            if (mBannerAd == null || mContainer == null ) {
                mContainer = new FrameLayout(mContext);
                mContainer.setLayoutParams(layoutParams);
                mContainer.setClickable(true);
                mBannerAd = AdWorkerFactory.getAdWorker(mContext, mContainer, new MimoAdListener() {
                    @Override
                    public void onAdPresent() {
                        if (mAdCallBack!=null){
                            mAdCallBack.onBannerShow();
                        }
                        mBannerShown =true;
                        // Read at present time. Android reports 0 here if the container has not
                        // been measured yet.
                        mBannerWidth=mContainer.getMeasuredWidth();
                        mBannerHight=mContainer.getMeasuredHeight();
                        // When mShowBNADCount is 1, only the showBNAD call from onCreart has
                        // run, so that first banner is hidden as soon as it presents. Later
                        // showBNAD calls leave it visible.
                        if(mShowBNADCount==1){
                            hideBNAD();
                        }
                        Log.e(TAG + " BN ", "onAdPresent");
                    }

                    @Override
                    public void onAdClick() {
                        Log.e(TAG + " BN ", "onAdClick");
                    }

                    @Override
                    public void onAdDismissed() {
                        if (mAdCallBack!=null){
                            mAdCallBack.onBannerClose();
                        }
                        mBannerShown =false;
                        Log.d(TAG + " BN ", "onAdDismissed: ");
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        if (mAdCallBack!=null){
                            mAdCallBack.onBannerError();
                        }
                        mBannerShown =false;
                        Log.e(TAG +" BN ", "onAdFailed: "+msg);
                    }

                    @Override
                    public void onAdLoaded() {
                        if (mAdCallBack!=null){
                            mAdCallBack.onBannerReady();
                        }
                        Log.e(TAG + " BN ", "onAdLoaded: ");
                    }
                }, AdType.AD_BANNER);
                // Loading starts before the container is attached. If the root view group is null,
                // the container stays detached.
                mBannerAd.loadAndShow(adID);
                if (null != mRootViewGroup) {
                    mRootViewGroup.addView(mContainer);
                } else {
                    Log.e(TAG, "creatBNAD Error: root mRootViewGroup is null");
                }
            }else {
                // Reuses the worker and only moves the container. A new load runs only when no
                // banner is marked shown, so repeated showBNAD calls while one is visible do not
                // reload.
                mContainer.setLayoutParams(layoutParams);
                if (!mBannerShown){
                    mBannerAd.loadAndShow(adID);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private RelativeLayout.LayoutParams transBNADParams(String params) {
        WJLog.LOGD("show banner" + params);
        // Needs at least five comma-separated fields: field 0 is ignored, and fields 1 to 4 are
        // horizontal, vertical, width and height. Fewer fields or non-integers throw, and because
        // this runs outside creatBNAD's try block, the exception leaves showBNAD.
        String[] adParams = params.split(",");

        int align = Integer.parseInt(adParams[1]);
        int valign = Integer.parseInt(adParams[2]);
        int width = Integer.parseInt(adParams[3]);
        int height = Integer.parseInt(adParams[4]);
        // Any value other than the matched constants falls back to bottom and left.
        int android_valign = RelativeLayout.ALIGN_PARENT_BOTTOM;
        int android_align = RelativeLayout.ALIGN_PARENT_LEFT;
        int android_width = RelativeLayout.LayoutParams.MATCH_PARENT;
        int android_height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        // Only 0 maps to wrap-content. Any other width, positive values included, fills the
        // parent.
        if (width == AD_WIDTH_AUTO) {
            android_width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }

        // Height is compared with the -1 code. Any other value keeps wrap-content.
        if (height == AD_WIDTH_FULLSCREEN) {
            android_height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if (valign == AD_POS_Y_TOP) {
            android_valign = RelativeLayout.ALIGN_PARENT_TOP;
        }
        if (align == AD_POS_X_CENTER) {
            android_align = RelativeLayout.CENTER_HORIZONTAL;
        }

        // Example: ",5,0,320,-1" gives align 5 as left, valign 0 as bottom, width 320 as
        // match-parent and height -1 as match-parent. The rules only take effect when the root
        // view group is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android_width, android_height);
        layoutParams.addRule(android_valign);
        layoutParams.addRule(android_align);
        return layoutParams;


    }

}
