/*
 * Stand-in for the Facebook SDK 3.x audience of published actions (sign-in service, not rebuilt here).
 */
package com.facebook;

/**
 * Only FRIENDS here; the SDK also has NONE, ONLY_ME and EVERYONE.
 */
public enum SessionDefaultAudience {
    FRIENDS
}
