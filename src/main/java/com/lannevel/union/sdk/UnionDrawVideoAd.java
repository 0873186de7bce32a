/*
 * The app-facing contract for a draw video ad. It offers getters for the ad's identity, price and
 * age, and lifecycle calls. Three listener types carry playback, clicks, render results and the
 * download dialog's buttons to the app.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.banner.AdInfo;

/**
 * One loaded draw (full-screen, vertical) video ad, whichever network it came from. The app sets
 * the listeners, puts getDrawView() on screen and calls render().
 */
public interface UnionDrawVideoAd {

    void destroy();

    AdInfo getAdInfo();

    /**
     * The ad's age in whole seconds as text: 65.4 seconds after creation the wrapper answers "65".
     */
    String getCacheTime();

    String getCpm();

    View getDrawView();

    String getId();

    int getProType();

    String getSource();

    String getTitle();

    /**
     * In seconds, not milliseconds: an AdInfo videoDuration of 15000 gives 15.0.
     */
    double getVideoDuration();

    String getWfSort();

    boolean isValid();

    void release();

    void render();

    void resume();

    void setAdInfo(AdInfo adInfo);

    void setCustomItemClickListener(CustomItemClickListener listener);

    void setInteractionListener(InteractionListener listener);

    void setVideoListener(VideoListener videoListener);

    /**
     * Differs from getSource: for an adx ad whose AdInfo source is dsp, getSource gives adx and
     * source gives dsp.
     */
    String source();

    interface InteractionListener {
        void onAdClick(View view, int type);

        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);
    }

    interface VideoListener {
        void onVideoLoad();

        void onVideoError(int what, int extra);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long curr, long duration);

        void onVideoAdComplete();
    }

    /**
     * The download confirm dialog's buttons and the title tap that opens it.
     */
    interface CustomItemClickListener {
        void onDownload();

        void onCancel();

        void onTitleClick(int type);
    }
}
