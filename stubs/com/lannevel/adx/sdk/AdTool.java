package com.lannevel.adx.sdk;

import android.content.Context;

/**
 * Stand-in for the adx SDK's entry, which no registry here serves: keeps the context the union
 * SDK hands it.
 */
public final class AdTool {
    private static final AdTool adTool = new AdTool();
    private Context context;

    private AdTool() {
    }

    public static AdTool getAdTool() {
        return adTool;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
