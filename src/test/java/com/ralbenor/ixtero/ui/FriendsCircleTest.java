/*
 * Tests the friends circle activity against the server's HTTP side. Helpers post and read the feed
 * directly over HTTP as other clients, while the UI is driven from the find tab. Before each test,
 * a small JPEG is written into the external-storage camera folder and MediaImages is registered
 * under the media authority, so the picture picker finds that file. Posting, praising, commenting,
 * deleting and changing the cover are each checked twice: in the shown rows, and in what the
 * server then returns. The picker helper keeps the request it started so that the result can be
 * delivered back by hand.
 */
package com.ralbenor.ixtero.ui;

import static com.ralbenor.ixtero.ui.HomeScreen.lastForResult;
import static com.ralbenor.ixtero.ui.HomeScreen.row;
import static com.ralbenor.ixtero.ui.HomeScreen.shows;
import static com.ralbenor.ixtero.ui.HomeScreen.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The friends circle of alice, opened from the find tab, against the stand-in's HTTP side. */
public class FriendsCircleTest extends AliceAtHome {
	/**
	 * The field is static because MediaImages is a static nested class created by Robolectric, and
	 * it must still read the path set before each test.
	 */
	private static String picture;

	/** The device's pictures, as MediaStore lists them. */
	public static class MediaImages extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void pictureOnTheDevice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Removes any file at Constants.JSONOLDFILENAME, so each test starts without it.
		new File(Constants.JSONOLDFILENAME).delete();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		picture = new File(dir, "picnic.jpg").getAbsolutePath();
		FileOutputStream out = new FileOutputStream(picture);
		// A 64 by 48 bitmap is compressed as JPEG at quality 90, which gives the picker a real
		// image file.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// "media" is the authority that MediaStore URIs use, so the app's image queries reach
		// MediaImages.
		Robolectric.setupContentProvider(MediaImages.class, "media");
	}

	private JSONObject ask(String page, JSONObject data) throws Exception {
		// The page already carries its ACTION parameter, so DATA is added with "&" and its JSON is
		// URL-encoded as UTF-8. The whole reply is read byte by byte and parsed as one JSON
		// object.
		InputStream in = new URL("http://" + server.getHost() + ":" + server.getHttpPort() + "/ucmbfriends/" + page
				+ "&DATA=" + URLEncoder.encode(data.toString(), "UTF-8")).openStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			body.write(b);
		}
		in.close();
		return new JSONObject(body.toString("UTF-8"));
	}

	/** Another client posts to the circle. */
	private void post(String user, String text) throws Exception {
		ask("ucmbShare.jsp?ACTION=POST", new JSONObject().put("TYPE", "SHARE").put("USERID", user).put("MESSAGE", text));
	}

	/** The posts the stand-in holds, newest first. */
	private JSONArray feed() throws Exception {
		// Asks for up to 50 posts, starting at 1, and returns the LIST array. The tests treat
		// index 0 as the latest post.
		return ask("ucmbShare.jsp?ACTION=GET",
				new JSONObject().put("START", "1").put("LIMIT", "50").put("TYPE", "PERRING")).getJSONArray("LIST");
	}

	private Activity circle;

	/** Opens the circle from the find tab and waits until its first answer is shown. */
	private ListView openCircle() {
		screen.tab("find").getView().findViewById(R.id.find_layout_friendscircle).performClick();
		// followLast gives the activity that the click started. The wait ends when its loading
		// view is gone.
		circle = host.followLast();
		final ListView feed = (ListView) circle.findViewById(R.id.xListView);
		assertTrue("feed", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return circle.findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		}));
		return feed;
	}

	/** The laid-out row of the feed that shows the text. */
	private View shownRow(final ListView list, final String text) {
		// The one-element array lets the anonymous Callable hand the row back. Only laid-out
		// children are searched, so the returned view is the one on screen and its buttons can be
		// clicked.
		final View[] found = new View[1];
		assertTrue(text, AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getChildCount(); i++) {
					if (shows(list.getChildAt(i), text)) {
						found[0] = list.getChildAt(i);
						return true;
					}
				}
				return false;
			}
		}));
		return found[0];
	}

	private void waitGone(final ListView list, final String text) {
		assertTrue(text + " gone", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				// row returns a negative value once no row shows the text.
				return row(list, text) < 0;
			}
		}));
	}

	private Intent pickerRequest;

	/** Opens the picture picker the screen started for a result and waits for its grid of pictures. */
	private Activity picker(Activity from) {
		// The request intent is kept so the picker's result can later be delivered to the
		// requesting activity with that same intent.
		pickerRequest = lastForResult(from).intent;
		final Activity grid = host.start(pickerRequest);
		assertTrue("pictures", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				GridView g = (GridView) grid.findViewById(R.id.id_gridView);
				// The grid must hold two cells before a picture is clicked. clickPicture uses the
				// second one, at index 1.
				return g.getAdapter() != null && g.getAdapter().getCount() == 2;
			}
		}));
		return grid;
	}

	private static void clickPicture(Activity grid) {
		GridView g = (GridView) grid.findViewById(R.id.id_gridView);
		// The click goes to a fresh view of cell 1 made by the adapter, and then the main loop is
		// pumped so the selection is handled.
		g.getAdapter().getView(1, null, g).findViewById(R.id.id_item_image).performClick();
		AppHost.pump(100);
	}

	@Test
	public void theFeedShowsThePostsOfTheStandIn() throws Exception {
		post("bob", "Lunch at noon");
		ListView feed = openCircle();
		View row = shownRow(feed, "Lunch at noon");
		assertTrue(shows(row, "Bob"));
		// A post by another user must show that user's name and no delete button.
		assertEquals(View.GONE, row.findViewById(R.id.delete).getVisibility());
	}

	@Test
	public void postingTextWithAPickedPictureAddsAPostThatTheFeedShows() throws Exception {
		ListView feed = openCircle();
		circle.findViewById(R.id.top_header_chat).performClick();
		// The header button opens a dialog, and its phototext item starts the picture picker for a
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.phototext).performClick();
		Activity grid = picker(circle);
		clickPicture(grid);
		// The header text button is clicked once after picking and again after typing the message.
		// Only after the second click must the grid activity finish.
		grid.findViewById(R.id.top_header_text).performClick();
		((EditText) grid.findViewById(R.id.nowidea)).setText("Picnic photos");
		grid.findViewById(R.id.top_header_text).performClick();
		assertTrue(grid.isFinishing());
		// The grid's result code and intent are handed to the circle with the saved request. The
		// new post must then be listed, and the server's latest post must be alice's, with one
		// IMAGEIDBIG entry.
		shadowOf(circle).receiveResult(pickerRequest, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		waitForRow(feed, "Picnic photos");
		JSONObject mine = feed().getJSONObject(0);
		assertEquals("alice", mine.getString("USERID"));
		assertEquals("Picnic photos", mine.getString("MESSAGE"));
		assertEquals(1, mine.getJSONArray("IMAGEIDBIG").length());
	}

	@Test
	public void aCommentAndAPraiseAreStoredAndShown() throws Exception {
		post("bob", "Team dinner tonight");
		ListView feed = openCircle();
		shownRow(feed, "Team dinner tonight").findViewById(R.id.imgButton).performClick();
		// The row's button opens a popup, and praise is clicked first. When the popup is opened
		// again, its comment item must read "Comment".
		shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.popu_praise).performClick();
		shownRow(feed, "Team dinner tonight").findViewById(R.id.imgButton).performClick();
		TextView comment = (TextView) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.popu_comment);
		assertEquals("Comment", comment.getText().toString());
		comment.performClick();
		AppHost.pump(100);
		((EditText) circle.findViewById(R.id.edit_comments)).setText("Count me in");
		circle.findViewById(R.id.btn_comments).performClick();
		// Polls the server until the latest post has exactly one praise and one comment, because
		// the two requests complete on their own.
		assertTrue("stored", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONObject post = feed().getJSONObject(0);
				return post.getJSONArray("PRAISES").length() == 1 && post.getJSONArray("LISTER").length() == 1;
			}
		}));
		JSONObject post = feed().getJSONObject(0);
		assertEquals("alice", post.getJSONArray("PRAISES").getJSONObject(0).getString("PRAISEURI"));
		assertEquals("Count me in", post.getJSONArray("LISTER").getJSONObject(0).getString("CONTENT"));
		View row = shownRow(feed, "Team dinner tonight");
		// The praise line shows the username alice, while the comment line starts with the display
		// name Alice.
		assertEquals("alice", ((TextView) row.findViewById(R.id.praise_text)).getText().toString());
		ListView comments = (ListView) row.findViewById(R.id.comments_text);
		assertEquals("Alice: Count me in", ((TextView) comments.getAdapter().getView(0, null, comments)
				.findViewById(R.id.comments_name)).getText().toString());
	}

	@Test
	public void deletingOnesOwnPostRemovesIt() throws Exception {
		post("bob", "Keep this");
		post("alice", "Remove this");
		ListView feed = openCircle();
		// Only alice's own post is deleted. The positive button of the confirm dialog sends the
		// delete, and the server must keep only bob's post.
		shownRow(feed, "Remove this").findViewById(R.id.delete).performClick();
		AppHost.pump(100);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitGone(feed, "Remove this");
		assertEquals(1, feed().length());
		assertEquals("Keep this", feed().getJSONObject(0).getString("MESSAGE"));
	}

	@Test
	public void aUsersOwnCircleListsOnlyThatUsersPosts() throws Exception {
		post("alice", "Mine only");
		post("bob", "From bob");
		ListView feed = openCircle();
		shownRow(feed, "From bob");
		// Child 0 of the list carries the face image. Clicking it must open alice's own circle,
		// which lists her post and not bob's.
		feed.getChildAt(0).findViewById(R.id.faceimage).performClick();
		Activity own = host.followLast();
		ListView list = (ListView) own.findViewById(R.id.selfListView);
		waitForRow(list, "Mine only");
		assertEquals(-1, row(list, "From bob"));
	}

	@Test
	public void aChangedCoverIsUploaded() throws Exception {
		post("bob", "Nice view");
		ListView feed = openCircle();
		shownRow(feed, "Nice view");
		// The cover image on child 0 must show the change-cover layout. Its phonetext item starts
		// the picker, and the picked picture then goes to a clip activity started from the grid's
		// request.
		feed.getChildAt(0).findViewById(R.id.headfaceImage).performClick();
		assertEquals(View.VISIBLE, circle.findViewById(R.id.changeover_layout).getVisibility());
		circle.findViewById(R.id.phonetext).performClick();
		Activity grid = picker(circle);
		clickPicture(grid);
		Activity clip = host.start(lastForResult(grid).intent);
		clip.findViewById(R.id.top_header_text).performClick();
		assertTrue(clip.isFinishing());
		// Polls until the cover request for alice answers with MSGID "0". The head picture file
		// for alice must then exist locally.
		assertTrue("cover at the stand-in", AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "0".equals(ask("ucmbCover.jsp?ACTION=GET", new JSONObject().put("USERID", "alice"))
						.getString("MSGID"));
			}
		}));
		assertTrue(new File(Constants.headpicture("alice")).exists());
	}
}
