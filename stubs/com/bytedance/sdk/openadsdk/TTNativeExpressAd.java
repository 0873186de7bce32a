package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the TT ad SDK's express (SDK-rendered) ad, which no registry here serves. render()
 * makes a plain full-screen view and reports it with the screen's size in px; a click on it
 * reaches onAdClicked. The listeners it is handed stay in public fields, so that an example or
 * test plays the network's part (a show, video events, a download) through them. Nothing goes
 * over the network.
 */
public class TTNativeExpressAd {
    private final Context context;
    private final int interactionType;
    private View expressAdView;
    public boolean destroyed;
    public ExpressAdInteractionListener expressInteractionListener;
    public ExpressVideoAdListener videoAdListener;
    public TTAppDownloadListener downloadListener;

    /**
     * interactionType 4 is an app download ad.
     */
    public TTNativeExpressAd(Context context, int interactionType) {
        this.context = context;
        this.interactionType = interactionType;
    }

    public int getInteractionType() {
        return interactionType;
    }

    /**
     * The rendered view, null until render() has run.
     */
    public View getExpressAdView() {
        return expressAdView;
    }

    /**
     * The stand-in's video never plays by itself, so there is nothing to interrupt.
     */
    public void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.expressInteractionListener = listener;
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        this.videoAdListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void render() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        expressAdView = new View(context);
        expressAdView.setBackgroundColor(Color.DKGRAY);
        expressAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        expressAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expressInteractionListener != null) {
                    expressInteractionListener.onAdClicked(v, interactionType);
                }
            }
        });
        // Success is reported at once inside render(), and onAdShow is never called, unlike the TT
        // SDK, which reports exposure itself.
        if (expressInteractionListener != null) {
            expressInteractionListener.onRenderSuccess(expressAdView, metrics.widthPixels, metrics.heightPixels);
        }
    }

    public void destroy() {
        // Only a flag is set; the view and listeners are kept, unlike the SDK's destroy, which
        // releases the ad.
        destroyed = true;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }
}
