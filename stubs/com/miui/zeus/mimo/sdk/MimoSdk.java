// Stand-in for the Mimo ad SDK, an ad service that no registry serves: it only remembers which
// application started it, so that ad workers of any other application fail to load.
package com.miui.zeus.mimo.sdk;

import android.content.Context;

public class MimoSdk {

    private static Context sAppContext;

    public static void init(Context context, String appId, String appKey, String appToken) {
        sAppContext = context.getApplicationContext();
    }

    public static boolean isInited(Context context) {
        return sAppContext != null && sAppContext == context.getApplicationContext();
    }
}
