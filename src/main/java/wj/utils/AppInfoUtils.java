package wj.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    public static final AppInfoUtils INST = new AppInfoUtils();

    private AppInfoUtils() {
    }

    /**
     * 读取 AndroidManifest.xml 中 application 的 meta-data，没有时返回 null
     */
    public String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // aapt stores a value that looks like a number as a number, so read it as any object.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            WJLog.LOGD("getMetaDataString " + key + " failed: " + e);
            return null;
        }
    }
}
