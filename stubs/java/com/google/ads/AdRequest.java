/*
 * Stand-in for the AdMob SDK's ad request (ad service, not rebuilt here): it asks for no targeting.
 */
package com.google.ads;

/**
 * Empty, unlike the SDK's request, which holds targeting options.
 */
public class AdRequest {
}
