/*
 * Checks DrawVideoAdWrapper with TT draw feed ads and one express ad, where the scene comes from
 * the UnionAdSlot alone. Scene 0 uses the full layout: nickname, description with a logo span,
 * progress bar, and an animated button and detail card. Other scenes use the compact layout, and
 * scene 1 adds a countdown. Each test plays the network through the listeners the TT ad kept in
 * public fields. It then checks the views, recorder.calls and the report events in order.
 */
package com.lannevel.union.sdk.banner;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TTDrawFeedAdTest extends AdTestBase {

    @Test
    public void compactLayoutFillsForwardsAndReports() {
        // Interaction type 3 is not an app download, and the compact layout shows 查看详情 whatever
        // button text the ad carries.
        TTDrawFeedAd ad = ttAd(3, "去看看");
        View view = show(new DrawVideoAdWrapper(ad, info("tt"), new UnionAdSlot(2)));

        assertSame(view, recorder.renderedView);
        assertEquals("TT title", text(view, R.id.ad_title));
        assertEquals("TT title", text(view, R.id.tv_ad_desc));
        assertEquals("查看详情", text(view, R.id.ad_action));
        assertEquals(View.GONE, view.findViewById(R.id.ad_video_time).getVisibility());
        // The ad's own video view becomes the first child of video_layout.
        assertSame(ad.getAdView(), ((ViewGroup) view.findViewById(R.id.video_layout)).getChildAt(0));

        // onAdShow yields the show, impression and preloadDrawAdWf reports, in that order.
        ad.adInteractionListener.onAdShow(ad);
        // Clicks on either row reach the wrapper through the ad's interaction listener and come
        // out as onAdClick with a click report.
        view.findViewById(R.id.layoutTitle).performClick();
        view.findViewById(R.id.layoutAction).performClick();
        ad.videoAdListener.onVideoLoad(ad);
        ad.videoAdListener.onVideoAdStartPlay(ad);
        // Progress is passed on with its numbers (3/12) and adds no report.
        ad.videoAdListener.onProgressUpdate(3, 12);
        ad.videoAdListener.onVideoAdPaused(ad);
        ad.videoAdListener.onVideoAdContinuePlay(ad);
        // The second pause reports the play since the resume.
        ad.videoAdListener.onVideoAdPaused(ad);
        assertTrue(lastPlayDuration() < 60000);
        ad.videoAdListener.onVideoAdComplete(ad);
        // The TT error's what and extra both reach onVideoError and make up the report message
        // "5:6" under code 60009.
        ad.videoAdListener.onVideoError(5, 6);

        assertEquals(Arrays.asList("onRenderSuccess", "onAdShow", "onAdClick", "onAdClick", "onVideoLoad",
                "onVideoAdStartPlay", "onProgressUpdate 3/12", "onVideoAdPaused", "onVideoAdContinuePlay",
                "onVideoAdPaused", "onVideoAdComplete", "onVideoError 5/6"), recorder.calls);
        assertEquals(Arrays.asList("show", "impression", "preloadDrawAdWf", "click", "click", "playDuration",
                "playDuration", "videoComplete", "error"), reportEvents());
        assertEquals("show unit=unit-7 source=tt id=tt-1", reports().get(0));
        // The preload report carries the slot's scene, here 2.
        assertEquals("preloadDrawAdWf scene=2", reports().get(2));
        assertEquals("error unit=unit-7 source=tt code=60009 msg=5:6", reports().get(8));
    }

    @Test
    public void sceneOneCountsDownFromStartAndStopsOnPause() {
        TTDrawFeedAd ad = ttAd(3, "去看看");
        View view = show(new DrawVideoAdWrapper(ad, info("tt"), new UnionAdSlot(1)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ad_video_time).getVisibility());
        assertEquals("看完视频即可领取奖励", text(view, R.id.tv_ad_desc));

        // The countdown starts at play start. 15s is shown at once, 12s three seconds later, and
        // the pause then freezes it at 12s.
        ad.videoAdListener.onVideoAdStartPlay(ad);
        idle(0);
        assertEquals("15s", text(view, R.id.ad_video_time));
        idle(3000);
        assertEquals("12s", text(view, R.id.ad_video_time));
        ad.videoAdListener.onVideoAdPaused(ad);
        idle(3000);
        assertEquals("12s", text(view, R.id.ad_video_time));
    }

    @Test
    public void fullLayoutFillsForwardsAndReports() {
        // Scene 0 fills the full layout: the title goes to both the nickname and the app name, and
        // the description goes to both tv_app_desc and tv_desc.
        TTDrawFeedAd ad = ttAd(3, "查看详情");
        View view = show(new DrawVideoAdWrapper(ad, info("tt"), new UnionAdSlot(0)));

        assertSame(view, recorder.renderedView);
        assertEquals("TT title", text(view, R.id.user_nick_name));
        assertEquals("TT title", text(view, R.id.tv_app_name));
        assertEquals("TT desc", text(view, R.id.tv_app_desc));
        Spanned desc = (Spanned) ((TextView) view.findViewById(R.id.tv_desc)).getText();
        // The text is the description plus " ad". In "TT desc ad", index 8 to 10 covers "ad",
        // which the ImageSpan draws as the ad logo.
        assertEquals("TT desc ad", desc.toString());
        ImageSpan logo = desc.getSpans(0, desc.length(), ImageSpan.class)[0];
        assertEquals(8, desc.getSpanStart(logo));
        assertEquals(10, desc.getSpanEnd(logo));
        assertEquals(12500, ((ProgressBar) view.findViewById(R.id.pb_ad)).getMax());
        // A button text of exactly 查看详情 gets " >" appended on both action views; the last case
        // shows that other text such as 去看看 is used as is.
        assertEquals("查看详情 >", text(view, R.id.btn_video_ad_action));
        assertEquals("查看详情 >", text(view, R.id.tv_video_ad_action));
        assertSame(ad.getAdView(), ((ViewGroup) view.findViewById(R.id.video_layout)).getChildAt(0));

        ad.adInteractionListener.onAdShow(ad);
        view.findViewById(R.id.tv_video_ad_action).performClick();
        ad.videoAdListener.onVideoAdStartPlay(ad);
        ad.videoAdListener.onVideoAdPaused(ad);
        ad.videoAdListener.onVideoAdContinuePlay(ad);
        ad.videoAdListener.onVideoAdPaused(ad);
        assertTrue(lastPlayDuration() < 60000);
        ad.videoAdListener.onVideoAdComplete(ad);
        assertEquals(Arrays.asList("onRenderSuccess", "onAdShow", "onAdClick", "onVideoAdStartPlay", "onVideoAdPaused",
                "onVideoAdContinuePlay", "onVideoAdPaused", "onVideoAdComplete"), recorder.calls);
        assertEquals(Arrays.asList("show", "impression", "preloadDrawAdWf", "click", "playDuration", "playDuration",
                "videoComplete"), reportEvents());

        View other = show(new DrawVideoAdWrapper(ttAd(3, "去看看"), info("tt"), new UnionAdSlot(0)));
        assertEquals("去看看", text(other, R.id.btn_video_ad_action));
    }

    @Test
    public void renderShowsTheButtonSelectsItAndSlidesTheCardInThenCloseSlidesItAway() {
        // The timings below add up from the render() call. The button is still hidden at 2900 ms
        // and visible but not selected at 3100 ms. It is selected at 5100 ms while the card stays
        // hidden. By 7000 ms the detail has slid to −1000 and the card sits at 0.
        DrawVideoAdWrapper wrapper = new DrawVideoAdWrapper(ttAd(3, "去看看"), info("tt"), new UnionAdSlot(0));
        View view = show(wrapper);
        View button = view.findViewById(R.id.btn_video_ad_action);
        View card = view.findViewById(R.id.rl_ad_detail_card);
        View detail = view.findViewById(R.id.ll_ad_detail);

        wrapper.render();
        playFrames(2900);
        assertEquals(View.GONE, button.getVisibility());
        playFrames(200);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(button.isSelected());
        playFrames(2000);
        assertTrue(button.isSelected());
        assertEquals(View.GONE, card.getVisibility());
        playFrames(1900);
        assertEquals(-1000f, detail.getTranslationX(), 0);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(0f, card.getTranslationX(), 0);

        // Closing slides the card to −1000 within 400 ms, and after 800 ms the detail is back at
        // 0.
        view.findViewById(R.id.iv_close).performClick();
        playFrames(400);
        assertEquals(-1000f, card.getTranslationX(), 0);
        playFrames(400);
        assertEquals(0f, detail.getTranslationX(), 0);
    }

    @Test
    public void downloadStartAndFinishAreReportedOnceEachOnEveryTTPath() {
        // Interaction type 4 makes the wrapper register a download listener on the compact, full
        // and express paths alike.
        TTDrawFeedAd compact = ttAd(4, "立即下载");
        show(new DrawVideoAdWrapper(compact, info("tt"), new UnionAdSlot(1)));
        TTDrawFeedAd full = ttAd(4, "立即下载");
        show(new DrawVideoAdWrapper(full, info("tt"), new UnionAdSlot(0)));
        TTNativeExpressAd express = new TTNativeExpressAd(activity, 4);
        show(new DrawVideoAdWrapper(express, info("tt"), new UnionAdSlot(0)));

        for (TTAppDownloadListener listener : Arrays.asList(compact.downloadListener, full.downloadListener,
                express.downloadListener)) {
            // For each path, two active callbacks give one downloadStart, and two finished
            // callbacks give one downloadFinish and one downloadFinished.
            listener.onDownloadActive(100, 10, "app.apk", "App");
            listener.onDownloadActive(100, 60, "app.apk", "App");
            listener.onDownloadFinished(100, "app.apk", "App");
            listener.onDownloadFinished(100, "app.apk", "App");
        }
        assertEquals(Arrays.asList("downloadStart", "downloadFinish", "downloadFinished", "downloadStart",
                "downloadFinish", "downloadFinished", "downloadStart", "downloadFinish", "downloadFinished"), reportEvents());
        // The downloadFinished report adds the ad's data to the unit, source and id.
        assertEquals("downloadFinished unit=unit-7 source=tt id=tt-1 data=data-1", reports().get(2));

        // An ad of interaction type 3 gets no download listener at all.
        TTDrawFeedAd landing = ttAd(3, "去看看");
        show(new DrawVideoAdWrapper(landing, info("tt"), new UnionAdSlot(1)));
        assertNull(landing.downloadListener);
    }
}
