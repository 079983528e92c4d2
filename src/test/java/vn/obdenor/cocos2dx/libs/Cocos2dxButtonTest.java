/*
 * Checks the intents started by Cocos2dxButton's static handlers while a ZeroRunner2 activity is
 * running: the fan page, the publisher's market search and the share chooser. The fan page handler
 * depends on whether the package com.facebook.katana is installed, which the test controls through
 * Robolectric's package manager.
 */
package vn.obdenor.cocos2dx.libs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zero.crush.buswba.runner.ZeroRunner2;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxButtonTest {
    private ZeroRunner2 activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(ZeroRunner2.class).setup().get();
    }

    /**
     * Removes and returns the oldest intent the activity has started, or null when none is left,
     * so each call must match one handler call in order.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fanPageButtonOpensWebPageWithoutFacebookAppAndAppPageWithIt() {
        Cocos2dxButton.facebookButton();
        assertEquals("https://www.facebook.com/samplegames.fanpage", nextStarted().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        // Registering the package is enough for the handler to treat the Facebook app as installed
        // on the second call.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        Cocos2dxButton.facebookButton();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("fb://page/YOUR_FACEBOOK_PAGE_ID", intent.getDataString());
    }

    @Test
    public void moreGamesButtonSearchesThePublisherOnTheMarket() {
        Cocos2dxButton.downloadButton();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The expected Uri keeps the spaces of the publisher name unencoded.
        assertEquals("market://search?q=pub:Sample Games Studio", intent.getData().toString());
    }

    @Test
    public void shareButtonOpensShareChooserOverPlainText() {
        Cocos2dxButton.shareButton();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT and its title in
        // EXTRA_TITLE.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Doraemon and the Half-Blood Dragon", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play with me : https://play.google.com/store/apps/details?id=com.example.game",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
