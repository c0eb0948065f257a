/*
 * Launcher screen. On create it first copies the bundled library into place when LibraryManager
 * reports none, then binds five buttons: four each open a screen and one starts Updater. The
 * options menu adds About and Settings, and any other item goes back to Activity's own handling.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * The launcher: copies the bundled library on first start and opens every part of the app.
 */
public class Main extends Activity {
	private Button btnLibrary, btnEcard, btnEmoticon, btnQuickText, btnUpdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// First start: the library that ships as an asset is copied where LibraryManager looks.
		if (LibraryManager.DB_PATH().length() == 0 && LibraryManager.DB_DIR().length() > 0) {
			// The copy runs only when DB_PATH is empty and DB_DIR is not. The target is DB_DIR and
			// DB_NAME joined with nothing between them. The copy finishes before any button
			// listener is set, so no screen can be opened before it.
			Functions.CopyAssets(this, LibraryManager.ASSET_NAME, LibraryManager.DB_DIR() + LibraryManager.DB_NAME);
		}

		btnLibrary = (Button) findViewById(R.id.main_btn_library);
		btnEcard = (Button) findViewById(R.id.main_btn_ecard);
		btnEmoticon = (Button) findViewById(R.id.main_btn_emoticon);
		btnQuickText = (Button) findViewById(R.id.main_btn_quicktext);
		btnUpdate = (Button) findViewById(R.id.main_btn_updatelib);

		btnLibrary.setOnClickListener(openOnClick(Library.class));
		btnEcard.setOnClickListener(openOnClick(Ecard.class));
		btnEmoticon.setOnClickListener(openOnClick(EmoticonInput.class));
		btnQuickText.setOnClickListener(openOnClick(QuickText.class));
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Updater.update(Main.this, null);
			}
		});
	}

	/**
	 * Makes one listener per target screen; the class is captured as final so each button starts
	 * its own activity.
	 */
	private View.OnClickListener openOnClick(final Class<?> screen) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Main.this, screen));
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.main_menu_about, 0, getString(R.string.main_menu_about));
		menu.add(Menu.NONE, R.id.main_menu_settings, 1, getString(R.string.main_menu_setting));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.main_menu_about) {
			startActivity(new Intent(this, About.class));
			return true;
		} else if (item.getItemId() == R.id.main_menu_settings) {
			startActivity(new Intent(this, Setting.class));
			return true;
		}
		// Items other than the two added above fall back to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
