/*
 * Tests FacebookManager's login, publishing, fan page and share dialog flows inside a ZeroRunner2
 * activity. Each test calls FacebookManager methods, some only through reflection, then answers
 * each activity the flow starts for a result, as the Facebook app would. The native side is seen
 * as messages logged under the tag "game", and the "Facebook Manager" log shows the user id from
 * the Graph "me" request.
 */
package vn.obdenor.libs.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.widget.FacebookDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import zero.crush.buswba.runner.ZeroRunner2;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
    private ActivityController<ZeroRunner2> controller;
    private ZeroRunner2 activity;

    @Before
    public void start() {
        // The active session is static; clearing it makes UiLifecycleHelper.onCreate create a
        // fresh one, so no login carries over from an earlier test.
        Session.setActiveSession(null);
        launch(null);
    }

    private void launch(Bundle savedInstanceState) {
        controller = Robolectric.buildActivity(ZeroRunner2.class);
        if (savedInstanceState == null) {
            controller.setup();
        } else {
            // The Bundle reaches onCreate, where a saved session can be restored from it.
            controller.setup(savedInstanceState);
        }
        activity = controller.get();
    }

    /** Calls a FacebookManager method by name, as the game does through JNI. */
    private static void game(String name, Object... args) throws Exception {
        // Picks the first declared method with this name and argument count, whatever its
        // parameter types or access, and invokes it as static; boxed arguments such as true are
        // unboxed by reflection, and no match throws NoSuchMethodException.
        for (Method method : FacebookManager.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(null, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static List<String> logs(String tag) {
        // Idles the main looper first so callbacks posted there, such as Graph request answers,
        // have run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> nativeCalls() {
        return logs("game");
    }

    /** Answers the request the app started for a result, as the Facebook app would. */
    private int answer(int resultCode, Intent data) {
        // Takes the oldest pending start-for-result request; with none pending this is null and
        // the next line throws.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        // The request code tells the test which flow asked: 10003 for the publish permission after
        // login, 10002 for a score, 10001 for an achievement.
        return request.requestCode;
    }

    private void login() throws Exception {
        game("loginFacebook", false);
        answer(Activity.RESULT_OK, new Intent().putExtra(Session.USER_ID_EXTRA, "4242"));
    }

    @Test
    public void loginLogsUserIdAndAsksPublishPermissionWithItsCode() throws Exception {
        game("loginFacebook", true);
        answer(Activity.RESULT_OK, new Intent().putExtra(Session.USER_ID_EXTRA, "4242"));
        assertTrue(logs("Facebook Manager").contains("userID = 4242"));
        // With publish permission asked, the first answer opens the session and a second request,
        // code 10003, asks for publishing; only after it does the native side get 0, once.
        assertEquals(10003, answer(Activity.RESULT_OK, new Intent()));
        assertEquals(Arrays.asList("nativeLoginCallback(0)"), nativeCalls());
    }

    @Test
    public void loginWithoutPublishPermissionOrWithSessionOpenGivesLoginSuccess() throws Exception {
        login();
        // The session is already open, so this second call reports success again without starting
        // a new request.
        game("loginFacebook", false);
        assertEquals(Arrays.asList("nativeLoginCallback(0)", "nativeLoginCallback(0)"), nativeCalls());
    }

    @Test
    public void cancelledLoginOrDeniedPublishPermissionGivesLoginError() throws Exception {
        game("loginFacebook", true);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("nativeLoginCallback(-1)"), nativeCalls());

        game("loginFacebook", true);
        answer(Activity.RESULT_OK, new Intent().putExtra(Session.USER_ID_EXTRA, "4242"));
        // Here the login succeeds but the publish permission is refused, which still gives -1.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("nativeLoginCallback(-1)", "nativeLoginCallback(-1)"), nativeCalls());
    }

    @Test
    public void savedSessionComesBackWithTheRecreatedActivity() throws Exception {
        login();
        Bundle saved = new Bundle();
        // Pause, save, stop and destroy run in that order, so the open session is written into
        // saved.
        controller.pause().saveInstanceState(saved).stop().destroy();
        // Clearing the active session makes the relaunched activity rebuild it from the Bundle,
        // with user id 4242 and its open state.
        Session.setActiveSession(null);
        launch(saved);

        game("loginFacebook", true);
        // The restored session is already open, so the first request is the publish permission
        // one.
        assertEquals(10003, answer(Activity.RESULT_OK, new Intent()));
        assertTrue(logs("Facebook Manager").contains("userID = 4242"));
    }

    @Test
    public void postScoreAsksPublishPermissionThenPosts() throws Exception {
        login();
        FacebookManager.postScore(1500, true);
        assertEquals(10002, answer(Activity.RESULT_OK, new Intent()));
        // 1003 is the score callback once the permission was granted and the post went through.
        assertEquals(Arrays.asList("nativeLoginCallback(0)", "nativeScoreCallback(1003)"), nativeCalls());
    }

    @Test
    public void postAchievementAsksPublishPermissionThenPosts() throws Exception {
        login();
        game("postAchievement", "https://game.example/achievements/first", true);
        assertEquals(10001, answer(Activity.RESULT_OK, new Intent()));
        assertEquals(Arrays.asList("nativeLoginCallback(0)", "nativeAchievementCallback(1001)"), nativeCalls());
    }

    @Test
    public void deniedPublishPermissionGives102() throws Exception {
        login();
        FacebookManager.postScore(1500, true);
        answer(Activity.RESULT_CANCELED, null);
        game("postAchievement", "https://game.example/achievements/first", true);
        answer(Activity.RESULT_CANCELED, null);
        // A refused publish permission gives 102 for both the score and the achievement.
        assertEquals(Arrays.asList("nativeLoginCallback(0)", "nativeScoreCallback(102)", "nativeAchievementCallback(102)"), nativeCalls());
    }

    @Test
    public void failedPostRequestGivesErrorCodes() throws Exception {
        login();
        // With false no permission is asked, so the post goes out without publish_actions and
        // fails, giving 1004 for the score and 1002 for the achievement.
        FacebookManager.postScore(1500, false);
        game("postAchievement", "https://game.example/achievements/first", false);
        assertEquals(Arrays.asList("nativeLoginCallback(0)", "nativeScoreCallback(1004)", "nativeAchievementCallback(1002)"), nativeCalls());
    }

    @Test
    public void fanpageOpensWebPageOrFacebookAppAndNothingAfterRelease() {
        FacebookManager.showFanpage("1234");
        assertEquals("https://www.facebook.com/1234", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        FacebookManager.showFanpage("1234");
        assertEquals("fb://page/1234", shadowOf(activity).getNextStartedActivity().getDataString());

        // After release the manager starts no activity, so no intent is queued.
        FacebookManager.release();
        FacebookManager.showFanpage("1234");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void shareDialogResult(String key, String value) {
        // 64207 is 0xfacf, the request code the lifecycle helper treats as a share dialog result;
        // the result is delivered without any prior start.
        shadowOf(activity).callOnActivityResult(64207, Activity.RESULT_OK, new Intent().putExtra(key, value));
    }

    @Test
    public void postedShareDialogGives801() {
        shareDialogResult(FacebookDialog.COMPLETION_GESTURE_KEY, "post");
        assertEquals(Arrays.asList("nativeShareDialogComplete(801)"), nativeCalls());
    }

    @Test
    public void cancelledOrFailedShareDialogGives802Or800() {
        shareDialogResult(FacebookDialog.COMPLETION_GESTURE_KEY, "cancel");
        shareDialogResult(FacebookDialog.ERROR_KEY, "Network error");
        // A cancelled result with no data yields an empty result Bundle, read as a completion
        // without a gesture, which gives 802 like an explicit cancel.
        shadowOf(activity).callOnActivityResult(64207, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("nativeShareDialogComplete(802)", "nativeShareDialogComplete(800)",
                "nativeShareDialogComplete(802)"), nativeCalls());
    }
}
