/*
 * Gives native game code static entry points that open a social page, a store search, a text share
 * sheet or a login dialog from the Android side. Each static button method goes through the lazily
 * created singleton, whose instance methods do nothing until init has stored an Activity and again
 * after release clears it. Every action is posted to the activity's UI thread, where intents and
 * dialogs are started. Login results flow back to native code through nativeOnLogin, which is
 * queued onto the GL thread.
 */
package vn.obdenor.cocos2dx.libs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Cocos2dxButton {
    private final String FanPageID = "YOUR_FACEBOOK_PAGE_ID";
    /**
     * Concatenated as is after pub: in the store search URI that showMarket builds.
     */
    private final String GooglePlayPublisher = "Sample Games Studio";
    private final String ShareSubject = "Doraemon and the Half-Blood Dragon";
    private final String ShareBody = "Play with me : https://play.google.com/store/apps/details?id=com.example.game";
    /**
     * Set by init and cleared by release; every action checks it first and silently does nothing
     * while it is null.
     */
    private Activity mActivity = null;

    static private Cocos2dxButton instance = null;

    private Cocos2dxButton() {
        mActivity = null;
    }

    /**
     * Lazy creation with no synchronization; all the static button methods reach the instance
     * through here.
     */
    static public Cocos2dxButton getInstance() {
        if (instance == null)
            instance = new Cocos2dxButton();
        return instance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void release() {
        mActivity = null;
    }

    public void showFacebook() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    try {
                        // getApplicationInfo throws NameNotFoundException when the package is
                        // absent, so the catch block is the real fallback path rather than the
                        // null check below.
                        ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);

                        if (appInfo != null) {
                            String uri = "fb://page/" + FanPageID;
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            mActivity.startActivity(intent);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Web page opened in whatever app handles ACTION_VIEW for an https link
                        // when the social app is not installed.
                        String uri = "https://www.facebook.com/samplegames.fanpage";
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(uri));
                        mActivity.startActivity(intent);
                    }
                }
            });
        }
    }

    public void showMarket() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A market: URI is normally handled by the store app and lists every app by
                    // this publisher.
                    String uri = "market://search?q=pub:" + GooglePlayPublisher;
                    intent.setData(Uri.parse(uri));
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    public void shareContent() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, ShareSubject);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, ShareBody);
                    // The chooser makes the user pick a target every time instead of reusing a
                    // default app.
                    mActivity.startActivity(Intent.createChooser(sharingIntent, "Share"));
                }

            });
        }
    }

    public void showLogin() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Passing true as autoHide closes the login dialog as soon as sign-in is
                    // pressed, before the server has answered.
                    ShowDialog.showLoginDialog(mActivity, new ShowDialog.LoginListener() {

                        @Override
                        public void onLoginSuccess(final String username, final String password) {

                            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    // Result code 1 marks success and is the only case that
                                    // carries the credentials.
                                    nativeOnLogin(1, username, password);
                                }
                            });

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mActivity, "Login Successful",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onLoginFailure(final int errCode) {

                            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    // ShowDialog always reports -1 here, and both credentials are
                                    // null.
                                    nativeOnLogin(errCode, null, null);
                                }
                            });
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mActivity, "Login Failue",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }, true);
                }
            });
        }
    }

    /**
     * Static so native code can call it without holding an object; it has no effect unless init
     * has run.
     */
    public static void facebookButton() {
        Cocos2dxButton.getInstance().showFacebook();
    }

    public static void downloadButton() {
        Cocos2dxButton.getInstance().showMarket();
    }

    public static void shareButton() {
        Cocos2dxButton.getInstance().shareContent();
    }

    public static void loginButton() {
        Cocos2dxButton.getInstance().showLogin();
    }

    /**
     * Implemented in the native library and run on the GL thread through the queued events above.
     */
    public static native void nativeOnLogin(int result, String username, String password);

}
