/*
 * Exercises the e-card screens, with the bundled library and StubServer installed before every
 * test. The viewer helper waits until the option bar shows, which the tests take as the picture
 * having been loaded into the e-card cache. cached builds the file Uri that every send action must
 * carry. The last two tests open Ecard in return mode, follow by hand the chain of screens started
 * for a result, and pass each result back with handBack, innermost screen first.
 */
package com.drataza.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** E-card home, viewer and full view, pictures from the server stand-in. */
public class EcardTest extends AppTest {

	@Before
	public void libraryAndServer() throws Exception {
		installLibrary();
		startServer();
	}

	private static Uri cached(String picture) {
		return Uri.fromFile(new File(GlobParams.ecardDir() + picture));
	}

	private static EcardViewer viewer(String... extras) {
		final EcardViewer viewer = start(EcardViewer.class, extras);
		waitFor(() -> viewer.findViewById(R.id.ecardviewer_view_option).getVisibility() == View.VISIBLE);
		return viewer;
	}

	@Test
	public void theGalleryShowsTheNewestCardsFromTheServerThenFromTheCache() {
		Ecard ecard = start(Ecard.class);
		final Gallery gallery = (Gallery) ecard.findViewById(R.id.gallery);
		assertEquals(3, gallery.getAdapter().getCount()); // two cards and the "more" tile
		// Position 2 is the last item, the "more" tile, which opens the viewer for the newest
		// cards.
		gallery.performItemClick(gallery.getAdapter().getView(2, null, gallery), 2, 2);
		Intent more = shadowOf(ecard).getNextStartedActivity();
		assertEquals(EcardViewer.class.getName(), more.getComponent().getClassName());
		assertEquals("Y", more.getStringExtra(EcardViewer.KEY_NEWEST));
		final File thumbnail = new File(GlobParams.ecardThnailDir() + "cake.png");
		// The thumbnail arrives from a background download, so the test waits for the file before
		// it stops the server.
		waitFor(() -> thumbnail.exists());

		// With the server gone, the cell built next can only come from the cached thumbnail.
		server.stop();
		ImageView cell = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		assertEquals("cake.png;0;2", cell.getTag());
		assertEquals(90, ((BitmapDrawable) cell.getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void theViewerStarsAndSendsTheCachedPicture() {
		// with none starred there is no picture to load
		EcardViewer none = start(EcardViewer.class, EcardViewer.KEY_GROUP, "Favorite", EcardViewer.KEY_FAVORITE, "Y");
		assertEquals(View.GONE, none.findViewById(R.id.ecardviewer_view_load).getVisibility());

		EcardViewer viewer = viewer(EcardViewer.KEY_GROUP, "Romance");
		assertTrue(new File(GlobParams.ecardDir() + "rose.png").exists());
		ImageView star = (ImageView) viewer.findViewById(R.id.ecardviewer_btn_favorite);
		assertEquals(View.VISIBLE, star.getVisibility());
		// The star writes "1" into the favorite column of card "1", read back through a new
		// EcardManager.
		star.performClick();
		assertEquals("1", new EcardManager(viewer, LibraryManager.DB_PATH()).getSingleItem("1").get(EcardManager.EC_COL_FAVORITE));
		// Once a card is starred, the favorites viewer must load a picture; otherwise viewer()
		// would time out.
		viewer(EcardViewer.KEY_GROUP, "Favorite", EcardViewer.KEY_FAVORITE, "Y");

		viewer.findViewById(R.id.ecardviewer_btn_sms).performClick();
		Intent mms = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mms.getAction());
		assertEquals(cached("rose.png"), mms.getParcelableExtra(Intent.EXTRA_STREAM));

		viewer.findViewById(R.id.ecardviewer_btn_email).performClick();
		// Mail goes through a chooser and attaches a list of streams, the first of which is the
		// cached picture.
		Intent mail = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(cached("rose.png"), attached.get(0));

		viewer.findViewById(R.id.ecardviewer_btn_share).performClick();
		// Unlike mail, share here starts its send intent directly, so the stream is read from the
		// started intent itself.
		assertEquals(cached("rose.png"), shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));

		// a second tap on the star takes it off
		star.performClick();
		assertEquals("0", new EcardManager(viewer, LibraryManager.DB_PATH()).getSingleItem("1").get(EcardManager.EC_COL_FAVORITE));
	}

	@Test
	public void oneManagerServesSeveralCallsAndACardWithNoStarValueGetsStarred() {
		// The same manager is used before and after the viewer writes to the database, so it must
		// see changes made through other connections.
		EcardManager cards = new EcardManager(RuntimeEnvironment.getApplication(), LibraryManager.DB_PATH());
		assertEquals(2, cards.getNewest(1, 5).size());
		assertEquals(1, cards.Star("1", true));
		assertEquals("1", cards.getSingleItem("1").get(EcardManager.EC_COL_FAVORITE));

		// The favorite column is set to NULL past both managers, and the connection is closed
		// before the viewer opens the file.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(LibraryManager.DB_PATH(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE tb_ecard SET favorite = NULL");
		db.close();
		EcardViewer viewer = viewer(EcardViewer.KEY_GROUP, "Romance");
		viewer.findViewById(R.id.ecardviewer_btn_favorite).performClick();
		// A NULL value counts as not starred, so a single tap leaves "1".
		assertEquals("1", cards.getSingleItem("1").get(EcardManager.EC_COL_FAVORITE));
	}

	@Test
	public void aPictureUriWithNoFilePathGivesNoPicture() {
		// A content Uri that names no file on disk, so both image helpers must answer null instead
		// of a bitmap.
		String unknown = "content://media/external/images/media/1";
		assertNull(ImageWorker.imageToQuality(RuntimeEnvironment.getApplication(), unknown, 800));
		assertNull(ImageWorker.imageToCertainResolution(RuntimeEnvironment.getApplication(), unknown, 80, 80));
	}

	@Test
	public void theFullViewShowsTheGreetingAndSendsThePicture() {
		final EcardViewerFull full = start(EcardViewerFull.class, EcardViewerFull.KEY_IMAGE, "cake.png",
				EcardViewerFull.KEY_GREETING, "Happy birthday!");
		waitFor(() -> full.findViewById(R.id.ecard_viewer_full_layout_option).getVisibility() == View.VISIBLE);
		assertEquals("Happy birthday!", ((EditText) full.findViewById(R.id.ecard_viewer_full_text)).getText().toString());
		assertTrue(new File(GlobParams.ecardDir() + "cake.png").exists());
		// Done only shows when the full view was started for a result, which start() does not do.
		assertEquals(View.GONE, full.findViewById(R.id.ecard_viewer_full_btn_done).getVisibility());

		full.findViewById(R.id.ecard_viewer_full_btn_sms).performClick();
		assertEquals(cached("cake.png"), shadowOf(full).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
		full.findViewById(R.id.ecard_viewer_full_btn_email).performClick();
		Intent mail = shadowOf(full).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(cached("cake.png"), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
		full.findViewById(R.id.ecard_viewer_full_btn_share).performClick();
		// In the full view, share goes through a chooser, so the stream sits on the wrapped
		// intent.
		Intent share = shadowOf(full).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(cached("cake.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Ecard in RETURN mode, and the viewer of the Romance cards that it opened for a result. */
	private Ecard ecard;
	/**
	 * The intent that Ecard started the viewer with; handBack needs it to match the result to
	 * Ecard's request.
	 */
	private Intent toViewer;

	private EcardViewer pickFromRomance() {
		ecard = start(Ecard.class, Ecard.KEY_RETURN, "Y");
		ExpandableListView list = (ExpandableListView) ecard.findViewById(R.id.ecard_list);
		// Expanding the first group and running the looper lays out its children: position 0 is
		// the group row and position 1 its first child, Romance.
		list.expandGroup(0);
		idle();
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		toViewer = shadowOf(ecard).getNextStartedActivityForResult().intent;
		final EcardViewer viewer = Robolectric.buildActivity(EcardViewer.class, new Intent(toViewer)).setup().get();
		waitFor(() -> viewer.findViewById(R.id.ecardviewer_view_option).getVisibility() == View.VISIBLE);
		return viewer;
	}

	/** The screens put their answer on their own intent, so each one gets a copy of the one started. */
	private static void handBack(Activity to, Intent started, Activity from) {
		// A screen sets its result and finishes, so a screen that is still open has nothing to
		// hand back.
		assertTrue(from.isFinishing());
		// receiveResult looks up the request code by the intent the screen was started with, then
		// delivers the result to the onActivityResult of to.
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void insertHandsTheCardBackThroughEcard() {
		EcardViewer viewer = pickFromRomance();
		viewer.findViewById(R.id.ecardviewer_btn_insert).performClick();
		handBack(ecard, toViewer, viewer);
		// Ecard passes the viewer's answer on: it finishes with RESULT_OK and the cached picture
		// as data.
		assertTrue(ecard.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ecard).getResultCode());
		assertEquals(cached("rose.png"), shadowOf(ecard).getResultIntent().getData());
	}

	@Test
	public void doneInTheFullViewHandsTheCardBack() {
		EcardViewer viewer = pickFromRomance();
		viewer.findViewById(R.id.ecardviewer_img_fullpic).performClick();
		Intent toFull = shadowOf(viewer).getNextStartedActivityForResult().intent;
		EcardViewerFull full = Robolectric.buildActivity(EcardViewerFull.class, new Intent(toFull)).setup().get();
		View done = full.findViewById(R.id.ecard_viewer_full_btn_done);
		assertEquals(View.VISIBLE, done.getVisibility());
		done.performClick();
		// Results go back innermost first, because the viewer only finishes after the full view's
		// answer has reached it.
		handBack(viewer, toFull, full);
		handBack(ecard, toViewer, viewer);
		assertEquals(cached("rose.png"), shadowOf(ecard).getResultIntent().getData());
	}
}
