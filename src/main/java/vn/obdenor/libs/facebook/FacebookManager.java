/*
 * Connects a Cocos2d-x game's native code to the Facebook Android SDK's Session API: logging in,
 * asking for publish permissions, posting Open Graph achievements and scores, and opening a
 * Facebook page. All state is static: initManager must run first to set the activity, the GL view
 * and the UiLifecycleHelper, and the host activity's lifecycle and onActivityResult calls must be
 * forwarded here. When a permission dialog is needed, the pending achievement or score is stored,
 * and onActivityResult routes the dialog's result back by request code to resume the post or
 * report login. Results reach native code through native callbacks, mostly queued onto the GL
 * thread.
 */
package vn.obdenor.libs.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.widget.FacebookDialog;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class FacebookManager {
	/**
	 * Always true, so every log guarded by it is printed.
	 */
	private static final boolean managerDebug = true;
	/**
	 * Values passed to nativeLoginCallback.
	 */
	private static final int LOGIN_SUCESS_CODE = 0;
	private static final int LOGIN_ERROR_CODE = -1;
	
	/**
	 * Request codes attached to permission requests; onActivityResult matches them to decide what
	 * to resume.
	 */
	private static final int REAUTH_POST_ACHIEVEMENT_CODE = 10001;
	private static final int REAUTH_POST_SCORE_CODE = 10002;
	private static final int PUBLISH_PERMISSION_WITH_LOGIN = 10003;
	/**
	 * Values passed to nativeAchievementCallback and nativeScoreCallback.
	 */
	private static final int ACHIEVEMENT_SUCCESS = 1001;
	private static final int ACHIEVEMENT_ERROR = 1002;
	private static final int SCORE_SUCCESS = 1003;
	private static final int SCORE_ERROR = 1004;
    
	
	/**
	 * Taken from the Cocos2dx view in initManager; native callbacks are queued on it so they run
	 * on the GL thread.
	 */
	static GLSurfaceView mGLSurfaceView = null;
	
	/**
	 * Null before initManager and after release; isSessionActive reports no session while it is
	 * null.
	 */
	private static Activity mActivity = null;
	private static UiLifecycleHelper uiLifecycleHelper = null;
	/**
	 * Hold the item being posted while a permission dialog is open, so onActivityResult can retry
	 * it.
	 */
	private static String achievementURL = null;
	private static int score;
	/**
	 * Read inside the asynchronous session callback, which is why it is a static field rather than
	 * the loginFacebook argument; cleared once acted on so a later OPENED callback does not ask
	 * again.
	 */
	static boolean publishPemissionRequired = false;
	private static boolean publishPemissionWithLogin = false;
	
	/**
	 * Both must be granted; every check uses containsAll.
	 */
	private static final String[] PERMISSION_ARRAY_PUBLISH = {"publish_actions", "publish_stream"};
	
	/**
	 * Must run before any lifecycle method, since those call uiLifecycleHelper directly; its
	 * status callback fetches the user id after each session change that has no exception.
	 */
	public static void initManager(Activity activity, Bundle savedInstanceState) {
		mActivity = activity;
		mGLSurfaceView = Cocos2dxGLSurfaceView.getInstance();
		
		uiLifecycleHelper = new UiLifecycleHelper(mActivity, new Session.StatusCallback() {
		    @Override
		    public void call(Session session, SessionState state, Exception exception) {
		        if (exception != null) {
		            FBLogE(exception.toString());
		        } else {
		        	FBLogD("create UiLifecycleHelper ok");
		        	requestUserID();
		        }
		    }
		});
        // Passes the saved state so the helper can restore the session.
        uiLifecycleHelper.onCreate(savedInstanceState);
	}
	
	
	/**
	 * When publish permission is asked and missing, its request reports the login result;
	 * otherwise the open session gives nativeLoginCallback(LOGIN_SUCESS_CODE) at once.
	 */
	private static void loginFacebook(boolean isPublishPermission) {
		publishPemissionRequired = isPublishPermission;
		
		// With no open session, the session is opened with a login UI and the outcome arrives in
		// the callback.
		if (!isSessionActive()) {
	        Session.openActiveSession(mActivity, true, new Session.StatusCallback() {
	            @Override
	            public void call(final Session session, final SessionState state, final Exception exception) {
	            	// Compares the state's enum name, so only exactly OPENED reports success;
	            	// other states such as OPENED_TOKEN_UPDATED fall through to the exception log
	            	// and send no login callback.
	            	if (state.toString().equals("OPENED")) {
	            		requestUserID();
	            		if (publishPemissionRequired) {
	            			publishPemissionRequired = false;
	            			if (!isPublishPermission()) {
	            				if (managerDebug) FBLogD("bbbbb");
	            				// The login result is then sent from onActivityResult under
	            				// PUBLISH_PERMISSION_WITH_LOGIN, not from here.
	            				requestPublishPermission(true, true);
	            				return ;
	            			}
	            		}
	            		// Native code is called on the GL thread, not the SDK's callback thread.
	            		mGLSurfaceView.queueEvent(new Runnable() {
			                @Override
			                public void run() {
			                	nativeLoginCallback(LOGIN_SUCESS_CODE);
			                }
	                    });
	            		return ;
	            	}
	            	
	            	if (state.toString().equals("CLOSED_LOGIN_FAILED")) {
	            		mGLSurfaceView.queueEvent(new Runnable() {
			                @Override
			                public void run() {
			                	nativeLoginCallback(LOGIN_ERROR_CODE);    
			                }
	                    });
	            		return ;
	            	}
	            	
	                if (exception != null) {
	                	FBLogE(exception.toString());
	                }
	            }
	        });
		}
		else {
			// Same permission step as in the callback, for a session that is already open.
			if (publishPemissionRequired) {
				publishPemissionRequired = false;
				
				if (!isPublishPermission()) {
					if (managerDebug) FBLogD("aaaaa");
					requestPublishPermission(true, true);
					return ;
				}
			}
			mGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					nativeLoginCallback(LOGIN_SUCESS_CODE);
				}
			});
		}
	}
	
	
	/**
	 * With loginRequest true, the request carries PUBLISH_PERMISSION_WITH_LOGIN, so
	 * onActivityResult reports the dialog's outcome as a login result; otherwise none of its
	 * request-code branches react.
	 */
	static void requestPublishPermission(boolean loginRequest, boolean userIDRequest) {
		// request publish permission for the user
    	final List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);    	
    	final Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, permissionList)
                .setDefaultAudience(SessionDefaultAudience.FRIENDS);
    	if (loginRequest) {
    		newPermissionsRequest.setRequestCode(PUBLISH_PERMISSION_WITH_LOGIN);
    	}

    	// The permission dialog is started from the UI thread.
    	mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
            }
        });
	}
	
	
	/**
	 * Looks up the "me" graph path asynchronously and only logs the id; it returns quietly when no
	 * session is open, and the logged id stays empty on an error or a missing graph object.
	 */
	static void requestUserID() {
		Session session = Session.getActiveSession();
		if ((session == null) || (!session.isOpened())) {
			return ;
		}
		
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id");
		Request request = Request.newGraphPathRequest(session, "me", new Request.Callback() {
	        @Override
	        public void onCompleted(Response response) {
	        	String userID = "";
	        	FacebookRequestError error = response.getError();
	            if (error == null) {
	               GraphObject graphObject = response.getGraphObject();
	               if (graphObject != null) {
	            	   userID = (String) graphObject.getProperty("id");
	               }
	            } else {
	            	FBLogE("Got error while fetching userID for the user.");
	            }
	            FBLogD("userID = " + userID);
	        }
	    });
		request.executeAsync();
	}
	
	
	/**
	 * Returns false whenever mActivity is null, even if the SDK session is open, and logs an error
	 * only in that case.
	 */
	private static boolean isSessionActive() {
		boolean fbSessionActive = false;
		
		Session session = Session.getActiveSession();
		if (mActivity == null) {
			 FBLogE("Session is not active. Please ask user to login via Facebook.");
		} else if ((session != null) && (session.isOpened())) {
			fbSessionActive = true;
		}
		
		return fbSessionActive;
	}
	
	
	/**
	 * True only with an active session whose permissions include both publish permissions.
	 */
	static boolean isPublishPermission() {
        boolean hasPublishPermission = false;
        if (isSessionActive()) {
        	List<String> permissions = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
        	Session session = Session.getActiveSession();
    		List<String> permissionsForSession = session.getPermissions();
    		if (permissionsForSession.containsAll(permissions)) {
    			hasPublishPermission = true;
    		}
        }
		
        return hasPublishPermission;	
	}
	
	
	/**
	 * Works in two passes. For example, (url, true) without permissions stores url and opens a
	 * dialog with code 10001; on RESULT_OK, onActivityResult calls (url, true) again, which now
	 * finds the permissions and recurses as (url, false) to post.
	 */
	private static void postAchievement(final String achievements, boolean pendingPermission) {
		if (managerDebug) FBLogD("achievements: " + achievements);
		
        if (!isSessionActive()) {
        	return ;
        }
        	
    	if (pendingPermission) {
    		// check if session has publish permissions
    		List<String> permissions = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
    		Session session = Session.getActiveSession();
    		List<String> permissionsForSession = session.getPermissions();
    		if (!permissionsForSession.containsAll(permissions)) {
    			// request publish permission for the user
    	    	final Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, permissions)
                        .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                        .setRequestCode(REAUTH_POST_ACHIEVEMENT_CODE);
    	    	// Stored before the dialog opens, because onActivityResult reads it when the
    	    	// dialog closes.
    	    	achievementURL = achievements;
    	    	mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
                    }
                });
    	    	if (managerDebug) FBLogD("Publish Permission Requested. Return Back. Will publish achievement if we get publish permission.");
    			return ;
    		}
    		
    		// we have permissions, post achievement
    		postAchievement(achievements, false);
        } else {
            // Create the Open Graph Achievement Object
            OpenGraphAction action = OpenGraphAction.Factory.createForPost("achievements");
            // The achievement string is sent as the action's "achievement" property.
            action.setProperty("achievement", achievements);
            final Request request = Request.newPostOpenGraphActionRequest(Session.getActiveSession(), action, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
        			FacebookRequestError error = response.getError();
        			if (error != null) {
        				// Runs in the request's callback and calls native code directly, without
        				// queueing on the GL view.
        				nativeAchievementCallback(ACHIEVEMENT_ERROR);
        				FBLogE("post achievement err: " + error.getErrorMessage());
        			} else {
                        FBLogD("post achievement ok");
                        nativeAchievementCallback(ACHIEVEMENT_SUCCESS);
        			}       			        	
                }
            });
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	// The request is created on the calling thread but executed from the UI
                	// thread.
                	Request.executeBatchAsync(request);
                }
            });
        }
	}

	
	/**
	 * Same two-pass flow as postAchievement, with REAUTH_POST_SCORE_CODE and the static score
	 * field.
	 */
	public static void postScore(final int score, boolean pendingPermission) {
		if (managerDebug) FBLogD("score: " + score);
        if (!isSessionActive()) {
			return ;
		}
		
    	if (pendingPermission) {
    		// check if session has publish permissions
    		List<String> permissions = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
    		Session session = Session.getActiveSession();
    		List<String> permissionsForSession = session.getPermissions();
    		if (!permissionsForSession.containsAll(permissions)) {
    			// request publish permission for the user
    	    	final Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, permissions)
                        .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                        .setRequestCode(REAUTH_POST_SCORE_CODE);
    	    	// The static field is written only here, before the dialog; onActivityResult
    	    	// reposts this stored value.
    	    	FacebookManager.score = score;
    	    	mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
                    }
                });
    	    	if (managerDebug) FBLogD("Publish Permission Requested. Return Back. Will publish achievement if we get publish permission.");
    			return ;
    		}
    		
    		// we have permissions, post score
    		postScore(score, false);
        } else {
            // Create the Open Graph Score Object
            OpenGraphAction action = OpenGraphAction.Factory.createForPost("scores");
            // The score is sent as a decimal string, e.g. 1500 becomes "1500".
            action.setProperty("score", Integer.toString(score));
            action.setExplicitlyShared(true);
            final Request request = Request.newPostOpenGraphActionRequest(Session.getActiveSession(), action, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
        			FacebookRequestError error = response.getError();
        			if (error != null) {
        				nativeScoreCallback(SCORE_ERROR);
        				FBLogE("post score err: " + error.getErrorMessage());
        			} else {
        				FBLogD("post score ok");
                        nativeScoreCallback(SCORE_SUCCESS);
        			}    			        	
                }
            });
            
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	Request.executeBatchAsync(request);
                }
            });
        }
	}
	
	
	/**
	 * Only clears the activity: after this, isSessionActive returns false, posts return quietly
	 * and showFanpage does nothing, while the session and helper stay.
	 */
	public static void release() {
		mActivity = null;
	}

	public static void onResume() {
		uiLifecycleHelper.onResume();
	}

	/**
	 * First lets the helper settle share-dialog results, then forwards the result to the active
	 * session, then handles this class's own request codes.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                FBLogE(error.toString());
                mGLSurfaceView.queueEvent(new Runnable() {	
	                @Override	
	                public void run() {	 
		                // 800 marks a share dialog error; 801 and 802 below mark posted and not
		                // posted.
		                nativeShareDialogComplete(800);    
	                }	
                });
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	            String postItem = FacebookDialog.getNativeDialogCompletionGesture(data);	
				String msg = "User has cancelled posting message via share dialog";
				int responseCode = 802;
				// Any completion gesture other than "post", in any letter case, or none counts as
				// cancelled.
				if ("post".equalsIgnoreCase(postItem)) {
					msg = "Message posted successfully";
					responseCode = 801;
				}
				FBLogD(msg);
				final int fCode = responseCode;
				mGLSurfaceView.queueEvent(new Runnable() {	
	                @Override	
	                public void run() {	 
		                nativeShareDialogComplete(fCode);    
	                }	
                });
            }
        });
		
		if (mActivity != null) {
			// Runs before the request-code branches, which re-check permissions through the same
			// active session.
			Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
		}
		
		// RESULT_OK reports login success; any other result code reports LOGIN_ERROR_CODE.
		if (requestCode == PUBLISH_PERMISSION_WITH_LOGIN) {
			FBLogD("PUBLISH_PERMISSION_WITH_LOGIN");
			if (resultCode == Activity.RESULT_OK) {
				mGLSurfaceView.queueEvent(new Runnable() {	
	                @Override	
	                public void run() {	 
		                nativeLoginCallback(LOGIN_SUCESS_CODE);    
	                }	
                });
			} else {
				FBLogD("request publish permission deny");
				mGLSurfaceView.queueEvent(new Runnable() {	
	                @Override	
	                public void run() {	 
		                nativeLoginCallback(LOGIN_ERROR_CODE);    
	                }	
                });
			}
		}
		else if (requestCode == REAUTH_POST_ACHIEVEMENT_CODE) {
			if (resultCode == Activity.RESULT_OK) {
	        	// Passes true so permissions are checked again; if they are still missing, another
	        	// dialog opens.
	        	postAchievement(achievementURL, true);
	        } else {
	        	FBLogD("User denied using publish actions for publishing achievement.");
	        	mGLSurfaceView.queueEvent(new Runnable() {	
	                @Override	
	                public void run() {	 
		                // A denial is reported with 102, not ACHIEVEMENT_ERROR.
		                nativeAchievementCallback(102);    
	                }	
	            });
	        }
	    } else if (requestCode == REAUTH_POST_SCORE_CODE) {
	    	if (resultCode == Activity.RESULT_OK) {
	    		// Reposts the score stored before the dialog, not a new value.
	    		postScore(score, true);
	        } else {
	        	FBLogD("User denied using publish actions for publishing achievement.");
	        	mGLSurfaceView.queueEvent(new Runnable() {	
	                @Override	
	                public void run() {	 
		                nativeScoreCallback(102);    
	                }	
	            });
	        }
	    }
	}

	
    public static void showFanpage(final String pageID) {
        if (mActivity != null) {
        	mActivity.runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	ApplicationInfo info = null;
					try {
						info = mActivity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
					} catch (PackageManager.NameNotFoundException e) {
					}
					if ( info != null ){
						String uri = "fb://page/" + pageID;
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						mActivity.startActivity(intent);
					}
					else {
						String url = "https://www.facebook.com/" + pageID;
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						mActivity.startActivity(intent);
					}
			    }
			});	
        }
	}
	
	/**
	 * Both log helpers use the tag "Facebook Manager".
	 */
	static void FBLogD(String message) {
		Log.d("Facebook Manager", message);
	}
	
	static void FBLogE(String message) {
		Log.e("Facebook Manager", message);
	}
	
	/**
	 * Implemented in the game's native library; the int values are the codes listed above.
	 */
	private static native void nativeScoreCallback(int value);
	static native void nativeShareDialogComplete(int value);
	static native void nativeLoginCallback(int value);
	private static native void nativeAchievementCallback(int value);
	
	/**
	 * Like onResume and the methods below, this forwards to uiLifecycleHelper and needs
	 * initManager to have run.
	 */
	public static void onPause() {
		uiLifecycleHelper.onPause();
	}
	
	public static void onDestroy() {
		uiLifecycleHelper.onDestroy();
	}
	
	public static void onSaveInstanceState(Bundle outState) {
		uiLifecycleHelper.onSaveInstanceState(outState);
	}
}
