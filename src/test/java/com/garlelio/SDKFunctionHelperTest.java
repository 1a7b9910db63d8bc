/*
 * Drives SDKFunctionHelper's login, share, like and invite flows under Robolectric by answering
 * each screen it starts for result, then checks what reached the callbacks and the single
 * broadcast. Every callback appends to said, so a test asserts the order of outcomes. answer()
 * feeds a result to helper.onActivityResult and idles the main looper so that the helper's posted
 * steps run. Each flow that needs a user opens the login screen first, so like and invite take two
 * answers and share takes one.
 */
package com.garlelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.internal.LikeDialog;
import com.facebook.share.widget.AppInviteDialog;
import com.garlelio.callback.InvitesCallBack;
import com.garlelio.callback.LikeCallBack;
import com.garlelio.callback.LoginCallBack;
import com.garlelio.callback.ShareCallBack;
import com.garlelio.parameters.InvitesResult;
import com.garlelio.parameters.LikeResult;
import com.garlelio.parameters.LoginResult;
import com.garlelio.parameters.ParametersBean;
import com.garlelio.parameters.ShareResult;
import com.garlelio.resver.SendBroadResver;
import com.renlara.achievemodule.test.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKFunctionHelperTest {

	private Activity activity;
	private SDKFunctionHelper helper;
	/**
	 * Shared by all flows; its app link URL is what the invite screen is expected to carry.
	 */
	private final ParametersBean bean = new ParametersBean().setApplicationId("fb-app-0")
			.setAppLinkUrl("https://game.example/app").setPreviewImageUrl("https://game.example/p.png");
	/**
	 * Outcomes in arrival order: results as objects, cancels and errors as strings.
	 */
	private final List<Object> said = new ArrayList<>();

	private final LoginCallBack login = new LoginCallBack() {
		public void onSuccess(LoginResult result) { said.add(result); }
		public void onCancel() { said.add("cancel"); }
		public void onErrer() { said.add("error"); }
	};
	private final ShareCallBack share = new ShareCallBack() {
		public void onSuccess(ShareResult result) { said.add(result); }
		public void onError() { said.add("error"); }
		public void onCancel() { said.add("cancel"); }
	};
	/**
	 * Like outcomes carry a prefix, so a list that mixes like failures with other failures shows
	 * which flow reported what.
	 */
	private final LikeCallBack like = new LikeCallBack() {
		public void onSuccess(LikeResult result) { said.add(result); }
		public void onError() { said.add("like error"); }
		public void onCancel() { said.add("like cancel"); }
	};
	private final InvitesCallBack invites = new InvitesCallBack() {
		public void onSuccess(InvitesResult result) { said.add(result); }
		public void onCancel() { said.add("cancel"); }
		public void onErrer() { said.add("error"); }
	};

	@Before
	public void setUp() throws Exception {
		Harness.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Channel type 0 runs the flows; otherChannelTypesDoNothing shows that type 2 starts no
		// screen.
		helper = new SDKFunctionHelper(activity, Collections.singletonList(0));
	}

	/**
	 * Answers the screen last started for result as the Facebook app would, as Ann when OK.
	 */
	private Intent answer(int resultCode, String... extras) {
		// Takes the started request off the queue, so each call answers the next screen in order
		// and a flow with two screens needs two calls.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Every answer carries the same user, id fb-7.
		Intent data = new Intent().putExtra("id", "fb-7").putExtra("name", "Ann").putExtra("email", "ann@mail.example");
		// Extras given as name, value pairs are added, such as an error key that turns an OK
		// answer into a failure.
		for (int i = 0; i < extras.length; i += 2) data.putExtra(extras[i], extras[i + 1]);
		helper.onActivityResult(started.requestCode, resultCode, data);
		// Without idling, the steps the helper posts to the main looper, and so the callbacks,
		// would not have run yet.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the intent that was started, so a test can check its action and extras.
		return started.intent;
	}

	private Serializable broadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Exactly one broadcast must have been sent; its result extra is the serialised result
		// object.
		assertEquals(1, sent.size());
		assertEquals(SendBroadResver.ACTION, sent.get(0).getAction());
		return sent.get(0).getSerializableExtra(SendBroadResver.EXTRA_RESULT);
	}

	private void assertSharedByAnn(ShareResult result) {
		assertEquals("fb-7", result.getUserId());
		assertEquals("Ann", result.getUserName());
		assertEquals("1", result.getPlatform());
		// The post id is the user id followed by an underscore, e.g. fb-7_ and more.
		assertTrue(result.getPostId().startsWith("fb-7_"));
		assertEquals(result.getPostId(), ((ShareResult) broadcast()).getPostId());
	}

	@Test
	public void loginAnswersTheUserAndBroadcastsIt() {
		helper.doLogin(activity, bean, login);
		// Login opens the login screen directly, and one OK answer completes it.
		assertEquals(LoginManager.ACTION, answer(Activity.RESULT_OK).getAction());
		LoginResult result = (LoginResult) said.get(0);
		assertEquals("fb-7", result.getUserId());
		assertEquals("Ann", result.getUserName());
		assertEquals("ann@mail.example", result.getEmail());
		assertEquals("fb-7", ((LoginResult) broadcast()).getUserId());
	}

	@Test
	public void photoShareAnswersThePost() {
		helper.doShare(activity, bean, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), share);
		answer(Activity.RESULT_OK);
		assertSharedByAnn((ShareResult) said.get(0));
	}

	@Test
	public void linkShareAnswersThePost() {
		helper.doShare(activity, bean, share);
		answer(Activity.RESULT_OK);
		assertSharedByAnn((ShareResult) said.get(0));
	}

	@Test
	public void pageLikeOpensTheLikeScreenAndAnswersThePage() {
		helper.doParise(activity, bean, "page-42", like);
		// The first answer is for the login screen.
		answer(Activity.RESULT_OK);
		// The second answer is for the like screen, opened for the page id.
		Intent likeScreen = answer(Activity.RESULT_OK);
		assertEquals(LikeDialog.ACTION, likeScreen.getAction());
		assertEquals("page-42", likeScreen.getStringExtra("objectId"));
		LikeResult result = (LikeResult) said.get(0);
		assertEquals("page-42", result.getPostId());
		assertEquals("fb-7", result.getUserId());
		assertEquals("page-42", ((LikeResult) broadcast()).getPostId());
	}

	@Test
	public void anActionWhoseLoginOrLikeScreenIsCancelledOrFailsSaysSoToItsCallback() {
		helper.doShare(activity, bean, share);
		// The share's login screen is cancelled, so the share callback reports cancel.
		answer(Activity.RESULT_CANCELED);
		helper.doParise(activity, bean, "page-42", like);
		// An error extra on the login answer fails the like before its screen opens.
		answer(Activity.RESULT_OK, "error", "no network");
		helper.doParise(activity, bean, "page-42", like);
		answer(Activity.RESULT_OK);
		// Login succeeds, then the like screen itself is cancelled.
		answer(Activity.RESULT_CANCELED);
		assertEquals(List.of("cancel", "like error", "like cancel"), said);
		// Neither a failure nor a cancel ever broadcasts.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void aGraphRequestWithoutNetworkIsAnError() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		helper.doParise(activity, bean, "page-42", like);
		answer(Activity.RESULT_OK);
		// The network goes away between the login answer and the like screen's answer, so the
		// request that follows fails; the next login fails in the same way.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		answer(Activity.RESULT_OK);
		helper.doLogin(activity, bean, login);
		answer(Activity.RESULT_OK);
		assertEquals(List.of("like error", "error"), said);
	}

	@Test
	public void inviteAsksForALoginWhenItCannotShowThenShows() {
		helper.doInvites(activity, bean, invites);
		// No invite screen can show without a user, so login comes first.
		assertEquals(LoginManager.ACTION, answer(Activity.RESULT_OK).getAction());
		// Once login is answered, the invite screen opens with the bean's app link URL.
		Intent invite = answer(Activity.RESULT_OK);
		assertEquals(AppInviteDialog.ACTION, invite.getAction());
		assertEquals("https://game.example/app", invite.getStringExtra("applinkUrl"));
		assertEquals("1", ((InvitesResult) said.get(0)).getPlatform());
		assertEquals("1", ((InvitesResult) broadcast()).getPlatform());
	}

	@Test
	public void loginCancelledOrFailedIsSaidSo() {
		helper.doLogin(activity, bean, login);
		answer(Activity.RESULT_CANCELED);
		helper.doLogin(activity, bean, login);
		answer(Activity.RESULT_OK, "error", "no network");
		assertEquals(List.of("cancel", "error"), said);
	}

	@Test
	public void shareIsRefusedWhenNobodyIsLoggedIn() {
		helper.doShare(activity, bean, share);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The login result is delivered, but the looper is not idled yet.
		helper.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("id", "fb-7"));
		// Logging out before the posted share step runs leaves that step without a user, so the
		// share reports an error.
		LoginManager.getInstance().logOut();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("error"), said);
	}

	@Test
	public void aChangedApplicationIdLogsOutFirst() {
		helper.doLogin(activity, bean, login);
		answer(Activity.RESULT_OK);
		helper.doShare(activity, bean, share);
		// The same application id keeps the token across a second share.
		assertNotNull(AccessToken.getCurrentAccessToken());
		// A different application id clears the token and sets the new id.
		helper.doShare(activity, new ParametersBean().setApplicationId("fb-app-1"), share);
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals("fb-app-1", FacebookSdk.getApplicationId());
	}

	@Test
	public void otherChannelTypesDoNothing() {
		helper = new SDKFunctionHelper(activity, Collections.singletonList(2));
		helper.doLogin(activity, bean, login);
		// onPause on a helper of another channel type must not fail either.
		helper.onPause();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void resultsAreForwardedOnlyAfterAnAction() {
		Intent ann = new Intent().putExtra("id", "fb-7");
		// Before any action there is nothing to forward the result to, so no token is set.
		helper.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, ann);
		assertNull(AccessToken.getCurrentAccessToken());
		helper.doLogin(activity, bean, login);
		// After doLogin the same result reaches the login manager and sets the token at once,
		// without idling.
		helper.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, ann);
		assertEquals("fb-7", AccessToken.getCurrentAccessToken().getUserId());
	}
}
