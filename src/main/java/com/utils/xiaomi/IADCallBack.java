/*
 * Ad events a game receives: ready, shown, closed or failed, for both the banner and the
 * interstitial.
 */
package com.utils.xiaomi;

/**
 * 广告事件回调，由游戏实现并通过 MiADImplement.setmAdCallBack 传入
 */
public interface IADCallBack {

    void onBannerReady();

    void onBannerShow();

    void onBannerClose();

    void onBannerError();

    void onInsertReady();

    void onInsertShow();

    void onInsertClose();

    void onInsertError();
}
