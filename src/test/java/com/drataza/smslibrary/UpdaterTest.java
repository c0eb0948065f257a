/*
 * Exercises Updater against the files StubServer serves. It covers Main's update button with the
 * server up and down, and the download LibraryContent offers when no library is installed. It also
 * covers getUpdateList's reading of the check reply, and updateSms on files written straight into
 * GlobParams.smsUpdateFileDir. update and acceptDownload both wait until their progress dialog
 * closes. Only then do they read the toasts and library state the work left behind.
 */
package com.drataza.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Library updates and the download of a missing library, from the server stand-in. */
public class UpdaterTest extends AppTest {

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Taps Main's update button and waits until the update's progress closes. */
	private static void update(Main main) {
		main.findViewById(R.id.main_btn_updatelib).performClick();
		// The dialog must be showing right after the click, which proves the update started; its
		// closing is the only sign the test has that the update ended.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void addsTheNewerTextsAndCardsThenIsUpToDate() throws Exception {
		startServer();
		Main main = start(Main.class);
		update(main);
		// Each finish message has the count in place of "$1": 5 new texts and 2 new cards from the
		// served update files.
		assertTrue(ShadowToast.showedToast(text(R.string.updater_update_sms_finish).replace("$1", "5")));
		assertTrue(ShadowToast.showedToast(text(R.string.updater_update_ecard_finish).replace("$1", "2")));
		assertEquals(3, library().getSmsVersion());
		assertEquals(2, new EcardManager(main, LibraryManager.DB_PATH()).getVersion());
		// "Valentine_s-Day" names the category "Valentine's Day"
		Activity content = start(LibraryContent.class, LibraryContent.KEY_GROUP, "Valentine's Day");
		idle();
		assertEquals(2, ((ListView) content.findViewById(R.id.libcontent_list)).getAdapter().getCount());
		assertEquals(2, new EcardManager(main, LibraryManager.DB_PATH()).getList("Christmas", 1, 0, Setting.SORT_BY_ZA).size());

		// Clearing the toasts makes showedToast below see only the second run's messages.
		ShadowToast.reset();
		update(main);
		assertTrue(ShadowToast.showedToast(text(R.string.updater_uptodate_smslibrary)));
		assertTrue(ShadowToast.showedToast(text(R.string.updater_uptodate_ecard)));
		// 12 texts in all: the 7 already present plus the 5 from the first run, so the second run
		// added none.
		assertEquals(7 + 5, library().getSmsNewest(1, 50).size());
	}

	@Test
	public void saysTheCheckFailedWhenTheServerIsDown() throws Exception {
		startServer();
		server.stop();
		// With no reply, both checks fail and the update still closes its progress, leaving the
		// library at version 1.
		update(start(Main.class));
		assertTrue(ShadowToast.showedToast(text(R.string.updater_check_smslibrary_fail)));
		assertTrue(ShadowToast.showedToast(text(R.string.updater_check_ecard_fail)));
		assertEquals(1, library().getSmsVersion());
	}

	/** Opens a list with no library and answers Yes to the offered download. */
	private static void acceptDownload() {
		// No library is installed in this test, so opening a list offers the libcontent_no_db
		// download instead of showing texts.
		start(LibraryContent.class, LibraryContent.KEY_GROUP, "Romance");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.libcontent_no_db), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle lets the Yes click put up the download's progress dialog, so the next
		// getLatestAlertDialog returns that dialog and not the offer.
		idle();
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void downloadsAMissingLibrary() throws Exception {
		startServer();
		acceptDownload();
		assertEquals(text(R.string.download_lib_succ), ShadowToast.getTextOfLatestToast());
		Activity content = start(LibraryContent.class, LibraryContent.KEY_GROUP, "Romance");
		idle();
		assertEquals(4, ((ListView) content.findViewById(R.id.libcontent_list)).getAdapter().getCount());
	}

	@Test
	public void saysWhenTheDownloadFailed() throws Exception {
		startServer();
		server.stop();
		acceptDownload();
		assertEquals(text(R.string.download_failed), ShadowToast.getTextOfLatestToast());
		// A failed download leaves DB_PATH empty, as it was before any library existed.
		assertEquals("", LibraryManager.DB_PATH());
	}

	@Test
	public void theServersReplyDecidesWhatIsFetched() throws Exception {
		installLibrary();
		startServer();
		Main app = start(Main.class);
		// Element 0 is the reply code: "100" followed by file names when newer files exist, and a
		// lone "101" when none do. Type 3 gets "102" from StubServer, which getUpdateList turns
		// into null.
		assertEquals("100", Updater.getUpdateList(app, 1)[0]);
		assertEquals("Valentine_s-Day.3.txt", Updater.getUpdateList(app, 1)[2]);
		library().setSmsVersion(3);
		assertEquals(1, Updater.getUpdateList(app, 1).length); // "101": up to date
		assertNull(Updater.getUpdateList(app, 3)); // no such library
		library().setSmsVersion(0);
		assertNull(Updater.getUpdateList(app, 1)); // an unknown version is never checked
	}

	private static int updateSmsWith(String name, String content) throws Exception {
		// The file goes where Updater reads update files from, so updateSms runs here without the
		// server.
		Files.write(new File(GlobParams.smsUpdateFileDir() + name).toPath(),
				content.getBytes("UTF-8"));
		return Updater.updateSms(RuntimeEnvironment.getApplication(), name);
	}

	@Test
	public void anUpdateFileAddsItsTextsOnlyWhenItIsNewer() throws Exception {
		installLibrary();
		// "Good-Night.2.txt" gives category "Good Night" at version 2. The body yields "Sleep
		// well" and "Sweet dreams", and updateSms returns that count of 2. The part before the
		// first §, the empty piece between §§ and the trailing newlines become no texts.
		assertEquals(2, updateSmsWith("Good-Night.2.txt", "header§Sleep well\n§§Sweet dreams\n"));
		assertEquals(2, library().getSmsVersion());
		List<Map<String, Object>> texts = library().getSmsContent("Good Night", 1, 0, Setting.SORT_BY_AZ);
		assertEquals("Sleep well", texts.get(0).get(LibraryManager.SMS_COL_BODY));
		assertEquals("Sweet dreams", texts.get(1).get(LibraryManager.SMS_COL_BODY));

		assertEquals(0, updateSmsWith("Jokes.2.txt", "§Not newer than the library")); // version 2 is had
		assertEquals(0, updateSmsWith("Jokes.txt", "§No version"));
		assertEquals(2, library().getSmsVersion());
	}
}
