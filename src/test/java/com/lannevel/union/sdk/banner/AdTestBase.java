/*
 * The shared groundwork for the wrapper tests. It starts the SDK and a new activity before each
 * test, and builds AdInfo and network ad objects with fixed values that the assertions check. What
 * comes out is observed through two channels. The Recorder gets every app-facing callback in
 * order, and the helpers over ShadowLog read the UAD_REPORT lines. idle and playFrames are how
 * tests move main looper time, so that delayed work such as the countdown or the scene 3 delay
 * runs.
 */
package com.lannevel.union.sdk.banner;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What every test does first, as an app would: starts the SDK and brings up an activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    /**
     * Set anew before each test; ads, dialogs and views are built on it.
     */
    Activity activity;
    /**
     * JUnit makes a new instance for each test method, so calls start empty in every test. Within
     * one test they pile up across all wrappers shown.
     */
    final Recorder recorder = new Recorder();

    @Before
    public void startApp() {
        // init comes before the activity is built, so the lifecycle callbacks see its creation and
        // it becomes the current activity.
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static AdInfo info(String source) {
        AdInfo info = new AdInfo();
        // The id follows the source, so info("tt") gives tt-1, which the tests check as source +
        // "-1".
        info.id = source + "-1";
        info.title = "Info title";
        info.cpm = "12.5";
        info.wfSort = "3";
        info.unitId = "unit-7";
        info.source = source;
        info.proType = 2;
        info.appName = "Info app";
        // 15000 ms, which the wrapper reports as 15.0 seconds.
        info.videoDuration = 15000;
        info.downloadReportData = "data-1";
        return info;
    }

    TTDrawFeedAd ttAd(int interactionType, String buttonText) {
        // The dialog tests pass interaction type 4 for a download ad. The icon and cover point at
        // files that do not exist.
        return new TTDrawFeedAd(activity, "TT title", "TT desc", buttonText, interactionType, 12.5,
                new TTImage("file:///nonexistent/icon.png"), new TTImage("file:///nonexistent/cover.png"));
    }

    static NativeUnifiedADData gdtAd(boolean appAd, int adPatternType, NativeUnifiedADAppMiitInfo appMiitInfo) {
        return new NativeUnifiedADData("GDT title", "file:///nonexistent/gdt.png", appAd, adPatternType, appMiitInfo);
    }

    /** Sets the app's listeners, then puts the ad's view on screen, as an app does. */
    View show(UnionDrawVideoAd ad) {
        // Listeners go on before getDrawView, because the tests expect onRenderSuccess already
        // recorded when this returns, without render being called.
        ad.setVideoListener(recorder);
        ad.setCustomItemClickListener(recorder);
        ad.setInteractionListener(recorder);
        View view = ad.getDrawView();
        // A wrapper with no view, such as one already released, leaves the activity's content as
        // it was.
        if (view != null) {
            activity.setContentView(view);
        }
        return view;
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Moves the clock on a 16 ms frame at a time with the Choreographer paused, so that
     * animations take their real time.
     */
    static void playFrames(long millis) {
        ShadowChoreographer.setPaused(true);
        // For 100 ms this idles 16 ms six times and then the remaining 4 ms: seven steps in all.
        for (long played = 0; played < millis; played += 16) {
            idle(Math.min(16, millis - played));
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The report lines written since the test began. */
    static List<String> reports() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UAD_REPORT")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The first word of each report line. */
    static List<String> reportEvents() {
        List<String> events = new ArrayList<>();
        for (String line : reports()) {
            // A line such as "error unit=unit-7 source=ks ..." yields "error".
            events.add(line.split(" ")[0]);
        }
        return events;
    }

    /** The time the last playDuration report gave, in ms. */
    static long lastPlayDuration() {
        // Stays -1 when no playDuration line exists.
        long millis = -1;
        for (String line : reports()) {
            if (line.startsWith("playDuration ")) {
                // Each later match overwrites, so the last line wins: "playDuration 1234ms" gives
                // 1234. A second field that is not a number with an optional ms throws
                // NumberFormatException.
                millis = Long.parseLong(line.split(" ")[1].replace("ms", ""));
            }
        }
        return millis;
    }

    /** Records every callback the app's listeners get. */
    static class Recorder implements UnionDrawVideoAd.InteractionListener, UnionDrawVideoAd.VideoListener,
            UnionDrawVideoAd.CustomItemClickListener {
        /**
         * One entry per callback: the method name plus its arguments where it has any, such as
         * "onProgressUpdate 4/15" or "onRenderFail 108 timeout". Tests compare the whole sequence
         * with one list.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * These hold the last onRenderSuccess arguments; each render overwrites them.
         */
        View renderedView;
        float renderedWidth;
        float renderedHeight;

        @Override
        public void onAdClick(View view, int type) {
            calls.add("onAdClick");
        }

        @Override
        public void onAdShow(View view, int type) {
            calls.add("onAdShow");
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            calls.add("onRenderSuccess");
            renderedView = view;
            renderedWidth = width;
            renderedHeight = height;
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            calls.add("onRenderFail " + code + " " + msg);
        }

        @Override
        public void onVideoLoad() {
            calls.add("onVideoLoad");
        }

        @Override
        public void onVideoError(int what, int extra) {
            calls.add("onVideoError " + what + "/" + extra);
        }

        @Override
        public void onVideoAdStartPlay() {
            calls.add("onVideoAdStartPlay");
        }

        @Override
        public void onVideoAdPaused() {
            calls.add("onVideoAdPaused");
        }

        @Override
        public void onVideoAdContinuePlay() {
            calls.add("onVideoAdContinuePlay");
        }

        @Override
        public void onProgressUpdate(long curr, long duration) {
            calls.add("onProgressUpdate " + curr + "/" + duration);
        }

        @Override
        public void onVideoAdComplete() {
            calls.add("onVideoAdComplete");
        }

        @Override
        public void onDownload() {
            calls.add("onDownload");
        }

        @Override
        public void onCancel() {
            calls.add("onCancel");
        }

        @Override
        public void onTitleClick(int type) {
            calls.add("onTitleClick " + type);
        }
    }
}
