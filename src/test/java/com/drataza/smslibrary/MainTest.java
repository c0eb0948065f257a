/*
 * Launches Main with StubServer running and checks two things. First, the first start moves
 * LibraryManager.DB_PATH from empty to DB_DIR plus DB_NAME, with an SMS version of 1. Second, each
 * of Main's four buttons and its About and Settings menu items opens a screen whose key view is
 * present. The open helper clicks a button, takes the activity Main started and checks both its
 * class and one view of its layout.
 */
package com.drataza.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;

/**
 * Main, the launcher, started as the README says (with the server stand-in running). Its
 * update button is tried in UpdaterTest.
 */
public class MainTest extends AppTest {

	@Before
	public void serverRuns() throws Exception {
		startServer();
	}

	@Test
	public void copiesTheBundledLibraryOnItsFirstStart() {
		assertEquals("", LibraryManager.DB_PATH());
		start(Main.class);
		assertEquals(LibraryManager.DB_DIR() + LibraryManager.DB_NAME, LibraryManager.DB_PATH());
		assertEquals(1, library().getSmsVersion());
	}

	private static Activity open(Main main, int button, Class<? extends Activity> screen, int viewOfScreen) {
		main.findViewById(button).performClick();
		Activity opened = follow(main);
		// Checking the class and a view of the layout catches a button wired to the wrong screen,
		// and also a screen whose layout lacks the expected list or view.
		assertEquals(screen, opened.getClass());
		assertNotNull(opened.findViewById(viewOfScreen));
		return opened;
	}

	@Test
	public void opensEveryScreen() {
		Main main = start(Main.class);
		open(main, R.id.main_btn_library, Library.class, R.id.library_list);
		open(main, R.id.main_btn_ecard, Ecard.class, R.id.ecard_list);
		open(main, R.id.main_btn_emoticon, EmoticonInput.class, R.id.emoji_vf_input);
		open(main, R.id.main_btn_quicktext, QuickText.class, R.id.qt_list);

		assertTrue(shadowOf(main).clickMenuItem(R.id.main_menu_about));
		assertNotNull(follow(main).findViewById(R.id.about_txtv_version));
		assertTrue(shadowOf(main).clickMenuItem(R.id.main_menu_settings));
		assertNotNull(follow(main).findViewById(R.id.setting_list));
	}
}
