// Stand-in for the Mimo ad SDK's ad types (see MimoSdk).
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER,
    AD_INTERSTITIAL
}
