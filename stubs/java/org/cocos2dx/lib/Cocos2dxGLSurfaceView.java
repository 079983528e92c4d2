/*
 * Stand-in for the cocos2d-x 2.x engine's GL view: getInstance() gives the view the activity last
 * made; with no GL thread here, queueEvent runs the event on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView instance;

    public Cocos2dxGLSurfaceView(Activity activity) {
        super(activity);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    /**
     * GLSurfaceView would hand the event to its GL thread, which exists only once a renderer is
     * set.
     */
    @Override
    public void queueEvent(Runnable event) {
        ((Activity) getContext()).runOnUiThread(event);
    }
}
