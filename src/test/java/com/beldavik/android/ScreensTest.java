/*
 * Drives the guide and main screens directly through Robolectric. The guide test moves the pager
 * and checks the dots and the entry button. The main-page test checks which URL loads and that
 * links stay in the WebView. It also checks that Back goes back in history before it shows the
 * exit dialog, whose OK button finishes the activity.
 */
package com.beldavik.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class ScreensTest extends AppTestCase {

	private static void assertDotOn(StartActivity start, int page) {
		// Same order as StartActivity.circleIds, so index i is the dot for page i.
		int[] dots = { R.id.circle1, R.id.circle2, R.id.circle3, R.id.circle4 };
		for (int i = 0; i < dots.length; i++) {
			ImageView dot = (ImageView) start.findViewById(dots[i]);
			// Only the dot for the given page should be shi; all the others should be kong.
			assertEquals(i == page ? R.drawable.shi : R.drawable.kong, shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void guideDotsFollowThePageAndEntryOpensMainPage() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ViewPager pager = (ViewPager) start.findViewById(R.id.vPager);
		assertEquals(4, pager.getAdapter().getCount());
		assertDotOn(start, 0);
		pager.setCurrentItem(2);
		assertDotOn(start, 2);
		// Moves to the last page, the only one that carries the entry button.
		pager.setCurrentItem(3);
		start.findViewById(R.id.entry).performClick();
		assertStarted(MainActivity.class);
		assertTrue(start.isFinishing());
	}

	@Test
	public void mainPageLoadsItsUrlKeepsLinksAndGoesBackThenAsksToExit() throws Exception {
		String url = "http://m.shop.example/index.php/mobile/user/login";
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("url", url))
				.setup().get();
		assertEquals(url, shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
		// A second launch without the extra should show the fallback AppConfig.URL.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = (WebView) main.findViewById(R.id.webView);
		ShadowWebView web = shadowOf(webView);
		assertEquals(AppConfig.URL, web.getLastLoadedUrl());
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.appsite.example/a"));
		assertEquals("http://m.appsite.example/a", web.getLastLoadedUrl());
		// Two history entries make canGoBack true, so the first Back should call goBack and open
		// no dialog.
		web.pushEntryToHistory(AppConfig.URL);
		web.pushEntryToHistory("http://m.appsite.example/a");
		main.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The second Back is expected to find no history left and open the exit dialog.
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.exit_title), shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.exit_content), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// exit finishes every activity MyActivityManager holds, this one included.
		assertTrue(waitFor(main::isFinishing));
	}
}
