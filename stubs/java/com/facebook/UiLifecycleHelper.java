/*
 * Stand-in for the Facebook SDK 3.x activity lifecycle helper (sign-in service, not rebuilt here):
 * it keeps the active session across the activity's lifecycle, saving and restoring it through the
 * Bundle, and hands a share dialog's result (request code 0xfacf) to the dialog callback: an error,
 * or else the completion, with or without a completion gesture.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private static final int DIALOG_REQUEST_CODE = 0xfacf;
    private final Session.StatusCallback callback;

    /**
     * The activity is ignored here, unlike the SDK, which keeps it.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session session = Session.restoreSession(savedInstanceState);
            Session.setActiveSession(session != null ? session : new Session());
        }
    }

    public void onResume() {
        Session.getActiveSession().addCallback(callback);
    }

    public void onPause() {
        Session.getActiveSession().removeCallback(callback);
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        Session.saveSession(Session.getActiveSession(), outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
        // Other request codes are dropped here; the SDK's helper also passes results to the active
        // session's onActivityResult.
        if (requestCode != DIALOG_REQUEST_CODE) {
            return;
        }
        Bundle result = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        if (result.containsKey(FacebookDialog.ERROR_KEY)) {
            dialogCallback.onError(new FacebookDialog.PendingCall(), new Exception(result.getString(FacebookDialog.ERROR_KEY)), result);
        } else {
            dialogCallback.onComplete(new FacebookDialog.PendingCall(), result);
        }
    }
}
