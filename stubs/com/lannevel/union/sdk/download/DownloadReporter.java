package com.lannevel.union.sdk.download;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.banner.AdInfo;

/**
 * Stand-in for the union SDK's download report link to the ad platform's server, which can't be
 * had here: writes one line (tag UAD_REPORT) with what would be sent.
 */
public final class DownloadReporter {

    private DownloadReporter() {
    }

    public static void reportDownloadFinished(String downloadReportData, AdInfo info) {
        BLogger.d("UAD_REPORT", "downloadFinished unit=" + info.unitId + " source=" + info.source
                + " id=" + info.id + " data=" + downloadReportData);
    }
}
