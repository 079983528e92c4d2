/*
 * Drives the account dialogs opened by Cocos2dxButton.loginButton against a local GameServer,
 * reached through the JVM's HTTP proxy settings. Each test opens the login dialog, signs up
 * through the nested signup dialog, then polls the main looper with waitUntil until the
 * asynchronous answer has changed a dialog or shown a toast. Calls into native code are read back,
 * in order, as messages logged under the tag "game".
 */
package vn.obdenor.cocos2dx.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import example.gamesite.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import zero.crush.buswba.runner.R;
import zero.crush.buswba.runner.ZeroRunner2;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private GameServer server;

    @Before
    public void start() throws Exception {
        server = new GameServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port returned by start() becomes the HTTP proxy port, so the app's plain http
        // requests reach this server.
        System.setProperty("http.proxyPort", Integer.toString(server.start()));
        Robolectric.buildActivity(ZeroRunner2.class).setup();
    }

    @After
    public void stop() {
        server.stop();
        // System properties are JVM-wide, so they are cleared to keep later test classes from
        // routing through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Each try first runs the tasks queued on the paused main looper, where work posted back from
     * other threads waits, then checks the condition; 500 tries 10 ms apart give roughly five
     * seconds before the test fails.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog showLogin() {
        Cocos2dxButton.loginButton();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the signup dialog from the login dialog and presses OK with the name and password. */
    private static Dialog signUp(Dialog login, String name, String password) {
        // The signup dialog reuses the giftcode ids for its name field and for its OK and close
        // buttons.
        login.findViewById(R.id.login_button_signup).performClick();
        Dialog signup = ShadowDialog.getLatestDialog();
        type(signup, R.id.giftcode_code_text, name);
        type(signup, R.id.text_signup_password, password);
        signup.findViewById(R.id.giftcode_okbt).performClick();
        return signup;
    }

    private static List<String> nativeCalls() {
        List<String> messages = new ArrayList<String>();
        // ShadowLog holds only this test's entries, so the list starts empty in each test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void signUpFillsLoginFieldsAndClosesSignupDialog() throws Exception {
        Dialog login = showLogin();
        final Dialog signup = signUp(login, "alice", "secret");
        waitUntil(() -> !signup.isShowing());
        assertEquals("alice", text(login, R.id.text_login_name));
        assertEquals("secret", text(login, R.id.text_login_password));
    }

    @Test
    public void takenNameGivesSignupFailureAndCloseClosesSignupDialog() throws Exception {
        Dialog login = showLogin();
        final Dialog first = signUp(login, "alice", "secret");
        waitUntil(() -> !first.isShowing());
        Dialog second = signUp(login, "alice", "other");
        // The toast text is matched exactly as the app shows it, and the failed signup leaves its
        // dialog showing until close is pressed.
        waitUntil(() -> "Signup Failue".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(second.isShowing());
        second.findViewById(R.id.giftcode_closebt).performClick();
        assertFalse(second.isShowing());
    }

    @Test
    public void signInGivesNativeLoginWithNameAndPassword() throws Exception {
        Dialog login = showLogin();
        final Dialog signup = signUp(login, "alice", "secret");
        waitUntil(() -> !signup.isShowing());
        login.findViewById(R.id.login_button_signin).performClick();
        // The login dialog closes as soon as sign-in is pressed, before the server has answered.
        assertFalse(login.isShowing());
        waitUntil(() -> "Login Successful".equals(ShadowToast.getTextOfLatestToast()));
        // A successful login reaches native code as code 1 with the name and password; a failed
        // one gives -1 and two nulls.
        assertEquals("[nativeOnLogin(1, alice, secret)]", nativeCalls().toString());
    }

    @Test
    public void wrongPasswordGivesLoginFailureAndCloseClosesLoginDialog() throws Exception {
        Dialog login = showLogin();
        final Dialog signup = signUp(login, "alice", "secret");
        waitUntil(() -> !signup.isShowing());
        type(login, R.id.text_login_password, "wrong");
        login.findViewById(R.id.login_button_signin).performClick();
        waitUntil(() -> "Login Failue".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[nativeOnLogin(-1, null, null)]", nativeCalls().toString());

        // After a failed login a new login dialog can still be opened and closed.
        Dialog again = showLogin();
        again.findViewById(R.id.login_button_close).performClick();
        assertFalse(again.isShowing());
    }
}
