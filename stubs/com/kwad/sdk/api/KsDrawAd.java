package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the KS ad SDK's draw ad, which no registry here serves. getDrawView makes one plain
 * view, and a click on it reaches onAdClicked. The listener it is handed stays in a public field,
 * so that an example or test plays the network's part (a show, video events) through it. Nothing
 * goes over the network.
 */
public class KsDrawAd {
    private View drawView;
    public AdInteractionListener adInteractionListener;

    /**
     * Unlike the real SDK's view, which plays the ad's video and reports shows and video events by
     * itself, this view is blank and reports only clicks.
     */
    public View getDrawView(Context context) {
        if (drawView == null) {
            drawView = new View(context);
            drawView.setBackgroundColor(Color.DKGRAY);
            drawView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adInteractionListener != null) {
                        adInteractionListener.onAdClicked();
                    }
                }
            });
        }
        return drawView;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.adInteractionListener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayError();

        void onVideoPlayEnd();
    }
}
