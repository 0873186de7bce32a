/*
 * Checks how DrawVideoAdWrapper lays out and drives a GDT NativeUnifiedADData for each scene
 * number. Scene 0 uses the detail card, other scenes use the title bar and action row, and scene 1
 * adds a countdown. Each test builds the ad with gdtAd and shows the wrapper. It then plays the
 * network's part by calling the listeners the ad kept (eventListener, mediaListener). Last, it
 * checks the views, the callbacks gathered in recorder.calls and the report events, all in the
 * order they arrive.
 */
package com.lannevel.union.sdk.banner;

import android.view.View;
import android.view.ViewGroup;

import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GDTDrawVideoAdTest extends AdTestBase {

    @Test
    public void sceneZeroShowsTheDetailCardWithTheAppName() {
        // When Miit info is present, its app name wins over the one in AdInfo; the two cases at
        // the end of this test show the fallback to "Info app".
        NativeUnifiedADData ad = gdtAd(true, 2, new NativeUnifiedADAppMiitInfo("Miit app"));
        View view = show(new DrawVideoAdWrapper(ad, info("gdt"), 0, new UnionAdSlot(0)));

        assertSame(view, recorder.renderedView);
        assertEquals(View.GONE, view.findViewById(R.id.adInfoContainer).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_ad_detail_card).getVisibility());
        assertEquals("Miit app", text(view, R.id.tv_app_name));
        assertEquals("GDT title", text(view, R.id.tv_app_desc));
        assertEquals("立即下载", text(view, R.id.tv_video_ad_action));
        // Only the action button and the icon count as clicks, each giving onAdClick and a click
        // report; iv_close just hides the detail card.
        view.findViewById(R.id.tv_video_ad_action).performClick();
        view.findViewById(R.id.iv_app_icon).performClick();
        view.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.rl_ad_detail_card).getVisibility());
        // onRenderSuccess comes first because it is sent while show() builds the view.
        assertEquals(Arrays.asList("onRenderSuccess", "onAdClick", "onAdClick"), recorder.calls);
        assertEquals(Arrays.asList("click", "click"), reportEvents());

        // With the first flag false, the action reads 查看详情 instead of 立即下载, and with no Miit info
        // the app name comes from AdInfo.
        View noMiit = show(new DrawVideoAdWrapper(gdtAd(false, 2, null), info("gdt"), 0, new UnionAdSlot(0)));
        assertEquals("Info app", text(noMiit, R.id.tv_app_name));
        assertEquals("查看详情", text(noMiit, R.id.tv_video_ad_action));
        // A Miit object whose name is empty still falls back to the AdInfo name.
        View emptyMiit = show(new DrawVideoAdWrapper(gdtAd(true, 2, new NativeUnifiedADAppMiitInfo("")), info("gdt"), 0,
                new UnionAdSlot(0)));
        assertEquals("Info app", text(emptyMiit, R.id.tv_app_name));
    }

    @Test
    public void otherScenesShowTheTitleBarAndActionRowAndReportExposure() {
        // Pattern type 1, so no media view is attached and video_layout stays empty.
        NativeUnifiedADData ad = gdtAd(false, 1, null);
        AdInfo info = info("gdt");
        View view = show(new DrawVideoAdWrapper(ad, info, 2, new UnionAdSlot(2)));

        assertEquals(View.VISIBLE, view.findViewById(R.id.adInfoContainer).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rl_ad_detail_card).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ad_video_time).getVisibility());
        assertEquals("GDT title", text(view, R.id.ad_title));
        assertEquals("GDT title", text(view, R.id.tv_ad_desc));
        assertEquals("查看详情", text(view, R.id.ad_action));
        // The wrapper copies the ad's icon URL into the AdInfo it was given.
        assertEquals(ad.getIconUrl(), info.iconUrl);
        // Only pattern type 2 gets a media view.
        assertNull(ad.mediaListener);
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.video_layout)).getChildCount());

        // Exposure alone yields onAdShow and the show, impression and preloadDrawAdWf reports, in
        // that order.
        ad.eventListener.onADExposed();
        view.findViewById(R.id.layoutTitle).performClick();
        view.findViewById(R.id.layoutAction).performClick();
        // A GDT ad error is passed on as onRenderFail with its code and message, and it adds no
        // report.
        ad.eventListener.onADError(new AdError(9, "no fill"));
        assertEquals(Arrays.asList("onRenderSuccess", "onAdShow", "onAdClick", "onAdClick", "onRenderFail 9 no fill"),
                recorder.calls);
        assertEquals(Arrays.asList("show", "impression", "preloadDrawAdWf", "click", "click"), reportEvents());
        // The show report names the unit, the source and the ad id.
        assertEquals("show unit=unit-7 source=gdt id=gdt-1", reports().get(0));
    }

    @Test
    public void videoOfSceneOneCountsDownPausesAndResumesFromTheTimeLeft() {
        NativeUnifiedADData ad = gdtAd(true, 2, null);
        // Scene 1 with pattern type 2 adds one media view, shows the countdown and swaps the
        // description for the reward text.
        View view = show(new DrawVideoAdWrapper(ad, info("gdt"), 1, new UnionAdSlot(1)));
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.video_layout)).getChildCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ad_video_time).getVisibility());
        assertEquals("看完视频即可领取奖励", text(view, R.id.tv_ad_desc));

        // A 15000 ms video is what makes the first countdown label read 15s.
        ad.mediaListener.onVideoLoaded(15000);
        ad.mediaListener.onVideoStart();
        idle(0);
        assertEquals("15s", text(view, R.id.ad_video_time));
        idle(3000);
        assertEquals("12s", text(view, R.id.ad_video_time));
        ad.mediaListener.onVideoPause();
        idle(3000);
        assertEquals("12s", text(view, R.id.ad_video_time));
        // Four ticks (at 0, 1, 2 and 3 s) took 4000 ms off, so the new timer runs from 11000.
        ad.mediaListener.onVideoResume();
        // Trace: 15000 − 4000 = 11000, so the first tick shows 11s and the tick a second later
        // shows 10s.
        idle(0);
        assertEquals("11s", text(view, R.id.ad_video_time));
        idle(1000);
        assertEquals("10s", text(view, R.id.ad_video_time));
        ad.mediaListener.onVideoPause();
        // Each pause reports a playDuration, and only an upper bound is checked here.
        assertTrue(lastPlayDuration() < 60000);
        // Completion sets the label to 0s, whatever time was left.
        ad.mediaListener.onVideoCompleted();
        assertEquals("0s", text(view, R.id.ad_video_time));
        // A video error is passed on with its code given twice (5/5), and it is reported as code
        // 60009 with "code:message".
        ad.mediaListener.onVideoError(new AdError(5, "broken"));

        assertEquals(Arrays.asList("onRenderSuccess", "onVideoLoad", "onVideoAdStartPlay", "onVideoAdPaused",
                "onVideoAdContinuePlay", "onVideoAdPaused", "onVideoAdComplete", "onVideoError 5/5"), recorder.calls);
        // Load, start and resume report nothing, so only the two pauses, the completion and the
        // error appear.
        assertEquals(Arrays.asList("playDuration", "playDuration", "videoComplete", "error"), reportEvents());
        assertEquals("error unit=unit-7 source=gdt code=60009 msg=5:broken", reports().get(3));
    }

    @Test
    public void statusChangesRelabelBothActionViews() {
        NativeUnifiedADData ad = gdtAd(true, 2, null);
        View view = show(new DrawVideoAdWrapper(ad, info("gdt"), 2, new UnionAdSlot(2)));
        // Each status maps to one label. Status 4 appends the progress (40 → "下载40%"), both 0 and
        // 32 give 立即下载, and 64 gives 查看详情.
        int[] statuses = {4, 8, 1, 16, 0, 32, 64};
        String[] labels = {"下载40%", "安装", "立即打开", "下载失败，重新下载", "立即下载", "立即下载", "查看详情"};
        for (int i = 0; i < statuses.length; i++) {
            ad.appStatus = statuses[i];
            ad.progress = 40;
            // A status change relabels both the title-bar action and the detail-card action.
            ad.eventListener.onADStatusChanged();
            assertEquals(labels[i], text(view, R.id.ad_action));
            assertEquals(labels[i], text(view, R.id.tv_video_ad_action));
        }

        // An ad built with the first flag false ignores status changes, so even status 8 leaves
        // 查看详情.
        NativeUnifiedADData landing = gdtAd(false, 2, null);
        View landingView = show(new DrawVideoAdWrapper(landing, info("gdt"), 2, new UnionAdSlot(2)));
        landing.appStatus = 8;
        landing.eventListener.onADStatusChanged();
        assertEquals("查看详情", text(landingView, R.id.ad_action));
    }
}
