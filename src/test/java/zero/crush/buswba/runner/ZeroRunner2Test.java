/*
 * Checks that starting ZeroRunner2 puts a visible banner beside the engine's GL view, and that
 * destroying the activity hides it and stops the fan page button from starting anything.
 */
package zero.crush.buswba.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.obdenor.cocos2dx.libs.Cocos2dxButton;

@RunWith(RobolectricTestRunner.class)
public class ZeroRunner2Test {

    @Test
    public void startShowsBannerInEngineFrameAndDestroyReleasesIt() {
        ActivityController<ZeroRunner2> controller = Robolectric.buildActivity(ZeroRunner2.class).setup();
        FrameLayout frame = (FrameLayout) Cocos2dxGLSurfaceView.getInstance().getParent();
        // The banner layout is expected as the frame's second child, after the GL view, with the
        // AdView as its first child.
        AdView banner = (AdView) ((RelativeLayout) frame.getChildAt(1)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());

        controller.pause().saveInstanceState(new Bundle()).stop().destroy();
        assertEquals(View.GONE, banner.getVisibility());
        Cocos2dxButton.facebookButton();
        // After destroy no intent is queued, so the button does nothing once the activity is gone.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
