package com.lannevel.union.sdk.preload;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;

/**
 * Stand-in for the union SDK's preloader, which asks the ad platform's server for the next ads and
 * can't be had here: writes one line (tag UAD_REPORT) with the slot it would preload for.
 */
public final class BannerPreloader {
    private static final BannerPreloader instance = new BannerPreloader();

    private BannerPreloader() {
    }

    public static BannerPreloader getInstance() {
        return instance;
    }

    public void preloadDrawAdWf(UnionAdSlot adSlot) {
        BLogger.d("UAD_REPORT", "preloadDrawAdWf scene=" + adSlot.getScene());
    }
}
