/*
 * Runs Facebook login, photo and link sharing, page likes and app invites for one activity, and
 * reports each outcome to the caller's callback objects. init must run first: it initializes the
 * SDK, creates the CallbackManager and registers the shared login and invite callbacks. Each
 * public action records a code in currentAction (0 login, 1 photo share, 2 like, 3 invite, 4 link
 * share), stores its callback and content, then starts a login or the invite dialog. The shared
 * login callback fetches the user's profile from /me and uses currentAction to finish the matching
 * action. Results arrive only if the host forwards onActivityResult.
 */
package com.garlelio.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.internal.LikeContent;
import com.facebook.share.internal.LikeDialog;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.garlelio.callback.InvitesCallBack;
import com.garlelio.callback.LikeCallBack;
import com.garlelio.callback.LoginCallBack;
import com.garlelio.callback.ShareCallBack;
import com.garlelio.parameters.InvitesResult;
import com.garlelio.parameters.LikeResult;
import com.garlelio.parameters.ShareResult;
import com.garlelio.resver.SendBroadResver;

import java.util.Arrays;

public class FacebookHelper {
	private Activity activity;
	private CallbackManager callbackManager;
	/**
	 * -1 after init. The login, cancel and error handlers read it when the login finishes, so an
	 * outcome goes to whichever action set it last.
	 */
	private int currentAction;
	/**
	 * Kept after their action ends and may be null; every use is null-checked.
	 */
	private LoginCallBack loginCallBack;
	private ShareCallBack shareCallBack;
	private LikeCallBack likeCallBack;
	private InvitesCallBack inviteCallBack;

	/**
	 * Requested before share and like, and as the invite fallback; the login that grants it is
	 * what triggers the action.
	 */
	private static final String ADDITIONAL_PERMISSIONS = "publish_actions";
	/**
	 * Built by the public methods and read later from the login callback, so they are set before
	 * the login starts.
	 */
	private SharePhotoContent shareContent;
	private ShareLinkContent shareLinkContent;
	private LikeContent likeContent;

	private AppInviteDialog appInviteDialog;
	private AppInviteContent content;

	public FacebookHelper(Activity activity) {
		this.activity = activity;
	}

	public FacebookHelper init() {
		// The SDK is initialized before the CallbackManager is created, and both registrations
		// below need that manager to exist.
		FacebookSdk.sdkInitialize(activity);
		callbackManager = CallbackManager.Factory.create();
		currentAction = -1;
		registerCallBack();
		initAppInviteDialog();
		return this;
	}

	/**
	 * 注册回调
	 */
	private void registerCallBack() {
		// One registration on the shared LoginManager serves every login this helper starts.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Bundle params = new Bundle();
						// Missing fields become empty strings through optString rather than
						// throwing.
						params.putString("fields", "id,name,email");
						GraphRequest request = new GraphRequest(
								loginResult.getAccessToken(), "/me", params,
								HttpMethod.GET, new GraphRequest.Callback() {
									@Override
									public void onCompleted(
											GraphResponse response) {
										// A failed request, e.g. without network, has no JSON: the
										// action ends in an error.
										if (currentAction != 3 && response.getJSONObject() == null) {
											// onError is the enclosing login callback's method, so
											// the failure is routed by currentAction. Invite (3)
											// skips the check because showing the dialog needs no
											// profile data.
											onError(new FacebookException(response.toString()));
											return;
										}
										if (currentAction == 0) {
											Log.d("facebook_tag",
													response.toString());
											// This local name hides the Facebook LoginResult
											// parameter only inside this branch.
											com.garlelio.parameters.LoginResult loginResult = new com.garlelio.parameters.LoginResult();
											loginResult
													.setUserId(response
															.getJSONObject()
															.optString("id"));
											loginResult.setUserName(response
													.getJSONObject().optString(
															"name"));
											loginResult.setEmail(response
													.getJSONObject().optString(
															"email"));
											if (loginCallBack != null) {
												loginCallBack
														.onSuccess(loginResult);
											}
											SendBroadResver.sendBroad(
													activity, loginResult);
										} else if (currentAction == 1) {
											ShareResult shareResult = new ShareResult();

											shareResult
													.setUserId(response
															.getJSONObject()
															.optString("id"));
											shareResult
													.setUserName(response
															.getJSONObject()
															.optString("name"));
											shareResult.setEmail(response
													.getJSONObject()
													.optString("email"));
											shareResult
													.setPlatform("1");
											// Posts shareContent, which doSharePhoto built, now
											// that the publish login has succeeded.
											doShare(shareResult);
										} else if (currentAction == 2) {
											LikeResult likeResult = new LikeResult();

											likeResult
													.setUserId(response
															.getJSONObject()
															.optString("id"));
											likeResult
													.setUserName(response
															.getJSONObject()
															.optString("name"));
											likeResult.setEmail(response
													.getJSONObject()
													.optString("email"));
											likeResult
													.setPlatform("1");
											// Here loginResult is the Facebook LoginResult from
											// onSuccess; doParise later uses its access token to
											// read the liked object.
											doParise(likeResult, loginResult);
										} else if (currentAction == 3) {
											// Reached after showInviteFriends could not show the
											// dialog and fell back to a publish login; this tries
											// the dialog again.
											showInviteFriends();
										} else if (currentAction == 4) {
											ShareResult shareResult = new ShareResult();

											shareResult
													.setUserId(response
															.getJSONObject()
															.optString("id"));
											shareResult
													.setUserName(response
															.getJSONObject()
															.optString("name"));
											shareResult.setEmail(response
													.getJSONObject()
													.optString("email"));
											shareResult
													.setPlatform("1");
											// Posts shareLinkContent, which doShareContent built.
											doShareContent(shareResult);
										}

									}
								});
						request.executeAsync();

					}

					// A cancelled or failed login ends the action that asked for it.
					@Override
					public void onCancel() {
						// Codes 0 and -1 fall through to the last branch and reach loginCallBack.
						if (currentAction == 1 || currentAction == 4) {
							if (shareCallBack != null) {
								shareCallBack.onCancel();
							}
						} else if (currentAction == 2) {
							if (likeCallBack != null) {
								likeCallBack.onCancel();
							}
						} else if (currentAction == 3) {
							if (inviteCallBack != null) {
								inviteCallBack.onCancel();
							}
						} else if (loginCallBack != null) {
							loginCallBack.onCancel();
						}
					}

					@Override
					public void onError(FacebookException e) {
						if (currentAction == 1 || currentAction == 4) {
							if (shareCallBack != null) {
								shareCallBack.onError();
							}
						} else if (currentAction == 2) {
							if (likeCallBack != null) {
								likeCallBack.onError();
							}
						} else if (currentAction == 3) {
							if (inviteCallBack != null) {
								inviteCallBack.onErrer();
							}
						} else if (loginCallBack != null) {
							loginCallBack.onErrer();
						}
					}
				});
	}

	private void initAppInviteDialog() {
		FacebookCallback<AppInviteDialog.Result> appInviteCallback = new FacebookCallback<AppInviteDialog.Result>() {
			@Override
			public void onSuccess(AppInviteDialog.Result result) {
				Log.d("FBInvite:", "Success!");
				InvitesResult inviteResult = new InvitesResult();
				inviteResult.setPlatform("1");
				// The result goes to SendBroadResver only when inviteCallBack is set, whereas the
				// login, share and like paths pass theirs unconditionally.
				if (inviteCallBack != null) {
					inviteCallBack.onSuccess(inviteResult);
					SendBroadResver.sendBroad(activity, inviteResult);
				}
			}

			@Override
			public void onCancel() {
				Log.d("FBInvite:", "Canceled");
				if (inviteCallBack != null) {
					inviteCallBack.onCancel();
				}
			}

			@Override
			public void onError(FacebookException e) {
				Log.d("FBInvite:", String.format("Error: %s", e.toString()));
				if (inviteCallBack != null) {
					inviteCallBack.onErrer();
				}
			}
		};

		appInviteDialog = new AppInviteDialog(activity);
		appInviteDialog.registerCallback(callbackManager, appInviteCallback);
	}

	/**
	 * 登录
	 */
	public void doLogin(Activity context, String applicationId,
			LoginCallBack loginCallBack) {
		currentAction = 0;
		this.loginCallBack = loginCallBack;
		// Logs out first, so the login starts without the previous token.
		LoginManager.getInstance().logOut();
		FacebookSdk.setApplicationId(applicationId);
		// These read permissions include email, which the /me request asks for.
		LoginManager.getInstance().logInWithReadPermissions(context,
				Arrays.asList("public_profile", "user_friends", "email"));
	}

	/**
	 * 分享图片
	 */
	public void doSharePhoto(Activity context, String applicationId,
			Bitmap bitMap, ShareCallBack shareCallBack) {
		Log.e(">>>>>>>>>>>>>>>>>>>>>>id", "||||||||||||||||||||||"
				+ applicationId);
		Log.e(">>>>>>>>>>>>>>>>>>>>>>bitmap",
				"||||||||||||||||||||||bitMap is null?" + (bitMap == null));
		// Set before the login starts because the login callback reads it to choose doShare.
		currentAction = 1;
		this.shareCallBack = shareCallBack;
		SharePhoto photo = new SharePhoto.Builder().setBitmap(bitMap).build();
		shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();
		resetApplicationId(applicationId);
		LoginManager.getInstance().logInWithPublishPermissions(context,
				Arrays.asList(ADDITIONAL_PERMISSIONS));
	}

	/**
	 * 分享内容
	 */
	public void doShareContent(Activity context, String applicationId,
			String appLinkUrl, String previewImageUrl,
			ShareCallBack shareCallBack) {
		currentAction = 4;
		this.shareCallBack = shareCallBack;
		// Null URLs are replaced before Uri.parse, so it is never given null.
		shareLinkContent = new ShareLinkContent.Builder()
				.setContentUrl(
						Uri.parse(appLinkUrl == null ? "" : appLinkUrl))
				.setImageUrl(
						Uri.parse(previewImageUrl == null ? "" : previewImageUrl))
				.build();
		resetApplicationId(applicationId);
		LoginManager.getInstance().logInWithPublishPermissions(context,
				Arrays.asList(ADDITIONAL_PERMISSIONS));
	}

	/**
	 * 分享图片请求
	 */
	private void doShare(final ShareResult shareResult) {
		// Called only from the login callback with code 1. On success the post id is added to the
		// profile-filled ShareResult before it is reported.
		ShareApi.share(shareContent, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				shareResult.setPostId(result.getPostId());
				if (shareCallBack != null) {
					shareCallBack.onSuccess(shareResult);
				}
				SendBroadResver.sendBroad(activity, shareResult);
			}

			@Override
			public void onError(FacebookException e) {
				if (shareCallBack != null) {
					shareCallBack.onError();
				}
			}

			@Override
			public void onCancel() {
				if (shareCallBack != null) {
					shareCallBack.onCancel();
				}
			}
		});

	}

	/**
	 * 分享内容请求
	 */
	private void doShareContent(final ShareResult shareResult) {
		ShareApi.share(shareLinkContent,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						shareResult.setPostId(result.getPostId());
						if (shareCallBack != null) {
							shareCallBack.onSuccess(shareResult);
						}
						SendBroadResver.sendBroad(activity, shareResult);
					}

					@Override
					public void onError(FacebookException e) {
						if (shareCallBack != null) {
							shareCallBack.onError();
						}
					}

					@Override
					public void onCancel() {
						if (shareCallBack != null) {
							shareCallBack.onCancel();
						}
					}
				});

	}

	/**
	 * 点赞
	 */
	public void doLikePage(Activity context, String applicationId,
			String objectId, LikeCallBack likeCallBack) {
		currentAction = 2;
		this.likeCallBack = likeCallBack;
		// The page id is stored in likeContent so doParise can show it and later read it back.
		likeContent = new LikeContent.Builder().setObjectId(objectId)
				.setObjectType(LikeView.ObjectType.PAGE.toString()).build();
		resetApplicationId(applicationId);

		LoginManager.getInstance().logInWithPublishPermissions(context,
				Arrays.asList(ADDITIONAL_PERMISSIONS));
	}

	/**
	 * 点赞请求
	 */
	private void doParise(final LikeResult likeResult,
			final LoginResult loginResult) {
		// A new LikeDialog and callback are registered on callbackManager on every call. The
		// dialog is then shown with the likeContent built by doLikePage.
		LikeDialog likeDialog = new LikeDialog(activity);
		likeDialog.registerCallback(callbackManager,
				new FacebookCallback<LikeDialog.Result>() {
					@Override
					public void onSuccess(LikeDialog.Result result) {
						// Runs once the dialog reports the like. The returned id, which
						// is the object's own id, is reported as postId.
						GraphRequest request = GraphRequest.newGraphPathRequest(
								loginResult.getAccessToken(), likeContent.getObjectId(),
								new GraphRequest.Callback() {
									@Override
									public void onCompleted(GraphResponse response) {
										if (response.getJSONObject() == null) {
											// onError is the like dialog callback's method, so a
											// failed lookup ends in likeCallBack.onError.
											onError(new FacebookException(response.toString()));
											return;
										}
										String postId = response.getJSONObject().optString(
												"id");
										likeResult.setPostId(postId);
										if (likeCallBack != null) {
											likeCallBack.onSuccess(likeResult);
										}
										SendBroadResver.sendBroad(activity, likeResult);
									}
								});
						request.executeAsync();
					}

					@Override
					public void onCancel() {
						if (likeCallBack != null) {
							likeCallBack.onCancel();
						}
					}

					@Override
					public void onError(FacebookException e) {
						if (likeCallBack != null) {
							likeCallBack.onError();
						}
					}
				});
		likeDialog.show(likeContent);
	}

	/**
	 * 邀请朋友
	 */
	public void doInviteFriends(Activity activity, String applicationId, String appLinkUrl, String previewImageUrl,
			InvitesCallBack inviteCallBack) {
		currentAction = 3;
		this.inviteCallBack = inviteCallBack;
		// Unlike the other actions, invite shows the dialog at once. It asks for publish
		// permission only when the dialog cannot be shown, and the login callback then retries
		// through code 3.
		content = new AppInviteContent.Builder().setApplinkUrl(appLinkUrl).setPreviewImageUrl(previewImageUrl).build();
		resetApplicationId(applicationId);
		showInviteFriends();
	}

	/**
	 * 显示邀请对话框，无法显示时请求发布权限
	 */
	private void showInviteFriends() {
		if (AppInviteDialog.canShow()) {
			AppInviteDialog.show(activity, content);
		} else {
			LoginManager.getInstance().logInWithPublishPermissions(activity,
					Arrays.asList(ADDITIONAL_PERMISSIONS));
			Log.d("FBInviteError:", "appInviteDialog cannot show");
		}
	}

	/**
	 * 重置applicationId
	 */
	private void resetApplicationId(String applicationId) {
		// A different application id logs out, so the next login gets a token for the new id; the
		// same id keeps the session.
		if (!FacebookSdk.getApplicationId().equals(applicationId)) {
			LoginManager.getInstance().logOut();
			FacebookSdk.setApplicationId(applicationId);
		}
	}

	/**
	 * 以下为必须方法，用于回调
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes activity results to whichever login, share, like or invite callback is registered
		// on callbackManager.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void onPause() {
		// Marks the app inactive, and onResume marks it active, for Facebook app event logging,
		// following the host activity's lifecycle.
		AppEventsLogger.deactivateApp(activity);
	}

	public void onResume() {
		AppEventsLogger.activateApp(activity);
	}

}
