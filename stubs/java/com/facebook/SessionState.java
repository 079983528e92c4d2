/*
 * Stand-in for the Facebook SDK 3.x session states (sign-in service, not rebuilt here).
 */
package com.facebook;

/**
 * Lacks the SDK's CREATED_TOKEN_LOADED, OPENING and CLOSED states.
 */
public enum SessionState {
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED
}
