package com.lannevel.union.sdk.report;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.banner.AdInfo;

/**
 * Stand-in for the union SDK's link to the ad platform's report server, which can't be had here:
 * each call writes one line (tag UAD_REPORT) with the event and the ad's ids instead of sending
 * them.
 */
public final class AdReporter {
    private static final String TAG = "UAD_REPORT";

    private AdReporter() {
    }

    private static String ids(AdInfo info) {
        if (info == null) {
            return "adInfo=null";
        }
        return "unit=" + info.unitId + " source=" + info.source + " id=" + info.id;
    }

    private static void send(String event, AdInfo info) {
        BLogger.d(TAG, event + " " + ids(info));
    }

    public static void reportShow(AdInfo info) {
        send("show", info);
    }

    public static void reportImpression(AdInfo info) {
        send("impression", info);
    }

    public static void reportClick(AdInfo info) {
        send("click", info);
    }

    public static void reportVideoComplete(AdInfo info) {
        send("videoComplete", info);
    }

    public static void reportDownloadStart(AdInfo info) {
        send("downloadStart", info);
    }

    public static void reportDownloadFinish(AdInfo info) {
        send("downloadFinish", info);
    }

    public static void reportPlayDuration(AdInfo info, long durationMillis) {
        send("playDuration " + durationMillis + "ms", info);
    }

    public static void reportError(String unitId, String source, int code, String msg) {
        BLogger.d(TAG, "error unit=" + unitId + " source=" + source + " code=" + code + " msg=" + msg);
    }
}
