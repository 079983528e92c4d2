/*
 * Builds the login and signup dialogs from layout resources and sends the entered credentials as
 * query parameters of a GET request to a gateway, on a new thread for each request. Each request
 * shows a blocking progress dialog, parses one line of JSON from the reply and treats status 1 as
 * success. Any other status or any exception is reported as code -1 through the listener, or as a
 * toast when no listener was given. Listener callbacks therefore run on the worker thread, and
 * callers must move UI work to the UI thread themselves.
 */
package vn.obdenor.cocos2dx.libs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import zero.crush.buswba.runner.R;

public class ShowDialog {

    /**
     * Links the signup dialog opened from a login dialog to the success callback that closes it.
     * It is cleared after cancel, and a second signup dialog opened before then replaces the
     * reference.
     */
    static Dialog signupDialog;

    public static void showLoginDialog(final Activity activity, final LoginListener listener, final boolean autoHide) {
        final Dialog loginDialog = new Dialog(activity);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.setContentView(R.layout.login_dialog);
        final Button signup = loginDialog.findViewById(R.id.login_button_signup);
        final Button signin = loginDialog.findViewById(R.id.login_button_signin);
        final Button close = loginDialog.findViewById(R.id.login_button_close);
        final TextView name = loginDialog.findViewById(R.id.text_login_name);
        final TextView password = loginDialog.findViewById(R.id.text_login_password);

        signup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // autoHide is false here, so the signup dialog stays open after a failure. On
                // success it is closed through signupDialog, which has already been assigned
                // because the callback fires only after the network reply.
                signupDialog = showSignupDialog(activity, new SignupListner() {

                    @Override
                    public void onSignupSuccess(final String user, final String pass) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Copies the new account into the login fields, so the user only
                                // has to press sign in.
                                name.setText(user);
                                password.setText(pass);
                                if (signupDialog != null) {
                                    signupDialog.cancel();
                                    signupDialog = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onSignupFailure(int errCode) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Signup Failue",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }, false);
            }
        });

        signin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // login returns as soon as its thread has started, so with autoHide the dialog
                // closes before the result arrives.
                login(activity, name.getText().toString(), password.getText().toString(), listener);
                if (autoHide) {
                    loginDialog.cancel();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing never calls the listener, so the caller gets no result at all in this
                // case.
                loginDialog.cancel();
            }
        });

        loginDialog.show();

    }

    /**
     * Returns the dialog so the caller can close it later from a callback.
     */
    public static Dialog showSignupDialog(final Activity activity, final SignupListner listener, final boolean autoHide) {
        final Dialog signupDialog = new Dialog(activity);

        signupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        signupDialog.setContentView(R.layout.signup_dialog);
        final Button signupBt = signupDialog.findViewById(R.id.giftcode_okbt);
        final Button closeBt = signupDialog.findViewById(R.id.giftcode_closebt);
        final TextView name = signupDialog.findViewById(R.id.giftcode_code_text);
        final TextView password = signupDialog.findViewById(R.id.text_signup_password);

        signupBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                signup(activity, name.getText().toString(), password.getText().toString(), listener);
                if (autoHide) {
                    signupDialog.cancel();
                }
            }
        });

        closeBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                signupDialog.cancel();

            }
        });

        signupDialog.show();
        return signupDialog;
    }

    private static void login(final Activity activity, final String username, final String password, final LoginListener listener) {
        // Indeterminate progress dialog shown on the calling UI thread; both the success path and
        // the error path dismiss it from the worker thread.
        final ProgressDialog loadingDialog = ProgressDialog.show(activity, "Logging",
                "Please wait...", true);
        Thread loginThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // URLEncoder turns spaces into + and escapes reserved characters, so a name
                    // such as a b&c is sent as a+b%26c and cannot add extra parameters.
                    URL url = new URL("http://gamesite.example/api/gateway.php?api=SUser.login&username="
                            + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // Only the first line of the body is parsed. A reply split across lines, an
                    // empty body where readLine returns null, or a missing status key throws and
                    // ends in the catch block as a failure.
                    JSONObject json = new JSONObject(rd.readLine());
                    rd.close();
                    connection.disconnect();
                    // Status 1 is the only success value; 0, 2 or any other number is reported as
                    // failure code -1.
                    if (json.getInt("status") == 1) {
                        if (listener != null)
                            listener.onLoginSuccess(username, password);
                        else
                            Toast.makeText(activity, "Login Successful",
                                    Toast.LENGTH_SHORT).show();

                    } else {
                        if (listener != null) {
                            listener.onLoginFailure(-1);
                        } else {
                            Toast.makeText(activity, "Login Failure",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    loadingDialog.dismiss();
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    if (listener != null) {
                        listener.onLoginFailure(-1);
                    } else {
                        Toast.makeText(activity, "Login Failure",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        loginThread.start();
    }

    private static void signup(final Activity activity, final String username, final String password, final SignupListner listener) {
        final ProgressDialog loadingDialog = ProgressDialog.show(activity, "Loading",
                "Please wait....", true);
        Thread signupThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Same request format as login, aimed at the register action.
                    URL url = new URL("http://gamesite.example/api/gateway.php?api=SUser.register&username="
                            + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    JSONObject json = new JSONObject(rd.readLine());
                    rd.close();
                    connection.disconnect();
                    // Same status rule as login: only 1 counts as success, and every other outcome
                    // becomes -1.
                    if (json.getInt("status") == 1) {
                        if (listener != null)
                            listener.onSignupSuccess(username, password);
                        else
                            Toast.makeText(activity, "Signup successful",
                                    Toast.LENGTH_SHORT).show();
                    } else {
                        if (listener != null) {
                            listener.onSignupFailure(-1);
                        } else {
                            Toast.makeText(activity, "Sign Failure",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    if (listener != null) {
                        listener.onSignupFailure(-1);
                    } else {
                        Toast.makeText(activity, "Sign Failure",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        signupThread.start();
    }

    /**
     * Both methods are called from login's worker thread, never from the UI thread.
     */
    public interface LoginListener {
        void onLoginSuccess(String username, String password);

        void onLoginFailure(int errCode);
    }

    /**
     * Called from signup's worker thread; a success passes back the credentials exactly as they
     * were entered, before encoding.
     */
    public interface SignupListner {
        void onSignupSuccess(String username, String password);

        void onSignupFailure(int errCode);
    }

}
