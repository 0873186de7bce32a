package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the TT ad SDK's draw feed ad, which no registry here serves. It holds the data an
 * example or test gives it, makes a plain view for the video, and keeps the listeners it is
 * handed in public fields, so that the caller plays the network's part (a show, video events, a
 * download) through them. A click on a view registered for interaction reaches
 * onAdCreativeClick. Nothing goes over the network.
 */
public class TTDrawFeedAd implements TTFeedAd {
    private final Context context;
    private final String title;
    private final String description;
    private final String buttonText;
    private final int interactionType;
    private final double videoDuration;
    private final TTImage icon;
    private final TTImage videoCoverImage;
    private View adView;
    public boolean destroyed;
    public TTNativeAd.AdInteractionListener adInteractionListener;
    public TTFeedAd.VideoAdListener videoAdListener;
    public TTAppDownloadListener downloadListener;

    /**
     * interactionType 4 is an app download ad; videoDuration is in seconds; icon and cover may be
     * null.
     */
    public TTDrawFeedAd(Context context, String title, String description, String buttonText,
                        int interactionType, double videoDuration, TTImage icon, TTImage videoCoverImage) {
        this.context = context;
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.interactionType = interactionType;
        this.videoDuration = videoDuration;
        this.icon = icon;
        this.videoCoverImage = videoCoverImage;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public double getVideoDuration() {
        return videoDuration;
    }

    public TTImage getIcon() {
        return icon;
    }

    public TTImage getVideoCoverImage() {
        return videoCoverImage;
    }

    /**
     * The network's "ad" mark: a small plain white square.
     */
    public Bitmap getAdLogo() {
        return Bitmap.createBitmap(new int[]{Color.WHITE}, 1, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * The video's view: a plain dark view, made once.
     */
    public View getAdView() {
        if (adView == null) {
            adView = new View(context);
            adView.setBackgroundColor(Color.DKGRAY);
        }
        return adView;
    }

    /**
     * The stand-in's video never plays by itself, so there is nothing to interrupt.
     */
    public void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           TTNativeAd.AdInteractionListener listener) {
        this.adInteractionListener = listener;
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adInteractionListener != null) {
                    adInteractionListener.onAdCreativeClick(v, TTDrawFeedAd.this);
                }
            }
        };
        // Views in clickViews also reach onAdCreativeClick here, while the TT SDK reports those
        // through onAdClicked. The stub also never calls onAdShow, which the SDK sends on
        // exposure.
        for (View view : clickViews) {
            view.setOnClickListener(onClick);
        }
        for (View view : creativeViews) {
            view.setOnClickListener(onClick);
        }
    }

    public void setVideoAdListener(TTFeedAd.VideoAdListener listener) {
        this.videoAdListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void destroy() {
        // Only a flag is set; the ad stays usable and its listeners stay in place, unlike the
        // SDK's destroy, which releases the ad.
        destroyed = true;
    }
}
