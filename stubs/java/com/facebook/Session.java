/*
 * Stand-in for the Facebook SDK 3.x session (sign-in service and the Facebook app, not rebuilt
 * here). Login and permission requests start an activity for a result with their request code; the
 * result of the pending request opens the session with the user's id (extra "user_id") or fails
 * it, and grants or leaves the asked permissions.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public static final String USER_ID_EXTRA = "user_id";
    private static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final String PERMISSIONS_EXTRA = "permissions";
    private static final int DEFAULT_REQUEST_CODE = 0xfb0;
    private static final String SAVED_SESSION_KEY = "com.facebook.Session";

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String userId;
    private final ArrayList<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private NewPermissionsRequest pendingRequest;

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * The SDK builds a new session on every call and gives null when login UI is off and no token
     * is cached; here an active session that has not failed is kept and always returned.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (activeSession == null || activeSession.state == SessionState.CLOSED_LOGIN_FAILED) {
            activeSession = new Session();
        }
        activeSession.addCallback(callback);
        if (allowLoginUI) {
            activeSession.startRequest(new NewPermissionsRequest(activity, new ArrayList<String>()));
        }
        return activeSession;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    String getUserId() {
        return userId;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    /**
     * No check here; the SDK throws UnsupportedOperationException when the session is not open or
     * already has a request pending.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        startRequest(request);
    }

    private void startRequest(NewPermissionsRequest request) {
        pendingRequest = request;
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra(PERMISSIONS_EXTRA, new ArrayList<String>(request.permissions));
        request.activity.startActivityForResult(intent, request.requestCode);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pendingRequest == null || pendingRequest.requestCode != requestCode) {
            return false;
        }
        NewPermissionsRequest request = pendingRequest;
        pendingRequest = null;
        boolean ok = resultCode == Activity.RESULT_OK;
        if (!isOpened()) {
            if (ok) {
                userId = data.getStringExtra(USER_ID_EXTRA);
                setState(SessionState.OPENED, null);
            } else {
                setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Login failed"));
            }
        } else if (ok) {
            for (String permission : request.permissions) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
            setState(SessionState.OPENED_TOKEN_UPDATED, null);
        }
        return true;
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }

    void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    static void saveSession(Session session, Bundle bundle) {
        Bundle saved = new Bundle();
        saved.putString("state", session.state.name());
        saved.putString(USER_ID_EXTRA, session.userId);
        saved.putStringArrayList(PERMISSIONS_EXTRA, session.permissions);
        bundle.putBundle(SAVED_SESSION_KEY, saved);
    }

    static Session restoreSession(Bundle bundle) {
        Bundle saved = bundle == null ? null : bundle.getBundle(SAVED_SESSION_KEY);
        if (saved == null) {
            return null;
        }
        Session session = new Session();
        session.state = SessionState.valueOf(saved.getString("state"));
        session.userId = saved.getString(USER_ID_EXTRA);
        session.permissions.addAll(saved.getStringArrayList(PERMISSIONS_EXTRA));
        return session;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;
        int requestCode = DEFAULT_REQUEST_CODE;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        /**
         * The audience is ignored here; the SDK stores it with the request.
         */
        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }
}
