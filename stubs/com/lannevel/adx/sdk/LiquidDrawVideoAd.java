package com.lannevel.adx.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Stand-in for the adx SDK's draw video ad, which no registry here serves. It holds the data an
 * example or test gives it; render() makes a plain view with AdTool's context and reports it with
 * the screen's size in px; startVideo() marks the video as playing. The listener stays in a
 * public field. Nothing goes over the network.
 */
public class LiquidDrawVideoAd {
    private final String id;
    private final String title;
    private final double duration;
    private View view;
    public boolean playing;
    public boolean destroyed;
    public InteractionListener interactionListener;

    /**
     * duration is in seconds.
     */
    public LiquidDrawVideoAd(String id, String title, double duration) {
        this.id = id;
        this.title = title;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getDuration() {
        return duration;
    }

    /**
     * The rendered view, null until render() has run.
     */
    public View getView() {
        return view;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.interactionListener = listener;
    }

    public void render() {
        Context context = AdTool.getAdTool().getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
        if (interactionListener != null) {
            interactionListener.onRenderSuccess(view, metrics.widthPixels, metrics.heightPixels);
        }
    }

    public void startVideo() {
        playing = true;
    }

    public void destroy() {
        destroyed = true;
        playing = false;
    }

    public interface InteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);
    }
}
