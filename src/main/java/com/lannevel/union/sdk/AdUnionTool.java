/*
 * One eagerly created instance holds the application context. getContext returns null until init
 * has run, and every ad wrapper relies on init having run first.
 */
package com.lannevel.union.sdk;

import android.app.Application;
import android.content.Context;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * The union SDK's entry: the app starts it once with its Context before it wraps any ad.
 */
public final class AdUnionTool {
    private static final AdUnionTool adTool = new AdUnionTool();
    private Context context;

    private AdUnionTool() {
    }

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    /**
     * Keeps the application context, hands it to the adx SDK and starts tracking the activity in
     * front.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        AdTool.getAdTool().init(this.context);
        // The cast assumes the application context is an Application; any other kind makes init
        // throw ClassCastException.
        UnionActivityUtils.getInstance().init((Application) this.context);
    }

    public Context getContext() {
        return context;
    }
}
