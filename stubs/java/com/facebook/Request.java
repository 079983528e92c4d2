/*
 * Stand-in for the Facebook SDK 3.x Graph request (sign-in service, not rebuilt here): answered on
 * the UI thread from the session's state. "me" gives the user's id; an Open Graph post needs an
 * open session holding publish_actions.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;

public class Request {
    private final Session session;
    private final String graphPath;
    private final OpenGraphAction action;
    private final Callback callback;

    private Request(Session session, String graphPath, OpenGraphAction action, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.action = action;
        this.callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, callback);
    }

    public static Request newPostOpenGraphActionRequest(Session session, OpenGraphAction action, Callback callback) {
        return new Request(session, null, action, callback);
    }

    /**
     * Each request runs on its own here; the SDK sends them together as one batch.
     */
    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            request.executeAsync();
        }
    }

    /**
     * Answers on the main thread from the session's state, with no network call, unlike the SDK,
     * which sends the request to the Graph API.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    private Response answer() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("The session is not open"));
        }
        if (action != null) {
            if (!session.getPermissions().contains("publish_actions")) {
                return new Response(null, new FacebookRequestError("Requires extended permission: publish_actions"));
            }
            return new Response(action, null);
        }
        if (!"me".equals(graphPath)) {
            return new Response(null, new FacebookRequestError("Unknown path: " + graphPath));
        }
        GraphObject user = new GraphObject();
        user.setProperty("id", session.getUserId());
        return new Response(user, null);
    }

    public interface Callback {
        void onCompleted(Response response);
    }
}
