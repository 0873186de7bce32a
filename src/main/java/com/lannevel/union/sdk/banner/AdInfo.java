/*
 * A mutable record of public fields, set one by one by whoever loads the ad, then handed to the
 * wrapper. The wrapper reads it for its getters and reports, and falls back to fixed values when
 * it has no AdInfo at all.
 */
package com.lannevel.union.sdk.banner;

/**
 * What the union SDK knows of one loaded ad, beside the network's own ad object.
 */
public class AdInfo {
    public String id;
    public String title;
    public String cpm;
    public String wfSort;
    public String unitId;
    public String appName;
    public String iconUrl;
    /**
     * The network the ad came from, as the ad platform names it.
     */
    public String source;
    public int proType;
    /**
     * The video's length in milliseconds.
     */
    public double videoDuration;
    /**
     * How long the ad stays valid, in milliseconds; zero or less keeps the default 20 minutes.
     */
    public long validDuration;
    /**
     * What the ad platform asks to be sent back once the app's download finishes.
     */
    public String downloadReportData;
}
