/*
 * Stand-in for the cocos2d-x 2.x engine's Java activity, which is not part of this project: the
 * activity's content is a FrameLayout holding the engine's GL view. No renderer is set up here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        // The engine also adds an edit-text field here, but this stub does not.
        frameLayout.addView(new Cocos2dxGLSurfaceView(this));
        setContentView(frameLayout);
    }
}
