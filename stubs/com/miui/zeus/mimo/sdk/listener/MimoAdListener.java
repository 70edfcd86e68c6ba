// Stand-in for the Mimo ad SDK's listener (see MimoSdk); called on the main looper.
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String msg);

    void onAdLoaded();
}
