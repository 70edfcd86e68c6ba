/*
 * Writes debug messages to Android's log under one fixed tag.
 */
package wj.utils;

import android.util.Log;

public class WJLog {

    private static final String TAG = "WJUtils";

    public static void LOGD(String msg) {
        Log.d(TAG, msg);
    }
}
