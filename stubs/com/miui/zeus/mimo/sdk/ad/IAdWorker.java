// Stand-in for the Mimo ad SDK's ad worker (see MimoSdk and AdWorkerFactory).
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {

    boolean isReady();

    void show();

    void load(String adId);

    void loadAndShow(String adId);

    void recycle();
}
