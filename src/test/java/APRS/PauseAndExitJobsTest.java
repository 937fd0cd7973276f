/*
 * Starts a task fed 120 identical fixes a second apart, so fixes keep coming through the class;
 * with the methods sorted by name, test1 pauses and resumes it, then test2 exits the MIDlet.
 */
package APRS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** A running task, fed a fix a second: paused and resumed first, then the MIDlet exits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseAndExitJobsTest {

	static AprsMidlet midlet;

	@BeforeClass
	public static void startTask() throws Exception {
		StringBuffer fixes = new StringBuffer();
		for (int i = 0; i < 120; i++) {
			fixes.append("60.1699,24.9384,15,8.5,45\n");
		}
		Host.fixes(fixes.toString(), 1000);
		String server = Host.server();
		midlet = Host.start();
		Host.configure(midlet, server, "", 0, 0);
		Host.select(midlet, 0);
		// Setup ends only once the server has a packet, so the task is sending before either test.
		Host.until("a packet", 10000, () -> Host.packets() > 0);
	}

	@Test
	public void test1BackKeyPausesAndStartResumes() {
		midlet.getMainScreen().keyPressed(-7);
		Host.showing(midlet, midlet.getMainMenuList());
		Host.until("paused", 3000, () -> Host.log().contains("APRS task PAUSED"));
		LogTaskListener.sleepMillis(3000); // a fix taken before the pause may still go out
		int sent = Host.packets();
		LogTaskListener.sleepMillis(3000);
		// A packet count unchanged over three seconds shows the pause held.
		assertEquals("no packet while paused", sent, Host.packets());

		Host.select(midlet, 0);
		Host.showing(midlet, midlet.getMainScreen());
		Host.until("unpaused", 3000, () -> Host.log().contains("APRS task UNPAUSED"));
		// Selecting Start again shows the main screen and logs UNPAUSED before packets resume.
		Host.until("packets again", 10000, () -> Host.packets() > sent);
	}

	@Test
	public void test2ExitStopsTheTaskAndEndsTheMidlet() throws Exception {
		midlet.commandAction(midlet.getExitCommand(), midlet.getMainMenuList());
		// join waits at most 10 seconds; the assert then checks the loop really ended.
		midlet.aprsTask.join(10000);
		assertTrue("the task's loop ends", !midlet.aprsTask.isAlive());
		String log = Host.log();
		assertTrue(log, log.contains("APRS task STOPPED") && log.contains("APRS task DESTROYED"));
		// Once destroyed, this MIDlet is no longer the emulator's current one.
		assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
