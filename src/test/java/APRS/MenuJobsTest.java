/*
 * Drives one MIDlet, started once for the whole class, through the menu's entries and the host's
 * pause and start, then checks the event log's limit. The tests share that MIDlet, its stored
 * settings and its event log, and they wait on the screens they expect because Display.setCurrent
 * is queued.
 */
package APRS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Task;

/** The jobs that run from the menu without starting the task, and the rules they rest on. */
public class MenuJobsTest {

	static AprsMidlet midlet;

	@BeforeClass
	public static void launch() {
		midlet = Host.start();
	}

	@Test
	public void launchShowsTheMainMenu() {
		List menu = midlet.getMainMenuList();
		String[] entries = { "Start", "Configuration", "Log", "Help", "About" };
		assertEquals(entries.length, menu.size());
		for (int i = 0; i < entries.length; i++) {
			// Labels are trimmed before comparing, so padding around them does not matter.
			assertEquals(entries[i], menu.getString(i).trim());
		}
	}

	@Test
	public void configurationOkSavesCancelLeavesAndTheNextStartPrefills() {
		// Interval choice 2 and symbol choice 1 are stored as "2" and "1", and the running task
		// reads choice 2 as 300.
		Host.configure(midlet, "127.0.0.1:14580", "", 2, 1);
		SettingsStore stored = new SettingsStore();
		assertEquals("N0CALL-9", stored.getCallsign());
		assertEquals("127.0.0.1:14580", stored.getServer());
		assertEquals("2", stored.getInterval());
		assertEquals("1", stored.getSymbol());
		assertEquals(300, AprsTask.getInterval(midlet.aprsTask));

		Host.select(midlet, 1);
		midlet.getCallTextField().setString("OTHER");
		// Cancel after editing the callsign must leave the saved "N0CALL-9" in the store.
		midlet.commandAction(midlet.getCancelCommand(), midlet.getConfigForm());
		Host.showing(midlet, midlet.getMainMenuList());
		assertEquals("N0CALL-9", new SettingsStore().getCallsign());

		// Constructing a task fills the form back from the stored settings, which the asserts
		// below read.
		new AprsTask(midlet); // as at the next start
		assertEquals("N0CALL-9", midlet.getCallTextField().getString());
		assertEquals("13023", midlet.getPasscodeTextField().getString());
		assertEquals("an empty setting reads back as a single space", " ", midlet.getCommentTextField().getString());
		assertEquals(2, midlet.getIntervalChoiceGroup().getSelectedIndex());
		assertEquals(1, midlet.getSymbolChoiceGroup().getSelectedIndex());
	}

	@Test
	public void startWithoutACallsignAsksForTheConfiguration() {
		midlet.getCallTextField().setString("");
		Host.select(midlet, 0);
		Host.showing(midlet, midlet.getAlert());
		assertEquals("Please configure parameters first", midlet.getAlert().getString());
		// The alert comes instead of the task, so its thread is not alive.
		assertFalse(midlet.aprsTask.isAlive());
	}

	@Test
	public void logShowsTheNumberedEntriesReadAfreshEachTime() {
		Host.select(midlet, 2);
		Host.showing(midlet, midlet.getLogTextBox());
		assertTrue(midlet.getLogTextBox().getString().startsWith("#0 "));
		midlet.commandAction(midlet.getBackCommand(), midlet.getLogTextBox());
		Host.showing(midlet, midlet.getMainMenuList());

		new EventLog().addLog("after the first read");
		Host.select(midlet, 2);
		// The log is read on the wait screen's thread, so the test polls until the new entry,
		// after its two spaces, ends the text.
		Host.until("read afresh", 5000, () -> midlet.getLogTextBox().getString().endsWith("  after the first read\n"));
	}

	@Test
	public void aFailedLogReadReturnsToTheScreenItWasOpenedFrom() {
		// The work sleeps 300 ms so the wait screen stays up long enough to be seen, then throws,
		// so the wait screen hands back BACK_COMMAND instead of LOG_COMMAND.
		midlet.getReadTask().setTask(new Task() {
			public void execute() {
				LogTaskListener.sleepMillis(300);
				throw new IllegalStateException("log unreadable");
			}
		});
		try {
			Host.select(midlet, 3);
			Host.showing(midlet, midlet.getHelpTextBox());
			midlet.switchDisplayable(null, midlet.getWaitScreen());
			Host.showing(midlet, midlet.getWaitScreen());
			// After the failure, the screen the log was opened from, the help text, comes back.
			Host.showing(midlet, midlet.getHelpTextBox());
		} finally {
			// Putting the log reader back keeps every other test that opens the log working.
			midlet.getReadTask().setTask(new LogTaskListener(midlet));
		}
	}

	@Test
	public void helpAndAboutReturnToTheMenu() {
		Host.select(midlet, 3);
		Host.showing(midlet, midlet.getHelpTextBox());
		midlet.commandAction(midlet.getHelpBackCommand(), midlet.getHelpTextBox());
		Host.showing(midlet, midlet.getMainMenuList());

		Host.select(midlet, 4);
		Host.showing(midlet, midlet.getAboutForm());
		midlet.commandAction(midlet.getBackCommand(), midlet.getAboutForm());
		Host.showing(midlet, midlet.getMainMenuList());
	}

	@Test
	public void theHostsPauseAndStartKeepTheScreen() {
		Host.select(midlet, 4);
		Host.showing(midlet, midlet.getAboutForm());
		midlet.pauseApp();
		midlet.startApp();
		Host.until("paused and resumed", 3000,
				() -> Host.log().contains("APRS task PAUSED") && Host.log().contains("APRS task RESUMED"));
		// The half second lets a queued screen change land before checking that About is still
		// showing.
		LogTaskListener.sleepMillis(500);
		assertSame("the menu is not rebuilt", midlet.getAboutForm(), midlet.getDisplay().getCurrent());
	}

	@Test
	public void theEventLogKeepsTheNewestFiftyOldestFirst() {
		EventLog log = new EventLog();
		for (int i = 0; i < 60; i++) {
			log.addLog("entry " + i);
			LogTaskListener.sleepMillis(2); // one entry a timestamp, so their order is defined
		}
		String[] entries = log.readLog();
		// Of 60 entries the newest 50 are kept, so the first read back is entry 10 and the last is
		// entry 59.
		assertEquals(50, entries.length);
		assertTrue(entries[0], entries[0].endsWith("  entry 10"));
		assertTrue(entries[49], entries[49].endsWith("  entry 59"));
	}
}
