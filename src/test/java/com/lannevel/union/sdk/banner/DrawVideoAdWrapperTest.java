/*
 * Checks DrawVideoAdWrapper as an app sees it, across its sources: TT feed, TT express, KS, GDT
 * and adx. Each test wraps a network ad object with an AdInfo and a UnionAdSlot and shows it
 * through AdTestBase. It then drives the network by calling the listeners the wrapper set on that
 * object. The Recorder's calls and the UAD_REPORT events are compared with exact sequences, so
 * order and which events each source forwards, reports or drops are all pinned down. The cache
 * lifetime, the countdown and the scene 3 delay are reached by moving createTime back or by idling
 * the main looper.
 */
package com.lannevel.union.sdk.banner;

import android.app.Dialog;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DrawVideoAdWrapperTest extends AdTestBase {

    @Test
    public void adDetailsForEverySource() {
        TTDrawFeedAd feed = ttAd(3, "去看看");
        TTNativeExpressAd express = new TTNativeExpressAd(activity, 3);
        KsDrawAd ks = new KsDrawAd();
        NativeUnifiedADData gdt = gdtAd(true, 2, null);
        List<DrawVideoAdWrapper> wrappers = Arrays.asList(
                new DrawVideoAdWrapper(feed, info("tt"), new UnionAdSlot(2)),
                new DrawVideoAdWrapper(express, info("tt"), new UnionAdSlot(0)),
                new DrawVideoAdWrapper(ks, info("ks"), 1, new UnionAdSlot(1)),
                new DrawVideoAdWrapper(gdt, info("gdt"), 0, new UnionAdSlot(0)));
        // Only the KS entry is the network's own view. For the others, the view shown is compared
        // with the one onRenderSuccess delivered.
        List<View> views = Arrays.asList(null, null, ks.getDrawView(activity), null);
        for (int i = 0; i < wrappers.size(); i++) {
            DrawVideoAdWrapper wrapper = wrappers.get(i);
            String source = wrapper.getAdInfo().source;
            View view = show(wrapper);
            // Each show overwrites recorder.renderedView, so the comparison is with the view
            // rendered for this wrapper.
            assertSame(views.get(i) == null ? recorder.renderedView : views.get(i), view);
            assertEquals(source + "-1", wrapper.getId());
            assertEquals("Info title", wrapper.getTitle());
            assertEquals("12.5", wrapper.getCpm());
            assertEquals(2, wrapper.getProType());
            assertEquals("3", wrapper.getWfSort());
            assertEquals(source, wrapper.getSource());
            assertEquals(source, wrapper.source());
            // The AdInfo holds 15000 ms; the wrapper answers in seconds.
            assertEquals(15.0, wrapper.getVideoDuration(), 0);

            // With the AdInfo removed, no getter may throw; each falls back to a fixed value.
            wrapper.setAdInfo(null);
            assertNull(wrapper.getAdInfo());
            assertEquals("", wrapper.getId());
            assertEquals("", wrapper.getTitle());
            assertEquals("0", wrapper.getCpm());
            assertEquals(-1, wrapper.getProType());
            assertEquals("", wrapper.getWfSort());
            assertNull(wrapper.source());
            assertEquals(0, wrapper.getVideoDuration(), 0);
        }

        // adx reads its id, title and duration from the ad itself.
        AdInfo info = info("dsp");
        // The 30.5 given to the ad comes back unchanged, so an adx duration is already in seconds,
        // unlike AdInfo's milliseconds.
        DrawVideoAdWrapper adx = new DrawVideoAdWrapper(new LiquidDrawVideoAd("adx-9", "Adx title", 30.5), info,
                new UnionAdSlot(0));
        assertEquals("adx-9", adx.getId());
        assertEquals("Adx title", adx.getTitle());
        assertEquals(30.5, adx.getVideoDuration(), 0);
        // getSource names the ad's kind, while source still gives the AdInfo's dsp.
        assertEquals("adx", adx.getSource());
        assertEquals("dsp", adx.source());
        assertSame(info, adx.getAdInfo());
    }

    @Test
    public void lifetimeIsTwentyMinutesOrAPositiveValidDuration() throws Exception {
        DrawVideoAdWrapper wrapper = new DrawVideoAdWrapper(ttAd(3, "去看看"), info("tt"), new UnionAdSlot(2));
        // A new wrapper's age is 0. After 65400 ms it is 65, with the fraction dropped.
        assertEquals("0", wrapper.getCacheTime());
        makeOlder(wrapper, 65400);
        assertEquals("65", wrapper.getCacheTime());
        // This brings the age to 1199000 ms, one second short of the default 1200000 ms, which is
        // 20 minutes. The next 1000 ms reaches the limit, and the ad turns invalid.
        makeOlder(wrapper, 1200000 - 65400 - 1000);
        assertTrue(wrapper.isValid());
        makeOlder(wrapper, 1000);
        assertFalse(wrapper.isValid());

        AdInfo shortLived = info("tt");
        // A positive validDuration replaces the default: the ad is valid at 4000 ms, but not at
        // 5000.
        shortLived.validDuration = 5000;
        DrawVideoAdWrapper quick = new DrawVideoAdWrapper(ttAd(3, "去看看"), shortLived, new UnionAdSlot(2));
        makeOlder(quick, 4000);
        assertTrue(quick.isValid());
        makeOlder(quick, 1000);
        assertFalse(quick.isValid());
    }

    /** Moves the wrapper's creation time back, as if it had been cached that much longer. */
    private static void makeOlder(DrawVideoAdWrapper wrapper, long millis) throws Exception {
        // createTime is reached by reflection, so renaming that field or changing it from a long
        // breaks these tests.
        Field createTime = DrawVideoAdWrapper.class.getDeclaredField("createTime");
        createTime.setAccessible(true);
        // Subtracting makes the wrapper look older without waiting, and repeated calls add up.
        createTime.setLong(wrapper, createTime.getLong(wrapper) - millis);
    }

    @Test
    public void expressAdForwardsTheSdksRenderClicksShowsAndVideoEvents() {
        TTNativeExpressAd ad = new TTNativeExpressAd(activity, 3);
        View view = show(new DrawVideoAdWrapper(ad, info("tt"), new UnionAdSlot(0)));

        // The express wrapper shows the SDK's express view, and render success arrives with that
        // view during show.
        assertSame(ad.getExpressAdView(), view);
        assertSame(view, recorder.renderedView);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, recorder.renderedWidth, 0);
        ad.expressInteractionListener.onAdShow(view, 3);
        view.performClick();
        ad.expressInteractionListener.onRenderFail(view, "timeout", 108);
        ad.videoAdListener.onVideoLoad();
        ad.videoAdListener.onVideoAdStartPlay();
        ad.videoAdListener.onProgressUpdate(4, 15);
        ad.videoAdListener.onVideoAdPaused();
        ad.videoAdListener.onVideoAdContinuePlay();
        ad.videoAdListener.onVideoAdPaused();
        // Each pause writes a playDuration report; the bound only checks that the parsed time is
        // below 60000 ms.
        assertTrue(lastPlayDuration() < 60000);
        ad.videoAdListener.onVideoAdComplete();
        ad.videoAdListener.onVideoError(7, 8);

        // For express, onAdShow, the click and every video event reach the app in the order fired,
        // with nothing added or dropped.
        assertEquals(Arrays.asList("onRenderSuccess", "onAdShow", "onAdClick", "onRenderFail 108 timeout", "onVideoLoad",
                "onVideoAdStartPlay", "onProgressUpdate 4/15", "onVideoAdPaused", "onVideoAdContinuePlay",
                "onVideoAdPaused", "onVideoAdComplete", "onVideoError 7/8"), recorder.calls);
        // Traced per event: onAdShow writes show, impression and preloadDrawAdWf. The click writes
        // click, and each pause writes playDuration. Complete writes videoComplete and the error
        // writes error. Render failure, load, start, progress and continue write nothing.
        assertEquals(Arrays.asList("show", "impression", "preloadDrawAdWf", "click", "playDuration", "playDuration",
                "videoComplete", "error"), reportEvents());
        // The wrapper sets no download listener on an express ad.
        assertNull(ad.downloadListener);
    }

    /**
     * xhdpi is density 2, so this 400 by 800 dp screen is 800 by 1600 pixels.
     */
    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void ksAdReportsRenderAtOnceWithTheScreenAndForwardsItsEvents() {
        KsDrawAd ad = new KsDrawAd();
        View view = show(new DrawVideoAdWrapper(ad, info("ks"), 1, new UnionAdSlot(1)));

        assertSame(ad.getDrawView(activity), recorder.renderedView);
        // KS render success comes at once during show: the width is in dp (400) and the height in
        // pixels (1600).
        assertEquals(400f, recorder.renderedWidth, 0.01);
        assertEquals(1600f, recorder.renderedHeight, 0);
        view.performClick();
        ad.adInteractionListener.onAdShow();
        ad.adInteractionListener.onVideoPlayStart();
        idle(1000);
        // Two downTime lines after the start and one idle second. Two paused seconds add none, and
        // the resume adds one before any time passes.
        assertEquals(2, countdownTicks());
        ad.adInteractionListener.onVideoPlayPause();
        idle(2000);
        assertEquals(2, countdownTicks());
        ad.adInteractionListener.onVideoPlayResume();
        idle(0);
        assertEquals(3, countdownTicks());
        ad.adInteractionListener.onVideoPlayPause();
        assertTrue(lastPlayDuration() < 60000);
        ad.adInteractionListener.onVideoPlayEnd();
        ad.adInteractionListener.onVideoPlayError();

        // Calls follow the order of the events fired, so the click, tapped first, comes before
        // onAdShow.
        assertEquals(Arrays.asList("onRenderSuccess", "onAdClick", "onAdShow", "onVideoAdStartPlay", "onVideoAdPaused",
                "onVideoAdContinuePlay", "onVideoAdPaused", "onVideoAdComplete", "onVideoError 403/403"), recorder.calls);
        assertEquals(Arrays.asList("click", "show", "impression", "preloadDrawAdWf", "playDuration", "playDuration",
                "videoComplete", "error"), reportEvents());
        // The KS play error carries no codes. The wrapper gives the app 403/403, and the eighth
        // report gives code 60009 with msg 403:403.
        assertEquals("error unit=unit-7 source=ks code=60009 msg=403:403", reports().get(7));
    }

    /**
     * Counts the downTime= lines logged under UAD_LOG since the test began; each is one countdown
     * tick.
     */
    private static int countdownTicks() {
        int ticks = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UAD_LOG")) {
            if (item.msg.startsWith("downTime=")) {
                ticks++;
            }
        }
        return ticks;
    }

    @Test
    public void adxForwardsRenderSuccessAndFailureOnlyAndRenderStartsTheVideoOnTheMainLooper() {
        LiquidDrawVideoAd ad = new LiquidDrawVideoAd("adx-9", "Adx title", 30.5);
        DrawVideoAdWrapper wrapper = new DrawVideoAdWrapper(ad, info("adx"), new UnionAdSlot(0));
        View view = show(wrapper);

        // The adx wrapper shows the ad's own view and reports render success during show.
        assertSame(ad.getView(), view);
        assertSame(view, recorder.renderedView);
        // Show and click from adx reach neither the app nor the reports. Only render success and
        // failure are forwarded, and no UAD_REPORT line is written at all.
        ad.interactionListener.onAdShow(view, 1);
        ad.interactionListener.onAdClicked(view, 1);
        ad.interactionListener.onRenderFail(view, "late", 2);
        assertEquals(Arrays.asList("onRenderSuccess", "onRenderFail 2 late"), recorder.calls);
        assertEquals(Arrays.asList(), reports());

        // render posts the start of playback to the main looper rather than starting it within the
        // call, so playing turns true only after idle(0).
        wrapper.render();
        assertFalse(ad.playing);
        idle(0);
        assertTrue(ad.playing);
    }

    @Test
    public void sceneThreeSlidesTheInfoContainerInAfterTheShow() {
        TTDrawFeedAd tt = ttAd(3, "去看看");
        // In scene 3 the TT info container starts GONE and appears 3500 ms after onAdShow: still
        // GONE at 3499 ms, VISIBLE at 3500 ms.
        View ttContainer = show(new DrawVideoAdWrapper(tt, info("tt"), new UnionAdSlot(3))).findViewById(R.id.adInfoContainer);
        assertEquals(View.GONE, ttContainer.getVisibility());
        tt.adInteractionListener.onAdShow(tt);
        idle(3499);
        assertEquals(View.GONE, ttContainer.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, ttContainer.getVisibility());

        // GDT in scene 3 keeps the same 3500 ms delay, counted from onADExposed.
        NativeUnifiedADData gdt = gdtAd(false, 2, null);
        View gdtContainer = show(new DrawVideoAdWrapper(gdt, info("gdt"), 3, new UnionAdSlot(3))).findViewById(R.id.adInfoContainer);
        assertEquals(View.GONE, gdtContainer.getVisibility());
        gdt.eventListener.onADExposed();
        idle(3499);
        assertEquals(View.GONE, gdtContainer.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, gdtContainer.getVisibility());
    }

    @Test
    public void titleOfADownloadAdOpensTheConfirmDialogWhileTheActivityLives() {
        TTDrawFeedAd tt = ttAd(4, "立即下载");
        View ttView = show(new DrawVideoAdWrapper(tt, info("tt"), new UnionAdSlot(1)));
        // The action label carries the TT ad's button text.
        assertEquals("立即下载", text(ttView, R.id.ad_action));
        ttView.findViewById(R.id.layoutTitle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With interaction type 4, the title tap opens the dialog at once, named from the AdInfo's
        // appName.
        assertTrue(dialog.isShowing());
        assertEquals("Info app", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_app_name));
        dialog.findViewById(R.id.btn_dialog_download).performClick();
        assertFalse(dialog.isShowing());
        // Each tap builds a new dialog, so getLatestDialog is the second one, closed here by
        // cancel.
        ttView.findViewById(R.id.layoutTitle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        NativeUnifiedADData gdt = gdtAd(true, 2, null);
        View gdtView = show(new DrawVideoAdWrapper(gdt, info("gdt"), 2, new UnionAdSlot(2)));
        gdtView.findViewById(R.id.layoutTitle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_download).performClick();

        // Each tap gives onTitleClick with its type. A download then gives onAdClick before
        // onDownload, while cancel gives only onCancel.
        assertEquals(Arrays.asList("onRenderSuccess", "onTitleClick 4", "onAdClick", "onDownload", "onTitleClick 4",
                "onCancel", "onRenderSuccess", "onTitleClick 2", "onAdClick", "onDownload"), recorder.calls);
        // Only the two downloads write a report, a click each. Title taps and cancel write none.
        assertEquals(Arrays.asList("click", "click"), reportEvents());

        // Once the activity finishes, title taps still reach the app, but no further dialog is
        // shown, as the count of shown dialogs proves.
        int shown = ShadowDialog.getShownDialogs().size();
        activity.finish();
        ttView.findViewById(R.id.layoutTitle).performClick();
        gdtView.findViewById(R.id.layoutTitle).performClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(Arrays.asList("onTitleClick 4", "onTitleClick 2"),
                recorder.calls.subList(recorder.calls.size() - 2, recorder.calls.size()));
    }

    @Test
    public void resumeDestroyAndReleaseReachTheAdsAndReleaseDropsViewsListenersAndTheAnimator() {
        // resume and destroy are passed on to the GDT ad object and read back through its flags.
        NativeUnifiedADData gdt = gdtAd(true, 2, null);
        DrawVideoAdWrapper gdtWrapper = new DrawVideoAdWrapper(gdt, info("gdt"), 2, new UnionAdSlot(2));
        show(gdtWrapper);
        gdtWrapper.resume();
        assertTrue(gdt.resumed);
        gdtWrapper.destroy();
        assertTrue(gdt.destroyed);

        TTDrawFeedAd tt = ttAd(3, "去看看");
        DrawVideoAdWrapper ttWrapper = new DrawVideoAdWrapper(tt, info("tt"), new UnionAdSlot(0));
        View view = show(ttWrapper);
        ttWrapper.destroy();
        assertTrue(tt.destroyed);
        // Render, 100 ms of frames, then release and 8000 ms more. Afterwards ll_ad_detail must
        // sit at translationX 0, and getDrawView must return null.
        ttWrapper.render();
        playFrames(100);
        ttWrapper.release();
        playFrames(8000);
        assertEquals(0f, view.findViewById(R.id.ll_ad_detail).getTranslationX(), 0);
        assertNull(ttWrapper.getDrawView());
        // Clearing first lets the empty list below prove that release dropped the listeners:
        // network events after it reach no one.
        recorder.calls.clear();
        tt.adInteractionListener.onAdShow(tt);
        tt.videoAdListener.onVideoAdStartPlay(tt);
        assertEquals(Arrays.asList(), recorder.calls);

        LiquidDrawVideoAd adx = new LiquidDrawVideoAd("adx-9", "Adx title", 30.5);
        DrawVideoAdWrapper adxWrapper = new DrawVideoAdWrapper(adx, info("adx"), new UnionAdSlot(0));
        show(adxWrapper);
        // On adx, release destroys the ad as well as dropping the view.
        adxWrapper.release();
        assertTrue(adx.destroyed);
        assertNull(adxWrapper.getDrawView());
        TTNativeExpressAd express = new TTNativeExpressAd(activity, 3);
        // An express wrapper that was never shown can still be released, and that destroys its ad.
        new DrawVideoAdWrapper(express, info("tt"), new UnionAdSlot(0)).release();
        assertTrue(express.destroyed);
    }

    @Test
    public void releaseOfAnyWrapperStopsTheSharedCountdown() {
        TTDrawFeedAd tt = ttAd(3, "去看看");
        View view = show(new DrawVideoAdWrapper(tt, info("tt"), new UnionAdSlot(1)));
        // One idle second into a 15000 ms video, the label reads 14s.
        tt.videoAdListener.onVideoAdStartPlay(tt);
        idle(1000);
        assertEquals("14s", text(view, R.id.ad_video_time));

        // A different wrapper, never shown, is released, yet the TT label stays at 14s through
        // three more seconds. The countdown is shared, and any release stops it.
        new DrawVideoAdWrapper(new KsDrawAd(), info("ks"), 0, new UnionAdSlot(0)).release();
        idle(3000);
        assertEquals("14s", text(view, R.id.ad_video_time));
    }
}
