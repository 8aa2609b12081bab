/*
 * Tests the find tab's app center and code scanner, and the news tab. Each test clicks a tab row
 * and follows the activity it starts through host. The app center test reads the grid's cells back
 * through its adapter, opens the mail app and checks the URL that the web view loaded against the
 * server's HTTP address. It then builds an AppCenterGridAdapter by hand for apps whose icon URL is
 * short or missing. The scan tests hold a code in ScanCamera, complete the pending result and
 * check which view of the result activity shows it.
 */
package com.ralbenor.ixtero.ui;

import static com.ralbenor.ixtero.ui.HomeScreen.clickRow;
import static com.ralbenor.ixtero.ui.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.IxteRoHomeActivity;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.camera.ScanCamera;
import com.ralbenor.ixtero.ui.views.AppCenterGridAdapter;
import com.ralbenor.ixtero.utils.MyApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

/** What the find tab opens (app center, scanning) and the news, against the stand-in. */
public class FindScreensTest extends AliceAtHome {

	private String http() {
		// This is the server's base HTTP address with no trailing slash, so callers append paths
		// that begin with "/".
		return "http://" + server.getHost() + ":" + server.getHttpPort();
	}

	private void findRow(int id) {
		screen.tab("find").getView().findViewById(id).performClick();
		// AppHost.pump(100) runs before callers look for the screen that the click started.
		AppHost.pump(100);
	}

	/** The group titles and app names of the app center grid, in order. */
	private static List<String> cells(GridView grid, List<View> views) {
		List<String> names = new ArrayList<String>();
		// Each cell is a new view taken from the adapter. A cell with a group button counts by the
		// button's text, and otherwise by its app text. Cells with neither are left out of both
		// lists, so names and views stay aligned by index.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			Button group = (Button) cell.findViewById(R.id.button);
			TextView app = (TextView) cell.findViewById(R.id.ItemText);
			if (group != null || app != null) {
				names.add(group != null ? group.getText().toString() : app.getText().toString());
				views.add(cell);
			}
		}
		return names;
	}

	@Test
	public void theAppCenterListsTheAppsByGroupAndOpensOneInTheWebActivity() throws Exception {
		findRow(R.id.appcenter_layout);
		Activity center = host.followLast();
		final GridView grid = (GridView) center.findViewById(R.id.appcenter_gridView);
		assertTrue("apps", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		}));
		List<View> views = new ArrayList<View>();
		// Group titles and apps come in grid order. views.get(2) is therefore the Mail cell, the
		// third entry of [Office, OA, Mail, Tools, Weather].
		assertEquals("[Office, OA, Mail, Tools, Weather]", cells(grid, views).toString());
		views.get(2).performClick();
		AppHost.pump(100);
		Activity web = host.followLast();
		assertEquals(http() + "/apps/mail",
				shadowOf((WebView) web.findViewById(R.id.app_web_view)).getLastLoadedUrl());

		// apps whose icon URL is short or missing get their cells too
		ArrayList<MyApp> apps = new ArrayList<MyApp>();
		// One app has a short icon URL and the other has none. Both must still show their names in
		// ItemText.
		apps.add(new MyApp(new JSONObject().put("appname", "Notes").put("appimg", "http://h/n.png")));
		apps.add(new MyApp(new JSONObject().put("appname", "Memo")));
		AppCenterGridAdapter adapter = new AppCenterGridAdapter(center, apps, "", "", "");
		assertEquals("Notes", text(adapter.getView(0, null, grid), R.id.ItemText));
		assertEquals("Memo", text(adapter.getView(1, null, grid), R.id.ItemText));
	}

	/** Scans the code with the scan screen the find tab opens; returns the screen that shows it. */
	private Activity scan(String code) {
		// findRow opens the scanner and holdCode sets the code. runForResult then returns it, and
		// followLast gives the activity started from that result.
		findRow(R.id.find_layout_qrcode);
		ScanCamera.holdCode(code);
		screen.runForResult(host);
		return host.followLast();
	}

	@Test
	public void aScannedUrlOpensInTheInternetActivityAndOtherTextShowsAsText() {
		// A URL must load in mWebView with the text view gone, and plain text must show in
		// mQRcodeText with the web view gone.
		Activity page = scan(http() + "/apps/oa");
		assertEquals(http() + "/apps/oa", shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.mQRcodeText).getVisibility());

		Activity text = scan("Meeting room 3");
		assertEquals("Meeting room 3", text(text.getWindow().getDecorView(), R.id.mQRcodeText));
		assertEquals(View.GONE, text.findViewById(R.id.mWebView).getVisibility());
	}

	@Test
	public void theNewsListShowsTheStandInsNewsAndOneOpensWithItsContent() {
		ListView news = (ListView) screen.tab(IxteRoHomeActivity.TAB_NEWS).getView().findViewById(R.id.news_list);
		HomeScreen.waitForRow(news, "Welcome");
		clickRow(news, "Maintenance");
		View content = screen.shown("newscontent").getView();
		// trim ignores any whitespace around the shown content. The header of the content screen
		// must carry the news title.
		assertEquals("The server restarts on Friday evening.", text(content, R.id.news_content_text).trim());
		assertEquals("Maintenance", text(content.findViewById(R.id.chat_header), R.id.top_header_title));
	}
}
