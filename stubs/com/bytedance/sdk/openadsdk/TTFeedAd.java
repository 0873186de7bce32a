package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the TT ad SDK's feed ad type, which no registry here serves: only what the union
 * SDK calls.
 */
public interface TTFeedAd extends TTNativeAd {

    interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int what, int extra);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long curr, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
