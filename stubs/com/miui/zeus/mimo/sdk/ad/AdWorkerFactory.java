// Stand-in for the Mimo ad SDK's worker factory (see MimoSdk). Its workers fetch nothing: a load
// succeeds once MimoSdk.init ran for the app, and an ad is one plain solid-colour view put into
// the given container. Every callback comes later on the main looper, as from a network SDK.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new PlaceholderWorker(context, container, listener, type);
    }

    private static final class PlaceholderWorker implements IAdWorker {
        private static final int BANNER_HEIGHT = 150;
        private static final int BANNER_COLOR = 0xFF2E7D32;
        private static final int INTERSTITIAL_COLOR = 0xFF1565C0;

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Context context;
        private final ViewGroup container;
        private final MimoAdListener listener;
        private final AdType type;
        private boolean ready;
        private View adView;

        PlaceholderWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
            this.context = context;
            this.container = container;
            this.listener = listener;
            this.type = type;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void load(String adId) {
            request(false);
        }

        @Override
        public void loadAndShow(String adId) {
            request(true);
        }

        private void request(final boolean thenShow) {
            handler.post(() -> {
                if (!MimoSdk.isInited(context)) {
                    listener.onAdFailed("MimoSdk.init was not called");
                    return;
                }
                ready = true;
                listener.onAdLoaded();
                if (thenShow) {
                    show();
                }
            });
        }

        @Override
        public void show() {
            if (!ready) {
                return;
            }
            ready = false;
            removeAdView();
            boolean banner = type == AdType.AD_BANNER;
            adView = new View(context);
            adView.setBackgroundColor(banner ? BANNER_COLOR : INTERSTITIAL_COLOR);
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    banner ? BANNER_HEIGHT : ViewGroup.LayoutParams.MATCH_PARENT));
            if (!banner) {
                adView.setOnClickListener(v -> {
                    removeAdView();
                    handler.post(listener::onAdDismissed);
                });
            }
            // Presented once laid out, so that the container's measured size is real by then.
            adView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    v.removeOnLayoutChangeListener(this);
                    handler.post(listener::onAdPresent);
                }
            });
            container.addView(adView);
        }

        @Override
        public void recycle() {
            handler.removeCallbacksAndMessages(null);
            ready = false;
            removeAdView();
        }

        private void removeAdView() {
            if (adView != null) {
                container.removeView(adView);
                adView = null;
            }
        }
    }
}
