/*
 * Stand-in for the Facebook SDK 3.x Open Graph action (sign-in service, not rebuilt here).
 */
package com.facebook.model;

/**
 * Also an interface in the SDK, not a class.
 */
public class OpenGraphAction extends GraphObject {
    private OpenGraphAction(String type) {
        setProperty("type", type);
    }

    public void setExplicitlyShared(boolean explicitlyShared) {
        setProperty("fb:explicitly_shared", explicitlyShared);
    }

    public static class Factory {
        public static OpenGraphAction createForPost(String type) {
            return new OpenGraphAction(type);
        }
    }
}
