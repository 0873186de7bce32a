/*
 * Two stateless readers of an activity's display metrics: the width comes back in dp, the height
 * in raw pixels.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class UIUtils {

    private UIUtils() {
    }

    /**
     * The screen width in dp: 1080 px at density 2.625 gives about 411.4.
     */
    public static float getScreenWidthDp(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    /**
     * The screen height in px.
     */
    public static int getHeight(Activity activity) {
        // At xhdpi, density 2, an 800 dp tall screen gives 1600.
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
