package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;

import java.util.List;

/**
 * Stand-in for the GDT ad SDK's native ad, which no registry here serves. It holds the data an
 * example or test gives it; bindAdToView turns clicks on the given views into onADClicked, and
 * bindMediaView puts a plain video view in the given container. The listeners stay in public
 * fields, and appStatus and progress are set by the caller, so that an example or test plays the
 * network's part (an exposure, video events, a download's status) through them. Nothing goes over
 * the network.
 */
public class NativeUnifiedADData {
    private final String title;
    private final String iconUrl;
    private final boolean appAd;
    private final int adPatternType;
    private final NativeUnifiedADAppMiitInfo appMiitInfo;
    public int appStatus;
    public int progress;
    public boolean resumed;
    public boolean destroyed;
    public NativeADEventListener eventListener;
    public NativeADMediaListener mediaListener;

    /**
     * adPatternType 2 is a video ad; appMiitInfo may be null.
     */
    public NativeUnifiedADData(String title, String iconUrl, boolean appAd, int adPatternType,
                               NativeUnifiedADAppMiitInfo appMiitInfo) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.appAd = appAd;
        this.adPatternType = adPatternType;
        this.appMiitInfo = appMiitInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isAppAd() {
        return appAd;
    }

    public int getAdPatternType() {
        return adPatternType;
    }

    public NativeUnifiedADAppMiitInfo getAppMiitInfo() {
        return appMiitInfo;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The real SDK also places its ad logo in the container by logoParams, while this stub ignores
     * context, container and logoParams and only wires clicks to onADClicked.
     */
    public void bindAdToView(Context context, ViewGroup container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews, List<View> customClickViews) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onADClicked();
                }
            }
        };
        for (View view : clickViews) {
            view.setOnClickListener(onClick);
        }
        for (View view : customClickViews) {
            view.setOnClickListener(onClick);
        }
    }

    /**
     * The real SDK plays the video in the media view as videoOption sets and reports progress to
     * the listener, while here videoOption is ignored and the listener is only stored, so no video
     * event fires unless a caller calls mediaListener.
     */
    public void bindMediaView(ViewGroup mediaView, VideoOption videoOption, NativeADMediaListener listener) {
        this.mediaListener = listener;
        View video = new View(mediaView.getContext());
        video.setBackgroundColor(Color.DKGRAY);
        mediaView.removeAllViews();
        mediaView.addView(video);
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    public void resume() {
        resumed = true;
    }

    public void destroy() {
        destroyed = true;
    }
}
