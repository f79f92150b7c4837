/*
 * Robolectric checks of App's once-per-process run counting and of the crash handler that
 * App.OnStart installs. TestHost.reset clears shared state before each test. The crash test
 * replaces the process-wide default handler and the locale, and restores both in finally so later
 * tests see the usual ones.
 */
package melmevio.lwp.lighthousetrueweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app;

	@Before
	public void setUp() {
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void runsAreCountedOncePerProcess() {
		// isSecondRun is false before any run is recorded and true after the first. WriteRunCount
		// counts at most once while wasWriteCount is set, and returns true only from the second
		// counted run on.
		assertFalse(App.isSecondRun(app));
		assertFalse(App.WriteRunCount(app));
		assertFalse(App.WriteRunCount(app));
		assertTrue(App.isSecondRun(app));
		// a new process
		App.wasWriteCount = false;
		assertTrue(App.WriteRunCount(app));
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("prfRunCount", 0));
	}

	@Test
	public void anUncaughtExceptionIsReportedAndHandedOn() throws Exception {
		final Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Locale locale = Locale.getDefault();
		try {
			// This recording handler is the one App's handler must pass the exception on to.
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
			App.OnStart(app);
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			// A second OnStart must keep the installed handler rather than wrap it again.
			App.OnStart(app);
			assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

			File folder = tmp.newFolder();
			// Points the handler's localPath field at a fresh folder so the report can be found
			// and read.
			ReflectionHelpers.setField(handler, "localPath", folder.getPath() + "/");
			// a date format with slashes ("2026/12/16")
			Locale.setDefault(Locale.JAPAN);
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("lamp broke");
			});
			crashing.start();
			// join returns only after the uncaught handler has run on the dying thread, so the
			// report is written and the exception passed on by then.
			crashing.join();
			assertEquals("lamp broke", handedOn[0].getMessage());
			// The report must be a single plain file directly in the folder; a name whose slashes
			// created subfolders would fail here.
			String report = new String(Files.readAllBytes(folder.listFiles()[0].toPath()));
			assertTrue(report.contains("IllegalStateException: lamp broke"));
		} finally {
			Locale.setDefault(locale);
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
