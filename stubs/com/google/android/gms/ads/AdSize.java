/* Stand-in for Google Mobile Ads (an ad service, not served here): only what the plug-ins call. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

/** An anchored adaptive banner is as wide as asked and about a seventh of that tall, 50 to 90 dp. */
public class AdSize {
    private final int mWidthDp;
    private final int mHeightDp;

    public AdSize(int widthDp, int heightDp) {
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp, Math.max(50, Math.min(90, widthDp / 7)));
    }

    public int getWidth() {
        return mWidthDp;
    }

    public int getHeight() {
        return mHeightDp;
    }

    public int getWidthInPixels(Context context) {
        return toPixels(context, mWidthDp);
    }

    public int getHeightInPixels(Context context) {
        return toPixels(context, mHeightDp);
    }

    private static int toPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
