/*
 * Robolectric tests that drive TestActivity and the SDK against a fresh SdkServer by tapping
 * dialog buttons and activity buttons the way a user would. Every test starts with the login
 * dialog that setUp waits for, and the host's login and pay listeners write one line each into the
 * shared said list. The helpers find dialogs through ShadowAlertDialog's latest dialog and its
 * fields by child position, then hand Harness.settle the condition to wait for. Tests check the
 * line the listener wrote, the "token" saved in the "meltevia_sdk" preferences, or what the server
 * recorded.
 */
package com.renlara.achievemodule.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.appevents.AppEventsLogger;
import com.renlara.achievemodule.AchieveSDK;
import com.renlara.protocol.Module;
import com.renlara.protocol.listener.InitListener;
import com.renlara.protocol.listener.LoginListener;
import com.renlara.protocol.listener.PayListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	/**
	 * Built fresh for each test; bothZoneButtonsReachTheServer reads its zones map, keyed by the
	 * user id "10001".
	 */
	private SdkServer server;
	private ActivityController<TestActivity> controller;
	private TestActivity activity;
	/**
	 * Listener answers in arrival order. The helpers remove entry 0 once they have read it, so an
	 * answer left unread would be taken as the answer to the next action.
	 */
	private final List<String> said = new ArrayList<>();

	/**
	 * Opens the test screen: init, then auto login, which finds no session and opens the login
	 * dialog. The host's login and pay listeners are then replaced by ones that note what they hear.
	 */
	@Before
	public void setUp() throws Exception {
		Harness.start();
		server = SdkServer.fresh();
		// setup() takes the activity through create, start and resume. That is what runs init and
		// the auto login that opens the first dialog.
		controller = Robolectric.buildActivity(TestActivity.class).setup();
		activity = controller.get();
		// With null as the previous dialog, any dialog that is showing will do.
		AlertDialog login = awaitDialog(null);
		assertEquals("Login", shadowOf(login).getTitle().toString());
		AchieveSDK.getInstance().setLoginListener(new LoginListener.v1() {
			public void onSuccess(Module module, String userId, String token, String args) {
				said.add("login " + userId + " " + token);
			}
			public void onFail(Module module) { said.add("login failed"); }
		});
		AchieveSDK.getInstance().setPayListener(new PayListener.v1() {
			public void onSuccess(Module module) { said.add("paid"); }
			public void onFail(Module module) { said.add("pay failed"); }
		});
	}

	/**
	 * Waits until the latest dialog is a different object from before and is showing. Passing the
	 * dialog now on screen makes the wait skip it: payDialog(pay) returns the second pay dialog,
	 * not the first one again.
	 */
	private AlertDialog awaitDialog(AlertDialog before) throws InterruptedException {
		Harness.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The index is the child's position in the dialog's custom view. For login, 0 is the account
	 * and 1 the password; for pay, 1 is the channel spinner, 2 the card number and 3 the serial.
	 * If the SDK changes that order, the casts in the callers fail.
	 */
	private View field(AlertDialog dialog, int index) {
		return ((ViewGroup) shadowOf(dialog).getView()).getChildAt(index);
	}

	/**
	 * Removing the oldest entry empties said again, so the next call waits for a new answer rather
	 * than reading this one.
	 */
	private String answered(AlertDialog dialog, int button) throws InterruptedException {
		dialog.getButton(button).performClick();
		Harness.settle(() -> !said.isEmpty());
		return said.remove(0);
	}

	/**
	 * Fills whichever dialog is latest, so a login dialog must already be the last one shown.
	 */
	private String login(String account, String password) throws InterruptedException {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) field(dialog, 0)).setText(account);
		((EditText) field(dialog, 1)).setText(password);
		return answered(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Null means no saved session; the auto login test expects this after the server refuses a
	 * token.
	 */
	private String savedToken() {
		return activity.getSharedPreferences("meltevia_sdk", 0).getString("token", null);
	}

	/**
	 * Resolves the view id from its name through ResourceUtil, so the name has to match an id in
	 * the activity's layout.
	 */
	private void click(String button) {
		activity.findViewById(ResourceUtil.getId(activity, button)).performClick();
	}

	@Test
	public void initIsRefusedForAWrongKey() throws Exception {
		Map<String, String> args = new HashMap<>();
		// An app id and key that the server refuses, sent to the test server's URL.
		args.put("appId", "0");
		args.put("appKey", "WRONG");
		args.put("url", Harness.URL);
		AchieveSDK.getInstance().init(activity, args, new InitListener.v1() {
			public void onSuccess(Module module) { said.add("init"); }
			public void onFail(Module module) { said.add("init failed"); }
		});
		Harness.settle(() -> !said.isEmpty());
		// Comparing the whole list also proves that init reported only once and only failure.
		assertEquals(List.of("init failed"), said);
	}

	@Test
	public void accountLoginReachesTheListenerWithTheServersUser() throws Exception {
		String answer = login("ann", "secret");
		// The server gives "ann" user id 10001. The listener's token must be the one the SDK
		// saved.
		assertEquals("login 10001 " + savedToken(), answer);
	}

	@Test
	public void loginWithAnEmptyFieldOrAWrongPasswordFails() throws Exception {
		assertEquals("login failed", login("ann", ""));
		activity.login();
		// login() removes this successful answer itself, so the assertion below sees only the
		// wrong-password answer.
		login("ann", "secret");
		click("open_login");
		awaitDialog(null);
		assertEquals("login failed", login("ann", "guess"));
	}

	@Test
	public void facebookLoginLogsTheFacebookUserIn() throws Exception {
		// The neutral button starts the Facebook login screen for result. The test then answers
		// that screen itself with RESULT_OK and an id and name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Harness.pause();
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra("id", "fb-9").putExtra("name", "Bo"));
		Harness.settle(() -> !said.isEmpty());
		// The Facebook user is mapped to server user 10001 as well, and the token passed to the
		// listener is the one that was saved.
		assertEquals("login 10001 " + savedToken(), said.get(0));
	}

	@Test
	public void autoLoginResumesASavedSessionAndDropsARefusedOne() throws Exception {
		login("ann", "secret");
		String saved = savedToken();
		// Kept so that awaitDialog below waits for a newly opened login dialog and not this old
		// one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click("auto_login");
		Harness.settle(() -> !said.isEmpty());
		assertEquals("login 10001 " + savedToken(), said.remove(0));
		// A resumed session gets a new token, so the one saved before must have been replaced.
		assertNotEquals(saved, savedToken());
		// A token the server does not know: auto login has to reopen the login dialog and clear
		// the saved token.
		activity.getSharedPreferences("meltevia_sdk", 0).edit().putString("token", "stale").apply();
		click("auto_login");
		awaitDialog(before);
		assertNull(savedToken());
	}

	/** Opens the pay dialog with the cash card channel and a card of the server's. */
	private AlertDialog payDialog(AlertDialog before) throws InterruptedException {
		click("open_pay");
		AlertDialog pay = awaitDialog(before);
		((Spinner) field(pay, 1)).setSelection(1);
		((EditText) field(pay, 2)).setText("5001000100010003");
		((EditText) field(pay, 3)).setText("S-0003");
		return pay;
	}

	@Test
	public void payWithACashCardReachesThePayListenerAndAUsedCardFails() throws Exception {
		login("ann", "secret");
		AlertDialog pay = payDialog(null);
		assertEquals("paid", answered(pay, AlertDialog.BUTTON_POSITIVE));
		// The same card a second time must fail; the pay dialog already on screen is passed so the
		// wait picks the new one.
		AlertDialog again = payDialog(pay);
		assertEquals("pay failed", answered(again, AlertDialog.BUTTON_POSITIVE));
		// Pressing the negative button on a third pay dialog also reaches onFail.
		assertEquals("pay failed", answered(payDialog(again), AlertDialog.BUTTON_NEGATIVE));
	}

	@Test
	public void bothZoneButtonsReachTheServer() throws Exception {
		login("ann", "secret");
		click("bind_zone");
		// The server stores one slash-joined value per user id. bind_zone must end it with false
		// and bind_zone_create_role with true, and the other values stay the same.
		Harness.settle(() -> "1010/1001/100/false".equals(server.zones.get("10001")));
		click("bind_zone_create_role");
		Harness.settle(() -> "1010/1001/100/true".equals(server.zones.get("10001")));
	}

	@Test
	public void theFloatButtonSwitchesAccountBackToTheLoginDialog() throws Exception {
		login("ann", "secret");
		AchieveSDK.getInstance().showFloatButton();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Assumes the float button is the last view added to the activity's content view.
		Button account = (Button) content.getChildAt(content.getChildCount() - 1);
		assertEquals(View.VISIBLE, account.getVisibility());
		AchieveSDK.getInstance().hideFloatButton();
		assertEquals(View.GONE, account.getVisibility());
		AchieveSDK.getInstance().showFloatButton();
		account.performClick();
		AlertDialog ask = awaitDialog(null);
		// Confirming the account switch must open a new Login dialog and clear the saved token.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Login", shadowOf(awaitDialog(ask)).getTitle().toString());
		assertNull(savedToken());
		// Destroying the activity must remove the float button from the content view: indexOfChild
		// gives -1 for a child that is not there.
		controller.destroy();
		assertEquals(-1, content.indexOfChild(account));
	}

	@Test
	public void backPressExitDialogFinishesTheActivity() throws Exception {
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		AchieveSDK.getInstance().showBackPressedDialog(activity);
		// The exit dialog opened after the login dialog; its positive button must finish the
		// activity.
		awaitDialog(login).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.pause();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseAndResumeReachTheFacebookHelper() {
		// The activity's pause and resume must reach AppEventsLogger's deactivateApp and
		// activateApp, which the stub records as a flag.
		controller.pause();
		assertFalse(AppEventsLogger.isActive());
		controller.resume();
		assertTrue(AppEventsLogger.isActive());
	}
}
