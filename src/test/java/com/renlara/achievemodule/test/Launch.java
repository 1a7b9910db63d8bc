/*
 * Starts TestActivity after Harness.start and waits until its dialog appears. It then prints one
 * line listing the activity's buttons, and a second with the dialog's title, its field hints and
 * the labels of its positive, neutral and negative buttons. Logs go to standard output, so the
 * SDK's own messages print alongside.
 */
package com.renlara.achievemodule.test;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, no test: the SDK server and Play billing stand-ins, then TestActivity, printing what
 * the screen shows once init and auto login are done. Run by `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Harness.start();
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		// The dialog appearing is taken as the sign that init and auto login have finished.
		Harness.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		StringBuilder screen = new StringBuilder("TestActivity:");
		// Expects the content view's first child to be a group holding only Buttons; any other
		// child would fail the cast.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			screen.append(" [").append(((Button) buttons.getChildAt(i)).getText()).append(']');
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		screen.append("\nover it, the dialog \"").append(Shadows.shadowOf(dialog).getTitle()).append("\":");
		// Each child of the dialog's view is read as a TextView for its hint.
		ViewGroup fields = (ViewGroup) Shadows.shadowOf(dialog).getView();
		for (int i = 0; i < fields.getChildCount(); i++) {
			screen.append(" (").append(((TextView) fields.getChildAt(i)).getHint()).append(')');
		}
		for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
			screen.append(" [").append(dialog.getButton(button).getText()).append(']');
		}
		System.out.println(screen);
	}
}
