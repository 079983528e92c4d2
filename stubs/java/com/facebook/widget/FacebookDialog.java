/*
 * Stand-in for the Facebook SDK 3.x share dialog's result (sign-in service and the Facebook app, not
 * rebuilt here): the result's extras carry the completion gesture, or an error message.
 */
package com.facebook.widget;

import android.os.Bundle;

/**
 * PendingCall is empty in this stub, unlike the SDK's, which carries the call's id and request
 * code.
 */
public class FacebookDialog {
    public static final String COMPLETION_GESTURE_KEY = "completionGesture";
    public static final String ERROR_KEY = "error";

    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result.getString(COMPLETION_GESTURE_KEY);
    }

    public static class PendingCall {
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }
}
