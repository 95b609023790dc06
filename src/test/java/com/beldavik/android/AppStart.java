/*
 * Walks the app the way a user launch would. It opens the launcher activity and prints its view
 * tree, then follows each activity the app starts next, until none starts within about ten
 * seconds. Each view prints as its class, its resource name and what it shows.
 */
package com.beldavik.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** The start command (README), not a test: launches the app as Android would, follows each screen, prints it. */
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			System.out.println("== " + intent.getComponent().getShortClassName());
			print(open(intent).findViewById(android.R.id.content), "");
			// waitFor runs the main looper while it polls, so a screen that starts the next
			// activity from a posted or delayed task is still followed.
			intent = waitFor(() -> shadowOf(app).peekNextStartedActivity() != null) ? nextStarted() : null;
		}
	}

	private String name(int id) {
		// Views without an id report -1, which maps to an empty name instead of a failed resource
		// lookup.
		return id > 0 ? app.getResources().getResourceEntryName(id) : "";
	}

	private void print(View view, String indent) {
		Object shows = view instanceof TextView ? ((TextView) view).getText()
				: view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl()
				: view instanceof ImageView ? "image " + name(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId())
				: "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + name(view.getId()) + " " + shows);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
