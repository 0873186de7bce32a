/*
 * Unlike the other holders, it has no constructor taking a view and does no findViewById lookups.
 */
package com.lannevel.union.sdk.ui;

import android.widget.TextView;

/**
 * The KS draw ad's countdown label. KS builds its own draw view, so nothing fills this holder.
 */
public class KSDrawVideoAdViewHolder {
    public TextView ad_video_time;
}
