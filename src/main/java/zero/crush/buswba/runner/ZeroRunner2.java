/*
 * Android activity hosting a Cocos2d-x game: it loads the native library, then on creation
 * overlays an AdMob layout on the GL surface and sets up a button helper and the Facebook manager.
 * Each lifecycle callback is passed on to FacebookManager after the superclass runs.
 */
package zero.crush.buswba.runner;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import vn.obdenor.cocos2dx.libs.Cocos2dxAdmob;
import vn.obdenor.cocos2dx.libs.Cocos2dxButton;
import vn.obdenor.libs.facebook.FacebookManager;

public class ZeroRunner2 extends Cocos2dxActivity{
	
	static{
        // Runs when the class loads, before any instance exists, so the native game code is ready
        // before the engine starts.
        System.loadLibrary("game");
    }
	
    private static final String admobId = "YOUR_ADMOB_PUBLISHER_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate, which gives the GL view its FrameLayout parent.
		RelativeLayout adLayout = Cocos2dxAdmob.getInstance().initAdmob(this, admobId);
		((FrameLayout) Cocos2dxGLSurfaceView.getInstance().getParent()).
		addView(adLayout);
        Cocos2dxButton.getInstance().init(this);
        FacebookManager.initManager(this, savedInstanceState);
		
	}
	@Override
	 protected void onResume() {
		super.onResume();
        FacebookManager.onResume();
        
	}

	@Override
	 protected void onPause() {
		super.onPause();
        FacebookManager.onPause();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        FacebookManager.onActivityResult(requestCode, resultCode, data);
    }

	protected void onDestroy() {
		super.onDestroy();
        FacebookManager.onDestroy();
        // Teardown runs in reverse of setup: Facebook, then button, then ads.
        Cocos2dxButton.getInstance().release();
        Cocos2dxAdmob.getInstance().release();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        FacebookManager.onSaveInstanceState(outState);
	}
}
