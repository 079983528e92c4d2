/*
 * Stand-in for the AdMob SDK's banner view (ad service, not rebuilt here): a solid block of banner
 * size that shows once an ad is loaded and is gone once destroyed. It fetches no ads.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private final AdSize adSize;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
        setVisibility(INVISIBLE);
    }

    public void loadAd(AdRequest request) {
        // This stub paints a coloured block instead of fetching an ad as the SDK does.
        setBackgroundColor(Color.rgb(255, 193, 7));
        setVisibility(VISIBLE);
    }

    public void destroy() {
        setBackground(null);
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.widthDp * density), widthMeasureSpec),
                resolveSize((int) (adSize.heightDp * density), heightMeasureSpec));
    }
}
