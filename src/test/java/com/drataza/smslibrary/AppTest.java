/*
 * Base for the Robolectric tests. Before each test the error log is pointed into a fresh
 * TemporaryFolder. A test that calls startServer gets StubServer behind the HTTP proxy properties,
 * and stopServer puts those properties back afterwards. The helpers install the bundled library,
 * start screens with string extras, follow the screen that another one started, and run the main
 * looper, since work from background threads only shows up once its messages run there.
 */
package com.drataza.smslibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** What the tests share: the log kept in a temporary folder, the library, the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected StubServer server;
	private String proxyHost, proxyPort;

	@Before
	public void keepLogAside() {
		// Logs keeps its paths in static fields, so each test must set them again or its log would
		// land outside its own temporary folder.
		Logs.LOG_DIRECTORY = tmp.getRoot() + "/log/";
		Logs.LOG_FILE = Logs.LOG_DIRECTORY + "error.log";
	}

	@After
	public void stopServer() {
		if (server == null) return;
		server.stop();
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
	}

	private static void restore(String key, String value) {
		// A saved null means the property was unset, and setProperty rejects a null value, hence
		// clearProperty.
		if (value == null) System.clearProperty(key);
		else System.setProperty(key, value);
	}

	/** Starts the server stand-in and points the JVM's proxy setting at it. */
	protected void startServer() throws java.io.IOException {
		server = StubServer.start(0);
		// Saved before being overwritten so that stopServer can restore them.
		proxyHost = System.getProperty("http.proxyHost");
		proxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** The bundled library where the app looks for it, as Main copies it on its first start. */
	protected static void installLibrary() {
		Functions.CopyAssets(RuntimeEnvironment.getApplication(), LibraryManager.ASSET_NAME,
				LibraryManager.DB_DIR() + LibraryManager.DB_NAME);
	}

	protected static LibraryManager library() {
		return new LibraryManager(RuntimeEnvironment.getApplication(), LibraryManager.DB_PATH());
	}

	protected static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come in key/value pairs, and a trailing key with no value is dropped: ("a", "1",
		// "b") puts only a=1.
		for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that the given one started last, itself started. */
	protected static Activity follow(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call sees a different
		// started screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) fail("no screen was started");
		try {
			// The screen class is looked up by the name in the intent's component, and asSubclass
			// fails for a class that is not an Activity.
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main thread's messages of the next moment: a layout, a dialog's button. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs the main thread's messages until the condition holds: work of other threads lands there. */
	protected static void waitFor(BooleanSupplier condition) {
		// At most 500 rounds, each moving the looper 100 ms and sleeping 20 ms for real, so about
		// 10 s of wall time pass before the test fails.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}
}
