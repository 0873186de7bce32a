/*
 * Adapts one draw-style video ad, from the tt, ks, gdt or adx source (tt as either a draw feed or
 * an express ad), to the UnionDrawVideoAd interface. Each constructor stores one source ad and the
 * source tag, and several getters branch on that tag plus a non-null check on the matching ad.
 * setInteractionListener does the real setup: it builds the view for tt draw feeds and gdt, wires
 * each platform's click, show, video and download callbacks to the caller's listeners and to
 * AdReporter, and asks BannerPreloader for the next draw ad whenever one is shown. Play timing
 * lives in per-instance fields, while the countdown timer is a static shared by every wrapper.
 * render() for a scene-0 tt draw feed needs the view holder that setInteractionListener creates,
 * and release() drops ads, views, listeners and the shared timer.
 */
package com.lannevel.union.sdk.banner;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.download.DownloadReporter;
import com.lannevel.union.sdk.preload.BannerPreloader;
import com.lannevel.union.sdk.report.AdReporter;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.KSDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.UnionSDKDialog;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constructor sets one of the five ad references and leaves the rest null; which one is set,
 * together with source, decides every branch below.
 */
public final class DrawVideoAdWrapper implements UnionDrawVideoAd {
    /**
     * Slot the ad was loaded for. It is handed to BannerPreloader on every show callback, and the
     * tt draw-feed constructor reads its scene, so that constructor needs a non-null slot.
     */
    UnionAdSlot adSlot = null;
    private TTDrawFeedAd ttDrawFeedAd;
    private KsDrawAd ksDrawAd;
    private GDTDrawVideoAdViewHolder gdtViewHolder;
    /**
     * Holder for the compact tt layout used in scenes 1 to 3; created in setInteractionListener
     * and read later by the show callback and the countdown ticks.
     */
    TTDrawVideoAdViewHolder ttViewHolder;
    /**
     * Holder for the full scene-0 tt layout; render() dereferences it directly, so render() for
     * that case must come after setInteractionListener and before release().
     */
    DrawVideoAdViewHolder viewHolder;
    KSDrawVideoAdViewHolder ksViewHolder;
    /**
     * Layout mode. The tt draw-feed constructor copies it from the slot, the ks and gdt
     * constructors take it as an argument, and the express and adx constructors leave it at 0. For
     * tt draw feeds 1 to 3 pick the compact layout and other values the full one; gdt uses the
     * detail card for 0; 1 adds the countdown; 3 keeps the info bar hidden until shortly after the
     * ad is shown.
     */
    int scene = 0;
    /**
     * Root view built here for tt draw feeds and gdt; getDrawView returns it for those sources,
     * and it stays null until setInteractionListener has run.
     */
    private View drawView;
    /**
     * Detail-strip animation started by render(); cancelled before a new one is made and on
     * release.
     */
    private Animator animator;
    private LiquidDrawVideoAd adxDrawAd;
    private NativeUnifiedADData gdtAdData;
    UnionDrawVideoAd.CustomItemClickListener customItemClickListener;
    UnionDrawVideoAd.InteractionListener interactionListener;
    private TTNativeExpressAd ttExpressAd;
    /**
     * Dispatch tag, compared case-insensitively. It defaults to tt, which covers both tt
     * constructors, so the tt branches also test which of the two tt ads is non-null.
     */
    private String source = "tt";
    UnionDrawVideoAd.VideoListener videoListener;
    /**
     * Creation time in epoch milliseconds, the base for getCacheTime and isValid.
     */
    private long createTime = 0;
    AdInfo adInfo;
    /**
     * Remaining countdown in milliseconds: set to the video duration at play start, lowered by
     * 1000 on every tick, and used by the ks and gdt resume callbacks to start a new timer for
     * what is left.
     */
    long countdownMillis;
    /**
     * Static, so one countdown runs across all wrappers: starting a countdown in any wrapper
     * cancels the previous one, and release() on any wrapper cancels whichever is running.
     */
    static CountDownTimer sharedCountDownTimer;
    /**
     * Epoch milliseconds when playback last started or resumed; each pause reports now minus this
     * value and then resets it to 0.
     */
    long playStartTime = 0;

    /**
     * Wraps a tt draw-feed ad. This is the only constructor that reads the scene from the slot, so
     * adSlot must not be null here.
     */
    public DrawVideoAdWrapper(TTDrawFeedAd ad, AdInfo info, UnionAdSlot adSlot) {
        this.ttDrawFeedAd = ad;
        this.adInfo = info;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
        this.scene = adSlot.getScene();
    }

    /**
     * Wraps a tt express ad; source keeps its tt default and scene stays 0.
     */
    public DrawVideoAdWrapper(TTNativeExpressAd ad, AdInfo info, UnionAdSlot adSlot) {
        this.ttExpressAd = ad;
        this.adInfo = info;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * Wraps a ks draw ad with an explicit scene, which selects the scene-1 countdown in its
     * callbacks.
     */
    public DrawVideoAdWrapper(KsDrawAd ad, AdInfo info, int scene, UnionAdSlot adSlot) {
        this.ksDrawAd = ad;
        this.adInfo = info;
        this.scene = scene;
        this.source = "ks";
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * Wraps an adx draw ad; scene stays 0, and no adx path reads it.
     */
    public DrawVideoAdWrapper(LiquidDrawVideoAd ad, AdInfo info, UnionAdSlot adSlot) {
        this.adxDrawAd = ad;
        this.adInfo = info;
        this.source = "adx";
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * Wraps gdt native ad data with an explicit scene; buildGdtView later reads the scene to
     * choose what to fill.
     */
    public DrawVideoAdWrapper(NativeUnifiedADData ad, AdInfo info, int scene, UnionAdSlot adSlot) {
        this.gdtAdData = ad;
        this.adInfo = info;
        this.source = "gdt";
        this.scene = scene;
        this.adSlot = adSlot;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Converts dp to pixels by scaling with the display density and rounding half up: with density
     * 2.75, 28 dp gives 77.0 + 0.5, cast to 77, and 16 dp gives 44.
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Destroys only the gdt data and the tt draw-feed ad and keeps both references, unlike
     * release(), which handles the other sources and clears fields.
     */
    @Override
    public void destroy() {
        if (this.gdtAdData != null) {
            this.gdtAdData.destroy();
        }
        if (this.ttDrawFeedAd != null) {
            this.ttDrawFeedAd.destroy();
        }
    }

    @Override
    public AdInfo getAdInfo() {
        return this.adInfo;
    }

    /**
     * Seconds since construction, truncated by long division, so 4999 ms elapsed gives "4".
     */
    @Override
    public String getCacheTime() {
        return "" + (System.currentTimeMillis() - createTime) / 1000;
    }

    /**
     * Falls back to "0" when no AdInfo is attached.
     */
    @Override
    public String getCpm() {
        if (adInfo == null) {
            return "0";
        }
        return adInfo.cpm;
    }

    /**
     * The tt draw-feed test comes before the express test, and both need source tt. For tt draw
     * feeds and gdt this returns the view built by setInteractionListener, so it is null before
     * that call; the ks view is requested from the platform against whichever activity is current
     * at each call.
     */
    @Override
    public View getDrawView() {
        if ("adx".equalsIgnoreCase(this.source) && this.adxDrawAd != null) {
            return this.adxDrawAd.getView();
        }
        if ("tt".equalsIgnoreCase(this.source) && this.ttDrawFeedAd != null) {
            return drawView;
        }
        if ("tt".equalsIgnoreCase(this.source) && this.ttExpressAd != null) {
            return this.ttExpressAd.getExpressAdView();
        }
        if ("ks".equalsIgnoreCase(this.source) && this.ksDrawAd != null) {
            return this.ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
        }
        if ("gdt".equalsIgnoreCase(this.source) && this.gdtAdData != null) {
            return drawView;
        }
        return null;
    }

    /**
     * adx takes the id from the ad itself; the other sources read adInfo.id, and "" comes back
     * when adInfo is missing or the tag matches nothing.
     */
    @Override
    public String getId() {
        if ("adx".equalsIgnoreCase(this.source) && this.adxDrawAd != null) {
            return this.adxDrawAd.getId();
        }
        if ("tt".equalsIgnoreCase(this.source) && this.adInfo != null) {
            return this.adInfo.id;
        }
        if ("ks".equalsIgnoreCase(this.source) && this.adInfo != null) {
            return this.adInfo.id;
        }
        if ("gdt".equalsIgnoreCase(this.source) && this.adInfo != null) {
            return this.adInfo.id;
        }
        return "";
    }

    /**
     * -1 marks a missing AdInfo.
     */
    @Override
    public int getProType() {
        return this.adInfo == null ? -1 : this.adInfo.proType;
    }

    @Override
    public String getSource() {
        return this.source;
    }

    /**
     * Same dispatch as getId: adx asks the ad, the other sources read adInfo.title, and "" comes
     * back when nothing matches.
     */
    @Override
    public String getTitle() {
        if ("adx".equalsIgnoreCase(this.source) && this.adxDrawAd != null) {
            return this.adxDrawAd.getTitle();
        }
        if ("tt".equalsIgnoreCase(this.source) && this.adInfo != null) {
            return this.adInfo.title;
        }
        if ("ks".equalsIgnoreCase(this.source) && this.adInfo != null) {
            return this.adInfo.title;
        }
        if ("gdt".equalsIgnoreCase(this.source) && this.adInfo != null) {
            return this.adInfo.title;
        }
        return "";
    }

    /**
     * adx reports its own duration; the others treat adInfo.videoDuration as milliseconds and
     * divide by 1000, so 15000 gives 15. The result is 0 when nothing matches.
     */
    @Override
    public double getVideoDuration() {
        if ("adx".equalsIgnoreCase(this.source) && this.adxDrawAd != null) {
            return this.adxDrawAd.getDuration();
        }
        if ("tt".equalsIgnoreCase(this.source) && this.adInfo != null) {
            return this.adInfo.videoDuration / 1000;
        }
        if ("ks".equalsIgnoreCase(this.source) && this.adInfo != null) {
            return this.adInfo.videoDuration / 1000;
        }
        if ("gdt".equalsIgnoreCase(this.source) && this.adInfo != null) {
            return this.adInfo.videoDuration / 1000;
        }
        return 0;
    }

    /**
     * Empty string when no AdInfo is attached.
     */
    @Override
    public String getWfSort() {
        if (this.adInfo == null) {
            return "";
        }
        return this.adInfo.wfSort;
    }

    /**
     * The default lifetime is 1,200,000 ms, which is 20 minutes; a positive adInfo.validDuration
     * replaces it, while 0 or a negative value keeps the default. With validDuration 600000, an ad
     * created 11 minutes ago gives 660000, which is not below 600000, so it is no longer valid.
     */
    @Override
    public boolean isValid() {
        long expire = 1200000;
        if (this.adInfo != null && this.adInfo.validDuration > 0) {
            expire = this.adInfo.validDuration;
        }
        return System.currentTimeMillis() - createTime < expire;
    }

    /**
     * Tears the wrapper down: the adx ad is destroyed and cleared, the express ad is destroyed but
     * its reference kept, and the tt draw-feed and ks references are only dropped. Because the
     * countdown timer is static, this also stops a countdown started by another wrapper. Clearing
     * the listener fields makes callbacks that read those fields skip the caller afterwards.
     */
    @Override
    public void release() {
        if (this.adxDrawAd != null) {
            this.adxDrawAd.destroy();
            this.adxDrawAd = null;
        }
        if (this.ttDrawFeedAd != null) {
            this.ttDrawFeedAd = null;
        }
        if (this.ttExpressAd != null) {
            this.ttExpressAd.destroy();
        }
        if (this.ksDrawAd != null) {
            this.ksDrawAd = null;
        }
        this.viewHolder = null;
        this.gdtViewHolder = null;
        this.drawView = null;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (sharedCountDownTimer != null) {
            sharedCountDownTimer.cancel();
            sharedCountDownTimer = null;
        }
        this.interactionListener = null;
        this.videoListener = null;
        this.customItemClickListener = null;
    }

    /**
     * Starts playback-side presentation. adx starts its video, a scene-0 tt draw feed replays its
     * detail animation, and every other case does nothing.
     */
    @Override
    public void render() {
        if ("adx".equalsIgnoreCase(this.source) && this.adxDrawAd != null) {
            // startVideo is posted to the main looper, so render() may be called from any thread
            // for adx, and it returns before the video starts.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adxDrawAd.startVideo();
                }
            });
            return;
        }
        if ("tt".equalsIgnoreCase(this.source) && this.ttDrawFeedAd != null) {
            // Scenes 1 to 3 use the compact layout, which has no detail card or action button to
            // animate.
            if (scene == 1 || scene == 2 || this.scene == 3) {
                return;
            }
            // Cancelling the old animator first keeps a repeated render() from running two detail
            // animations on the same view.
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // Puts the full layout back to its starting state: action button hidden and
            // unselected, detail card hidden and parked 1000 px to the left, detail strip at its
            // normal position, with any view animation cleared.
            viewHolder.btn_video_ad_action.setVisibility(View.GONE);
            viewHolder.rl_ad_detail_card.setVisibility(View.GONE);
            viewHolder.rl_ad_detail_card.setTranslationX(-1000);
            viewHolder.rl_ad_detail_card.clearAnimation();
            viewHolder.ll_ad_detail.setTranslationX(0);
            viewHolder.ll_ad_detail.clearAnimation();
            viewHolder.btn_video_ad_action.setSelected(false);
            // The listeners keep their own reference to the holder, because release() drops
            // viewHolder and cancels the animator, which still calls onAnimationEnd.
            final DrawVideoAdViewHolder holder = viewHolder;
            // The animator resource drives ll_ad_detail; when it ends, the card becomes visible
            // and slides from -1000 to 0 px in 300 ms.
            animator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
            animator.setTarget(viewHolder.ll_ad_detail);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Handler() with no argument uses the looper of the thread running
                    // onAnimationStart. Counted from the start of the animation, the action button
                    // appears after 3 s and is selected after 5 s.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.btn_video_ad_action.setVisibility(View.VISIBLE);
                        }
                    }, 3000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.btn_video_ad_action.setSelected(true);
                        }
                    }, 5000);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                    holder.rl_ad_detail_card.animate().translationX(0).setDuration(300).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * Only gdt data has a resume step; for the other sources this does nothing.
     */
    @Override
    public void resume() {
        if (gdtAdData != null) {
            gdtAdData.resume();
        }
    }

    /**
     * Callbacks registered earlier read the adInfo field when they fire, so reports made after
     * this call use the new AdInfo.
     */
    @Override
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * Read at tap time by the title dialog handlers, so it can be set after
     * setInteractionListener; release() clears it.
     */
    @Override
    public void setCustomItemClickListener(UnionDrawVideoAd.CustomItemClickListener listener) {
        this.customItemClickListener = listener;
    }

    /**
     * Stores the caller's listener and prepares the ad for display, which is where each source's
     * views and callbacks get built. tt draw feeds and gdt report render success synchronously
     * with a 0 by 0 size before returning. tt express reports through the platform callback after
     * its render(), and ks reports at once with screen measurements.
     */
    @Override
    public void setInteractionListener(final UnionDrawVideoAd.InteractionListener listener) {
        // A listener already stored ends the call, so views and platform callbacks are built at
        // most once until release() clears the field.
        if (interactionListener != null) {
            return;
        }
        this.interactionListener = listener;
        // Only render success and failure are forwarded for adx; its click and show callbacks
        // do nothing.
        // The ad is rendered only after the listener is in place.
        if ("adx".equalsIgnoreCase(this.source) && this.adxDrawAd != null) {
            this.adxDrawAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {

                }

                @Override
                public void onAdShow(View view, int type) {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    listener.onRenderSuccess(view, width, height);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    listener.onRenderFail(view, msg, code);
                }
            });
            this.adxDrawAd.render();
            return;
        }
        // tt draw feeds take one of two layouts: scenes 1 to 3 get the compact one with a title
        // bar, and any other scene gets the full one with a detail card.
        if ("tt".equalsIgnoreCase(this.source) && this.ttDrawFeedAd != null) {
            if (scene == 1 || scene == 2 || this.scene == 3) {
                if (this.ttDrawFeedAd != null) {
                    final Context context = AdUnionTool.getAdTool().getContext();
                    this.ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    // Inflated with no parent, so the layout root's own layout params are not
                    // applied until the caller adds drawView to a container.
                    drawView = LayoutInflater.from(context).inflate(R.layout.listitem_tt_ad_draw_video, null);
                    ttViewHolder = new TTDrawVideoAdViewHolder(drawView);
                    // Scene 3 starts with the info bar hidden and the show callback slides it in
                    // later; scenes 1 and 2 show it from the start.
                    if (scene == 3) {
                        ttViewHolder.adInfoContainer.setVisibility(View.GONE);
                    } else {
                        ttViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                    }
                    ttViewHolder.video_layout.setVisibility(View.VISIBLE);
                    // The platform's own video view, placed into video_layout once all callbacks
                    // are registered.
                    View view = this.ttDrawFeedAd.getAdView();
                    if (this.ttDrawFeedAd.getVideoCoverImage() != null && this.ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(this.ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(ttViewHolder.img_thumb);
                    }
                    ttViewHolder.ad_title.setText(this.ttDrawFeedAd.getTitle());
                    // Interaction type 4 gets the download label and every other type the landing
                    // label; the same value 4 decides the title click handling and whether a
                    // download listener is set below.
                    ttViewHolder.ad_action.setText(this.ttDrawFeedAd.getInteractionType() == 4 ?
                            R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                    // Only scene 1 shows the countdown label, and only when adInfo has a positive
                    // duration, together with a fixed reward description; scenes 2 and 3 hide the
                    // label and repeat the ad title as the description.
                    if (scene == 1) {
                        if (this.adInfo != null && this.adInfo.videoDuration > 0) {
                            ttViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                        } else {
                            ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        }
                        ttViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
                    } else {
                        ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        ttViewHolder.tv_ad_desc.setText(this.ttDrawFeedAd.getTitle());
                    }
                    // The container and layoutAction are always registered as clickable;
                    // creativeViews stays empty in this layout.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(ttViewHolder.layout_container_ad);
                    List<View> creativeViews = new ArrayList<>();
                    // For type 4 the title is not registered with the platform. Tapping it opens a
                    // confirmation dialog, and confirming performs a click on layoutAction, which
                    // is registered below, so the platform then handles that click as usual.
                    if (this.ttDrawFeedAd.getInteractionType() != 4) {
                        clickableViews.add(ttViewHolder.layoutTitle);
                    } else {
                        final TTDrawFeedAd clickedAd = this.ttDrawFeedAd;
                        ttViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BLogger.d("UAD_LOG", "ttViewHolder.layoutTitle click");
                                Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context,
                                        new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                            @Override
                                            public void onDownload() {
                                                ttViewHolder.layoutAction.performClick();
                                                if (customItemClickListener != null) {
                                                    customItemClickListener.onDownload();
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                if (customItemClickListener != null) {
                                                    customItemClickListener.onCancel();
                                                }
                                            }
                                        }, adInfo);
                                if (customItemClickListener != null) {
                                    customItemClickListener.onTitleClick(clickedAd.getInteractionType());
                                }
                                // The dialog is built and onTitleClick is reported on every tap,
                                // but the dialog is only shown while a current activity exists and
                                // is neither destroyed nor finishing; otherwise the tap ends
                                // without showing it.
                                if (UnionActivityUtils.getInstance().getCurrentActivity() == null
                                        || UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed()
                                        || UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                    return;
                                }
                                dialog.show();
                            }
                        });
                    }
                    clickableViews.add(ttViewHolder.layoutAction);
                    // Registers the container and clickable views with the platform; clicks and
                    // the show event come back through the listener below.
                    this.ttDrawFeedAd.registerViewForInteraction(ttViewHolder.layout_container_ad, clickableViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {

                        }

                        // Clicks are reported and forwarded only from this callback, with
                        // onAdClicked left empty, and the caller receives onAdClick with type 0.
                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            AdReporter.reportClick(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdClick(view, 0);
                            }
                        }

                        // On show, the caller is notified with a null view, show and impression
                        // are reported, and BannerPreloader is asked to preload the next draw ad
                        // for the same slot.
                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            if (interactionListener != null) {
                                interactionListener.onAdShow(null, 0);
                            }
                            AdReporter.reportShow(adInfo);
                            AdReporter.reportImpression(adInfo);
                            BannerPreloader.getInstance().preloadDrawAdWf(adSlot);
                            final RelativeLayout target = ttViewHolder != null ? ttViewHolder.adInfoContainer : null;
                            if (target != null) {
                                try {
                                    // Only scene 3 does anything more. 3000 ms after the show, a
                                    // translation from one full own height below to the resting
                                    // place is prepared; 500 ms after that the bar is made visible
                                    // and animated over 400 ms, so it appears 3.5 s after the
                                    // show.
                                    if (scene == 3) {
                                        target.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (target != null) {
                                                    TranslateAnimation showTransY = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                                                            Animation.RELATIVE_TO_SELF, 0,
                                                            Animation.RELATIVE_TO_SELF, 1,
                                                            Animation.RELATIVE_TO_SELF, 0);
                                                    showTransY.setDuration(400);
                                                    target.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            target.setVisibility(View.VISIBLE);
                                                            target.startAnimation(showTransY);
                                                        }
                                                    }, 500);
                                                }
                                            }
                                        }, 3000);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                    this.ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int what, int extra) {
                            if (videoListener != null) {
                                videoListener.onVideoError(what, extra);
                            }
                            // Reported with the fixed code 60009 and the two values joined by a
                            // colon, so what 1 and extra -1004 give "1:-1004"; adInfo must be
                            // non-null here.
                            AdReporter.reportError(adInfo.unitId, "tt", 60009, what + ":" + extra);
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            // Base for the next pause report.
                            playStartTime = System.currentTimeMillis();
                            if (videoListener != null) {
                                videoListener.onVideoAdStartPlay();
                            }
                            // The countdown only runs in scene 1 with a known duration. Any timer
                            // still running, possibly from another wrapper, is cancelled first, so
                            // only one timer updates a label.
                            if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                                if (sharedCountDownTimer != null) {
                                    sharedCountDownTimer.cancel();
                                    sharedCountDownTimer = null;
                                }
                                // countdownMillis starts at the full duration in milliseconds, and
                                // the timer ticks once a second over it.
                                countdownMillis = (long) adInfo.videoDuration;
                                sharedCountDownTimer = new CountDownTimer(countdownMillis, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        try {
                                            // countdownMillis drops by exactly 1000 per tick,
                                            // independent of millisUntilFinished; the tt callbacks
                                            // never read it back, while the ks and gdt resume
                                            // callbacks restart from it.
                                            countdownMillis = countdownMillis - 1000;
                                            // A negative remaining time is shown as 0s; otherwise
                                            // whole seconds are shown, truncated, so 14600 ms left
                                            // shows 14s. The try block keeps a label update that
                                            // throws from escaping the timer callback.
                                            if (millisUntilFinished < 0) {
                                                ttViewHolder.ad_video_time.setText("0s");
                                            } else {
                                                ttViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                            }
                                        } catch (Exception e) {
                                        }
                                        BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                };
                                sharedCountDownTimer.start();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            // Reports the time since the last start or resume, then zeroes
                            // playStartTime so the next start or resume sets a fresh base.
                            AdReporter.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                            playStartTime = 0;

                            if (videoListener != null) {
                                videoListener.onVideoAdPaused();
                            }
                            // Pause cancels the timer but keeps the reference. The TT resume
                            // callback does not restart the countdown.
                            if (sharedCountDownTimer != null) {
                                sharedCountDownTimer.cancel();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            playStartTime = System.currentTimeMillis();
                            if (videoListener != null) {
                                videoListener.onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onProgressUpdate(long curr, long duration) {
                            if (videoListener != null) {
                                videoListener.onProgressUpdate(curr, duration);
                            }
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            AdReporter.reportVideoComplete(adInfo);
                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                        }
                    });
                    // Download progress is only watched for interaction type 4.
                    if (this.ttDrawFeedAd.getInteractionType() == 4) {
                        this.ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {

                            // Per-listener flags report download start and finish at most once
                            // each, however often the platform calls back.
                            private boolean activeReported;
                            private boolean finishedReported;

                            @Override
                            public void onIdle() {
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!activeReported) {
                                    AdReporter.reportDownloadStart(adInfo);
                                    activeReported = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if (!finishedReported) {
                                    AdReporter.reportDownloadFinish(adInfo);
                                    if (adInfo != null) {
                                        // The extra download report needs adInfo for its report
                                        // data, so it is skipped without one; the finish flag is
                                        // set either way.
                                        DownloadReporter.reportDownloadFinished(adInfo.downloadReportData, adInfo);
                                    }
                                    finishedReported = true;
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                            }
                        });
                    }
                    // Clears video_layout before adding the platform view, so only the ad view
                    // sits in it.
                    ttViewHolder.video_layout.removeAllViews();
                    ttViewHolder.video_layout.addView(view);
                }
                // Reports success with the inflated layout and a 0 by 0 size; the caller's
                // listener must be non-null here.
                interactionListener.onRenderSuccess(drawView, 0, 0);
                return;
            } else {
                // Full layout, used by scene 0 and by any scene outside 1 to 3; render() later
                // animates its detail strip and card.
                if (this.ttDrawFeedAd != null) {
                    final Context context = AdUnionTool.getAdTool().getContext();
                    this.ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    drawView = LayoutInflater.from(context).inflate(R.layout.listitem_ad_draw_video, null);
                    viewHolder = new DrawVideoAdViewHolder(drawView);

                    viewHolder.video_layout.setVisibility(View.VISIBLE);
                    View view = this.ttDrawFeedAd.getAdView();
                    // Both the head icon and the app icon load the ad icon URL through Glide;
                    // without a URL, both show the platform ad logo bitmap.
                    if (this.ttDrawFeedAd.getIcon() != null && this.ttDrawFeedAd.getIcon().getImageUrl() != null) {
                        Glide.with(context).load(this.ttDrawFeedAd.getIcon().getImageUrl()).into(viewHolder.iv_head_icon);
                        Glide.with(context).load(this.ttDrawFeedAd.getIcon().getImageUrl()).into(viewHolder.iv_app_icon);
                    } else {
                        viewHolder.iv_head_icon.setImageBitmap(this.ttDrawFeedAd.getAdLogo());
                        viewHolder.iv_app_icon.setImageBitmap(this.ttDrawFeedAd.getAdLogo());
                    }
                    if (this.ttDrawFeedAd.getVideoCoverImage() != null && this.ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(this.ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(viewHolder.img_thumb);
                    }
                    viewHolder.user_nick_name.setText(this.ttDrawFeedAd.getTitle());
                    viewHolder.tv_app_name.setText(this.ttDrawFeedAd.getTitle());
                    viewHolder.tv_desc.setText(this.ttDrawFeedAd.getDescription());
                    viewHolder.tv_app_desc.setText(this.ttDrawFeedAd.getDescription());
                    // The logo drawable gets explicit bounds of 28 by 16 dp, because an ImageSpan
                    // sizes itself from its drawable's bounds.
                    final Drawable logoDrawable = context.getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
                    logoDrawable.setBounds(0, 0, dpToPx(context, 28), dpToPx(context, 16));
                    // Append the ad logo icon after the description
                    ImageSpan imageSpan = new ImageSpan(logoDrawable);
                    // In " ad" the span covers indices 1 to 3, the two letters, so they are drawn
                    // as the logo, and the leading space separates the logo from the description
                    // text.
                    SpannableString spannableString = new SpannableString(" ad");
                    spannableString.setSpan(imageSpan, 1, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    viewHolder.tv_desc.append(spannableString);
                    viewHolder.video_layout.removeAllViews();
                    viewHolder.video_layout.addView(view);
                    // getVideoDuration is in seconds and the progress bar max is set in
                    // milliseconds, so 15.2 s becomes 15200.
                    int duration = (int) (this.ttDrawFeedAd.getVideoDuration() * 1000);
                    viewHolder.pb_ad.setMax(duration);

                    // The close button slides the detail card back to -1000 px over 300 ms and,
                    // when that ends, returns the detail strip to its resting position.
                    viewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.rl_ad_detail_card.animate().translationX(-1000).setDuration(300).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // A listener set through ViewPropertyAnimator stays on the
                                    // view for later animate() calls, so this also fires after
                                    // render() slides the card to 0; checking for -1000 limits the
                                    // strip reset to the close animation.
                                    if (viewHolder.rl_ad_detail_card.getTranslationX() == -1000) {
                                        viewHolder.ll_ad_detail.animate().translationX(0).setDuration(300).start();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();
                        }
                    });
                    viewHolder.tv_video_ad_action.setSelected(true);
                    // When the button text equals the view_detail resource string, " >" is
                    // appended to both action labels; otherwise both labels show the text
                    // unchanged.
                    if (context.getResources().getString(R.string.view_detail).equals(this.ttDrawFeedAd.getButtonText())) {
                        viewHolder.btn_video_ad_action.setText(this.ttDrawFeedAd.getButtonText() + " >");

                        viewHolder.tv_video_ad_action.setText(this.ttDrawFeedAd.getButtonText() + " >");
                    } else {

                        viewHolder.btn_video_ad_action.setText(this.ttDrawFeedAd.getButtonText());
                        viewHolder.tv_video_ad_action.setText(this.ttDrawFeedAd.getButtonText());
                    }
                    // This layout has no confirmation dialog: the container, the action button and
                    // the action text are all plain clickable views.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(viewHolder.layout_container_ad);
                    List<View> creativeViews = new ArrayList<>();
                    clickableViews.add(viewHolder.btn_video_ad_action);
                    clickableViews.add(viewHolder.tv_video_ad_action);
                    // Same click and show handling as the compact layout, but without the delayed
                    // info-bar reveal.
                    this.ttDrawFeedAd.registerViewForInteraction(viewHolder.layout_container_ad, clickableViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {

                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            AdReporter.reportClick(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            if (interactionListener != null) {
                                interactionListener.onAdShow(null, 0);
                            }
                            AdReporter.reportShow(adInfo);
                            AdReporter.reportImpression(adInfo);
                            BannerPreloader.getInstance().preloadDrawAdWf(adSlot);
                        }
                    });
                    // Same forwarding and play-time reporting as the compact layout, without any
                    // countdown.
                    this.ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int what, int extra) {
                            if (videoListener != null) {
                                videoListener.onVideoError(what, extra);
                            }
                            AdReporter.reportError(adInfo.unitId, "tt", 60009, what + ":" + extra);
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            playStartTime = System.currentTimeMillis();
                            if (videoListener != null) {
                                videoListener.onVideoAdStartPlay();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            AdReporter.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                            playStartTime = 0;
                            if (videoListener != null) {
                                videoListener.onVideoAdPaused();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            playStartTime = System.currentTimeMillis();
                            if (videoListener != null) {
                                videoListener.onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onProgressUpdate(long curr, long duration) {
                            if (videoListener != null) {
                                videoListener.onProgressUpdate(curr, duration);
                            }
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            AdReporter.reportVideoComplete(adInfo);
                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                        }
                    });
                    // Same once-only download start and finish reporting as the compact layout.
                    if (this.ttDrawFeedAd.getInteractionType() == 4) {
                        this.ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {

                            private boolean activeReported;
                            private boolean finishedReported;

                            @Override
                            public void onIdle() {
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!activeReported) {
                                    AdReporter.reportDownloadStart(adInfo);
                                    activeReported = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if (!finishedReported) {
                                    AdReporter.reportDownloadFinish(adInfo);
                                    if (adInfo != null) {
                                        DownloadReporter.reportDownloadFinished(adInfo.downloadReportData, adInfo);
                                    }
                                    finishedReported = true;
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                            }
                        });
                    }
                }
                // Success is reported synchronously here as well, with a 0 by 0 size.
                interactionListener.onRenderSuccess(drawView, 0, 0);
                return;
            }
        }
        // gdt builds its view synchronously and reports success with a 0 by 0 size; a later
        // onADError from the platform can still reach the caller as onRenderFail.
        if ("gdt".equalsIgnoreCase(this.source) && this.gdtAdData != null) {
            drawView = buildGdtView(this.gdtAdData);
            interactionListener.onRenderSuccess(drawView, 0, 0);
            return;
        }
        // tt express ads render themselves. Listeners are attached first and render() is called
        // last, so the platform's result and measured size reach the caller through
        // onRenderSuccess or onRenderFail.
        if ("tt".equalsIgnoreCase(this.source) && this.ttExpressAd != null) {
            this.ttExpressAd.setCanInterruptVideoPlay(true);
            this.ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(view, type);
                    }
                    AdReporter.reportClick(adInfo);
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(view, type);
                    }
                    AdReporter.reportShow(adInfo);
                    AdReporter.reportImpression(adInfo);
                    BannerPreloader.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (interactionListener != null) {
                        interactionListener.onRenderFail(view, msg, code);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    if (interactionListener != null) {
                        interactionListener.onRenderSuccess(view, width, height);
                    }
                }
            });
            this.ttExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {
                    if (videoListener != null) {
                        videoListener.onVideoLoad();
                    }
                }

                // Reported as for draw feeds, under code 60009 with "what:extra"; adInfo must be
                // non-null.
                @Override
                public void onVideoError(int what, int extra) {
                    if (videoListener != null) {
                        videoListener.onVideoError(what, extra);
                    }
                    AdReporter.reportError(adInfo.unitId, "tt", 60009, what + ":" + extra);
                }

                @Override
                public void onVideoAdStartPlay() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onVideoAdPaused() {
                    AdReporter.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                }

                @Override
                public void onVideoAdContinuePlay() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                }

                @Override
                public void onProgressUpdate(long curr, long duration) {
                    if (videoListener != null) {
                        videoListener.onProgressUpdate(curr, duration);
                    }
                }

                @Override
                public void onVideoAdComplete() {
                    AdReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onClickRetry() {

                }
            });
            // Download reporting again applies only to interaction type 4, once each for start and
            // finish.
            if (this.ttExpressAd.getInteractionType() == 4) {
                this.ttExpressAd.setDownloadListener(new TTAppDownloadListener() {

                    private boolean activeReported;
                    private boolean finishedReported;

                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!activeReported) {
                            AdReporter.reportDownloadStart(adInfo);
                            activeReported = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        if (!finishedReported) {
                            AdReporter.reportDownloadFinish(adInfo);
                            if (adInfo != null) {
                                DownloadReporter.reportDownloadFinished(adInfo.downloadReportData, adInfo);
                            }
                            finishedReported = true;
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
            }
            this.ttExpressAd.render();
            return;
        }
        // ks reports success before registering its callbacks. It passes a view created for the
        // current activity, the screen width in dp and the height from UIUtils, and it checks the
        // method parameter, from which the field was set above.
        if ("ks".equalsIgnoreCase(this.source) && this.ksDrawAd != null) {
            if (listener != null) {
                float screenWidth = UIUtils.getScreenWidthDp(UnionActivityUtils.getInstance().getCurrentActivity());
                float height = UIUtils.getHeight(UnionActivityUtils.getInstance().getCurrentActivity());
                listener.onRenderSuccess(this.ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity()), screenWidth, height);
            }
            // Show and click handling mirrors the other sources, passing a null view and type 0 to
            // the caller.
            this.ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(null, 0);
                    }
                    AdReporter.reportClick(adInfo);
                }

                @Override
                public void onAdShow() {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(null, 0);
                    }
                    AdReporter.reportShow(adInfo);
                    AdReporter.reportImpression(adInfo);
                    BannerPreloader.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onVideoPlayStart() {
                    playStartTime = System.currentTimeMillis();

                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                    BLogger.d("UAD_LOG", "onVideoPlayStart");
                    // Scene-1 countdown on first play, as in the tt compact layout, writing to
                    // ksViewHolder's time label; anything thrown there is swallowed by the try
                    // block.
                    if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                        if (sharedCountDownTimer != null) {
                            sharedCountDownTimer.cancel();
                            sharedCountDownTimer = null;
                        }
                        countdownMillis = (long) adInfo.videoDuration;
                        sharedCountDownTimer = new CountDownTimer(countdownMillis, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    countdownMillis = countdownMillis - 1000;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        sharedCountDownTimer.start();
                    }
                }

                @Override
                public void onVideoPlayPause() {
                    BLogger.d("UAD_LOG", "onVideoPlayPause");
                    AdReporter.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                    // Pause only cancels the timer and leaves it referenced; countdownMillis keeps
                    // the time left for the resume callback.
                    if (sharedCountDownTimer != null) {
                        sharedCountDownTimer.cancel();
                    }
                }

                @Override
                public void onVideoPlayResume() {
                    playStartTime = System.currentTimeMillis();
                    BLogger.d("UAD_LOG", "onVideoPlayResume");
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                    // Resume restarts the countdown from what is left rather than from the full
                    // duration. A 15000 ms countdown paused after its first five ticks has
                    // countdownMillis 10000, so the new timer runs for 10 s.
                    if (scene == 1 && adInfo != null && countdownMillis > 0) {
                        if (sharedCountDownTimer != null) {
                            sharedCountDownTimer.cancel();
                            sharedCountDownTimer = null;
                        }
                        sharedCountDownTimer = new CountDownTimer(countdownMillis, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    countdownMillis = countdownMillis - 1000;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        sharedCountDownTimer.start();
                    }
                }

                // The ks error callback carries no details, so 403 is passed as both values and
                // reported as "403:403" under code 60009.
                @Override
                public void onVideoPlayError() {
                    if (videoListener != null) {
                        videoListener.onVideoError(403, 403);
                    }
                    AdReporter.reportError(adInfo.unitId, "ks", 60009, "403:403");
                }

                @Override
                public void onVideoPlayEnd() {
                    AdReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }
            });
        }
    }

    /**
     * Read whenever a video callback fires, so it can be set before or after
     * setInteractionListener; release() clears it.
     */
    @Override
    public void setVideoListener(UnionDrawVideoAd.VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Returns the source stored in adInfo, not the wrapper's own tag that getSource() returns;
     * null without AdInfo.
     */
    @Override
    public String source() {
        if (adInfo != null) {
            return adInfo.source;
        }
        return null;
    }


    /**
     * Builds and binds the gdt view: it inflates the layout, fills it by scene, binds clickable
     * and creative views, binds the media view for pattern type 2 and installs the event listener.
     * Exceptions while filling and binding are swallowed, so a partly filled view can still be
     * returned; null comes back only for null data.
     */
    private View buildGdtView(final NativeUnifiedADData ad) {
        if (ad == null) {
            return null;
        }
        final Context context = AdUnionTool.getAdTool().getContext();
        final View convertView = LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_draw_video, null);
        // Kept in the field because the media and event callbacks read gdtViewHolder when they
        // fire.
        gdtViewHolder = new GDTDrawVideoAdViewHolder(convertView);
        try {
            // Scene 3 hides the info bar until exposure and scene 1 shows it; scene 2 keeps the
            // visibility from the layout file, and scene 0 hides it again below.
            if (scene == 3) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
            }
            if (scene == 1) {
                gdtViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                if (this.adInfo != null && this.adInfo.videoDuration > 0) {
                    gdtViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                } else {
                    gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                }
                gdtViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
            } else {
                gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                gdtViewHolder.tv_ad_desc.setText(ad.getTitle());
            }
            List<View> clickableViews = new ArrayList<>();
            List<View> creativeViews = new ArrayList<>();
            // Scene 0 uses the detail card instead of the info bar. It shows the app name, the
            // title as description and a download or landing label, registers the icon as a
            // creative view and the action text as clickable.
            if (scene == 0) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
                gdtViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                String adAppName = "";
                // The app name comes from the ad's app info when present, falls back to
                // adInfo.appName when that is empty, and stays "" when both are missing.
                if (ad.getAppMiitInfo() != null) {
                    adAppName = ad.getAppMiitInfo().getAppName();
                }
                if (TextUtils.isEmpty(adAppName) && this.adInfo != null) {
                    adAppName = this.adInfo.appName;
                }
                gdtViewHolder.tv_app_name.setText(adAppName);
                gdtViewHolder.tv_app_desc.setText(ad.getTitle());
                gdtViewHolder.tv_video_ad_action.setText(ad.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                creativeViews.add(gdtViewHolder.iv_app_icon);
                clickableViews.add(gdtViewHolder.tv_video_ad_action);
                Glide.with(context).load(ad.getIconUrl()).into(gdtViewHolder.iv_app_icon);
                // Close simply hides the card; unlike the tt full layout, there is no slide
                // animation.
                gdtViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gdtViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                    }
                });
            } else {
                // Other scenes use the title bar. The ad's icon URL is copied into adInfo, which
                // must be non-null here, and adInfo is later handed to the download dialog.
                gdtViewHolder.ad_title.setText(ad.getTitle());
                gdtViewHolder.ad_action.setText(ad.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                this.adInfo.iconUrl = ad.getIconUrl();
                // Non-app ads register the title as a creative view. For app ads the title opens
                // the confirmation dialog, and confirming performs a click on layoutAction, which
                // is registered as clickable below.
                if (!ad.isAppAd()) {
                    creativeViews.add(gdtViewHolder.layoutTitle);
                } else {
                    gdtViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context,
                                    new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                        @Override
                                        public void onDownload() {
                                            gdtViewHolder.layoutAction.performClick();
                                            if (customItemClickListener != null) {
                                                customItemClickListener.onDownload();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            if (customItemClickListener != null) {
                                                customItemClickListener.onCancel();
                                            }
                                        }
                                    }, adInfo);
                            // Here onTitleClick receives the ad pattern type, where the tt path
                            // passes the interaction type.
                            if (customItemClickListener != null) {
                                customItemClickListener.onTitleClick(ad.getAdPatternType());
                            }
                            // Shown only while a current activity exists and is neither destroyed
                            // nor finishing.
                            if (UnionActivityUtils.getInstance().getCurrentActivity() == null
                                    || UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed()
                                    || UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                return;
                            }
                            dialog.show();
                        }
                    });
                }
                clickableViews.add(gdtViewHolder.layoutAction);
            }
            // Binding happens inside the try, so an exception here leaves the views unbound but
            // still returned.
            ad.bindAdToView(context, gdtViewHolder.layout_container_ad, null, clickableViews, creativeViews);
        } catch (Exception e) {
        }

        // Only pattern type 2 gets a media view and video callbacks; for other types no video
        // events or countdown occur.
        if (ad.getAdPatternType() == 2) {
            // Autoplay policy 1, sound on in the feed, muted on the detail page, and no platform
            // progress bar.
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(1)//自动播放策略
                    .setAutoPlayMuted(false)
                    .setDetailPageMuted(true)
                    .setNeedProgressBar(false);//进度条
            ad.bindMediaView(gdtViewHolder.video_layout, builder.build(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                }

                @Override
                public void onVideoLoading() {
                }

                @Override
                public void onVideoReady() {
                }

                // The duration passed here is not used; the countdown reads adInfo.videoDuration
                // instead.
                @Override
                public void onVideoLoaded(int videoDuration) {
                    if (videoListener != null) {
                        videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoStart() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                    // Scene-1 countdown, the same as for the other sources but writing to the gdt
                    // time label.
                    if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                        if (sharedCountDownTimer != null) {
                            sharedCountDownTimer.cancel();
                            sharedCountDownTimer = null;
                        }
                        countdownMillis = (long) adInfo.videoDuration;
                        BLogger.d("UAD_LOG", "onVideoStart");
                        sharedCountDownTimer = new CountDownTimer(countdownMillis, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    countdownMillis = countdownMillis - 1000;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        sharedCountDownTimer.start();
                    }
                }

                @Override
                public void onVideoPause() {
                    // Play time since the last start or resume is reported, and the timer is
                    // cancelled with countdownMillis kept for resume.
                    AdReporter.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                    BLogger.d("UAD_LOG", "onVideoPause");
                    if (sharedCountDownTimer != null) {
                        sharedCountDownTimer.cancel();
                    }
                }

                // Unlike ks, there is no scene check. countdownMillis is set only by the scene-1
                // start branch, so in other scenes it stays 0 and no timer is created, and a
                // countdown that has run down to 0 or below is not restarted.
                @Override
                public void onVideoResume() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                    BLogger.d("UAD_LOG", "onVideoResume");
                    if (sharedCountDownTimer != null) {
                        sharedCountDownTimer.cancel();
                        sharedCountDownTimer = null;
                    }
                    if (countdownMillis > 0) {
                        sharedCountDownTimer = new CountDownTimer(countdownMillis, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    countdownMillis = countdownMillis - 1000;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        sharedCountDownTimer.start();
                    }
                }

                @Override
                public void onVideoStop() {

                }

                @Override
                public void onVideoCompleted() {
                    AdReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                    // onFinish is empty, so completion is where the label is forced to 0s.
                    if (gdtViewHolder.ad_video_time != null) {
                        gdtViewHolder.ad_video_time.setText("0s");
                    }
                }

                // The error code is passed as both values, and the report joins code and message
                // with a colon under code 60009.
                @Override
                public void onVideoError(AdError adError) {
                    if (videoListener != null) {
                        videoListener.onVideoError(adError.getErrorCode(), adError.getErrorCode());
                    }
                    AdReporter.reportError(adInfo.unitId, "gdt", 60009, adError.getErrorCode() + ":" + adError.getErrorMsg());
                }

                @Override
                public void onVideoClicked() {

                }
            });
        }
        ad.setNativeAdEventListener(new NativeADEventListener() {

            @Override
            public void onADExposed() {
                // Exposure is handled like a tt show: notify the caller, report show and
                // impression, preload the next draw ad, and in scene 3 reveal the info bar 3.5 s
                // later with a 400 ms slide up from one bar height below.
                if (interactionListener != null) {
                    interactionListener.onAdShow(null, 0);
                }
                AdReporter.reportShow(adInfo);
                AdReporter.reportImpression(adInfo);
                BannerPreloader.getInstance().preloadDrawAdWf(adSlot);
                final RelativeLayout target = gdtViewHolder != null ? gdtViewHolder.adInfoContainer : null;
                if (target != null) {
                    try {
                        if (scene == 3) {
                            target.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (target != null) {
                                        TranslateAnimation showTransY = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                                                Animation.RELATIVE_TO_SELF, 0,
                                                Animation.RELATIVE_TO_SELF, 1,
                                                Animation.RELATIVE_TO_SELF, 0);
                                        showTransY.setDuration(400);
                                        target.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                target.setVisibility(View.VISIBLE);
                                                target.startAnimation(showTransY);
                                            }
                                        }, 500);
                                    }
                                }
                            }, 3000);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onADClicked() {
                if (interactionListener != null) {
                    interactionListener.onAdClick(null, 0);
                }
                AdReporter.reportClick(adInfo);
            }

            // Platform errors are passed on as render failures with a null view, even though
            // success was already reported when the view was built.
            @Override
            public void onADError(AdError error) {
                if (interactionListener != null) {
                    interactionListener.onRenderFail(null, error.getErrorMsg(), error.getErrorCode());
                }
            }

            // Keeps the action labels in step with the ad's app status; label updates that throw
            // are ignored.
            @Override
            public void onADStatusChanged() {
                try {
                    // Non-app ads only reset the title-bar label to the landing text and stop.
                    if (!ad.isAppAd()) {
                        gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                        return;
                    }
                    // Status 4 shows a fixed prefix with ad.getProgress() and a percent sign, so a
                    // progress of 37 ends in "37%". 8, 1 and 16 each set a fixed label, 0 and 32
                    // share the download resource, and any other status falls back to the landing
                    // resource. Both labels always get the same text.
                    switch (ad.getAppStatus()) {
                        case 4: {
                            gdtViewHolder.ad_action.setText("下载" + ad.getProgress() + "%");
                            gdtViewHolder.tv_video_ad_action.setText("下载" + ad.getProgress() + "%");
                            break;
                        }
                        case 8: {
                            gdtViewHolder.ad_action.setText("安装");
                            gdtViewHolder.tv_video_ad_action.setText("安装");
                            break;
                        }
                        case 1: {
                            gdtViewHolder.ad_action.setText(R.string.draw_ad_action_open);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.draw_ad_action_open);
                            break;
                        }
                        case 16: {
                            gdtViewHolder.ad_action.setText("下载失败，重新下载");
                            gdtViewHolder.tv_video_ad_action.setText("下载失败，重新下载");
                            break;
                        }
                        case 0:
                        case 32: {
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);
                            break;
                        }
                        default: {
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_landing);
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        // Returned even if filling or binding threw earlier.
        return convertView;
    }
}
