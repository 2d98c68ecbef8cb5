// Stand-in for the ad network's full-screen ad (ads are not rebuilt): it is loaded as soon as
// load() is called, and show() reports it shown and then dismissed, so that the app's ad timing runs.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setKeywords(String keywords) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        if (listener != null) listener.onInterstitialLoaded(this);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        InterstitialAdListener shownTo = listener;
        if (shownTo != null) {
            shownTo.onInterstitialShown(this);
            shownTo.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
