/*
 * Builds a bottom-centred AdMob banner inside a new RelativeLayout that the caller adds to its own
 * view tree, and later destroys it. The single shared instance holds one AdView at a time, so
 * release destroys only the banner from the latest initAdmob call.
 */
package vn.obdenor.cocos2dx.libs;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Cocos2dxAdmob {
    private AdView adView = null;

    static private Cocos2dxAdmob instance = null;

    private Cocos2dxAdmob() {
    }

    static public Cocos2dxAdmob getInstance() {
        if (instance == null)
            instance = new Cocos2dxAdmob();
        return instance;
    }

    public RelativeLayout initAdmob(Activity activity, String publisherId) {
        RelativeLayout adLayout = new RelativeLayout(activity);
        adView = new AdView(activity, AdSize.BANNER, publisherId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adLayout.addView(adView, params);
        adView.loadAd(new AdRequest());
        return adLayout;
    }

    /**
     * Nulling the field makes a second release, or one made before any initAdmob, do nothing.
     */
    public void release() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
