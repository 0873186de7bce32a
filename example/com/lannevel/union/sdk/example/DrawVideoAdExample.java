/*
 * Walks two draw video ads through an app's whole use of them and prints each step: one from TT in
 * scene 1, and one from GDT in scene 0. For each ad it fills an AdInfo, wraps the network's ad
 * object in a DrawVideoAdWrapper and hands it to show. It then fires the network's listener
 * methods directly and reads the labels off the wrapper's view. The UAD_REPORT lines the SDK logs
 * and the app's callbacks come out interleaved, because say flushes pending reports before each
 * callback line. reportsPrinted remembers how far that flush has got.
 */
package com.lannevel.union.sdk.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.banner.AdInfo;
import com.lannevel.union.sdk.banner.DrawVideoAdWrapper;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Does an app's part under Robolectric: starts the SDK, wraps two ads that the stand-in networks
 * handed over, shows them, plays the networks' part and prints what comes back.
 * Run alone with: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class DrawVideoAdExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // init must come before any wrapper is built, since it keeps the context and registers the
        // activity tracker. Building the activity after it is what makes that activity the current
        // one, which the download dialog attaches to.
        AdUnionTool.getAdTool().init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);

        System.out.println("== TT draw feed app ad, scene 1");
        AdInfo ttInfo = new AdInfo();
        ttInfo.id = "tt-1001";
        ttInfo.title = "Garden Match";
        ttInfo.cpm = "12.50";
        ttInfo.unitId = "draw-unit-7";
        ttInfo.source = "tt";
        ttInfo.appName = "Garden Match";
        // Milliseconds: the wrapper answers getVideoDuration with 15.0, which show prints in
        // seconds.
        ttInfo.videoDuration = 15000;
        ttInfo.downloadReportData = "{\"apk\":\"garden-match\"}";
        // Interaction type 4 is the download kind whose title tap opens the confirm dialog, which
        // the tap further down relies on. The icon and cover point at files that do not exist.
        TTDrawFeedAd ttAd = new TTDrawFeedAd(app, "Garden Match", "Grow, match, relax", "立即下载", 4, 15,
                new TTImage("file:///nonexistent/icon.png"), new TTImage("file:///nonexistent/cover.png"));
        DrawVideoAdWrapper tt = new DrawVideoAdWrapper(ttAd, ttInfo, new UnionAdSlot(1));
        show(screen, tt, "tt");
        // The network's side is played by calling the listeners the wrapper set on the ad object:
        // exposure first, then the start of playback.
        ttAd.adInteractionListener.onAdShow(ttAd);
        ttAd.videoAdListener.onVideoAdStartPlay(ttAd);
        // Moves three seconds of main looper time so the countdown label has ticked before the
        // labels are read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        View view = tt.getDrawView();
        System.out.println("title=" + text(view, R.id.ad_title) + " desc=" + text(view, R.id.tv_ad_desc)
                + " action=" + text(view, R.id.ad_action) + " countdown=" + text(view, R.id.ad_video_time));
        // A tap on this download ad's title bar opens the confirm dialog, and ShadowDialog then
        // hands back the dialog just shown.
        view.findViewById(R.id.layoutTitle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog shown=" + dialog.isShowing() + " app=" + text(dialog.getWindow().getDecorView(), R.id.tv_dialog_app_name));
        // The download listener calls after the button give the wrapper the network's progress and
        // finish events for the download the dialog started.
        dialog.findViewById(R.id.btn_dialog_download).performClick();
        ttAd.downloadListener.onDownloadActive(100, 10, "garden.apk", "Garden Match");
        ttAd.downloadListener.onDownloadFinished(100, "garden.apk", "Garden Match");
        ttAd.videoAdListener.onVideoAdPaused(ttAd);
        // release drops this wrapper's views and listeners. The tests show it also stops the
        // countdown that every wrapper shares.
        tt.release();

        System.out.println("== GDT ad, scene 0");
        AdInfo gdtInfo = new AdInfo();
        gdtInfo.id = "gdt-2002";
        gdtInfo.title = "City Taxi";
        gdtInfo.cpm = "8.00";
        gdtInfo.unitId = "draw-unit-9";
        gdtInfo.source = "gdt";
        gdtInfo.videoDuration = 20000;
        NativeUnifiedADData gdtAd = new NativeUnifiedADData("City Taxi", "file:///nonexistent/taxi.png", true, 2,
                new NativeUnifiedADAppMiitInfo("City Taxi Driver"));
        DrawVideoAdWrapper gdt = new DrawVideoAdWrapper(gdtAd, gdtInfo, 0, new UnionAdSlot(0));
        show(screen, gdt, "gdt");
        gdtAd.eventListener.onADExposed();
        gdtAd.mediaListener.onVideoStart();
        // The status and progress fields are set before onADStatusChanged fires, so anything read
        // from the ad during that callback already holds the new values.
        gdtAd.appStatus = 4;
        gdtAd.progress = 40;
        gdtAd.eventListener.onADStatusChanged();
        view = gdt.getDrawView();
        System.out.println("app=" + text(view, R.id.tv_app_name) + " desc=" + text(view, R.id.tv_app_desc)
                + " action=" + text(view, R.id.tv_video_ad_action));
        // The detail card's action label, whose text was just printed, is tapped to show what a
        // scene 0 click produces in reports and callbacks.
        view.findViewById(R.id.tv_video_ad_action).performClick();
        gdtAd.mediaListener.onVideoCompleted();
        // destroy reaches the GDT ad object itself; the tests check this through its destroyed
        // flag.
        gdt.destroy();
    }

    /** What an app does with a loaded ad: listeners, the view on screen, render(). */
    private static void show(FrameLayout screen, final UnionDrawVideoAd ad, final String name) {
        System.out.println(name + ": id=" + ad.getId() + " title=" + ad.getTitle() + " duration=" + ad.getVideoDuration()
                + "s cpm=" + ad.getCpm() + " source=" + ad.getSource() + " valid=" + ad.isValid());
        ad.setVideoListener(new UnionDrawVideoAd.VideoListener() {
            public void onVideoLoad() { say(name, "onVideoLoad"); }
            public void onVideoError(int what, int extra) { say(name, "onVideoError " + what + "/" + extra); }
            public void onVideoAdStartPlay() { say(name, "onVideoAdStartPlay"); }
            public void onVideoAdPaused() { say(name, "onVideoAdPaused"); }
            public void onVideoAdContinuePlay() { say(name, "onVideoAdContinuePlay"); }
            public void onProgressUpdate(long curr, long duration) { say(name, "onProgressUpdate " + curr + "/" + duration); }
            public void onVideoAdComplete() { say(name, "onVideoAdComplete"); }
        });
        ad.setCustomItemClickListener(new UnionDrawVideoAd.CustomItemClickListener() {
            public void onDownload() { say(name, "onDownload"); }
            public void onCancel() { say(name, "onCancel"); }
            public void onTitleClick(int type) { say(name, "onTitleClick " + type); }
        });
        ad.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
            public void onAdClick(View view, int type) { say(name, "onAdClick"); }
            public void onAdShow(View view, int type) { say(name, "onAdShow"); }
            public void onRenderSuccess(View view, float width, float height) { say(name, "onRenderSuccess " + width + "x" + height); }
            public void onRenderFail(View view, String msg, int code) { say(name, "onRenderFail " + code + " " + msg); }
        });
        // Only one ad view is on screen at a time: the previous ad's view is removed before the
        // new one goes in.
        screen.removeAllViews();
        // The listeners above are set before getDrawView and render, so no callback fired while
        // the view is built or rendered is missed.
        screen.addView(ad.getDrawView());
        ad.render();
        // Flushes the report lines written while the view was built and rendered, so they print
        // before the network events that follow.
        printReports();
    }

    private static void say(String name, String callback) {
        printReports();
        System.out.println(name + " callback: " + callback);
    }

    /**
     * Index of the next unprinted UAD_REPORT line. It only grows, so each report prints once
     * across both ads.
     */
    private static int reportsPrinted;

    /** The report lines the SDK wrote since the last call. */
    private static void printReports() {
        java.util.List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("UAD_REPORT");
        for (; reportsPrinted < items.size(); reportsPrinted++) {
            System.out.println("report: " + items.get(reportsPrinted).msg);
        }
    }

    private static String text(View root, int id) {
        // Throws if the id is missing from root's tree, or if it names a view that is not a
        // TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
