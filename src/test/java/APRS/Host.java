package APRS;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import aprsis.AprsIsServer;

/** Runs the MIDlet in MicroEmulator, headless, as JOBS.md says; one MIDlet per JVM. */
final class Host {

	/** Every line the APRS-IS stand-in printed: logins and packets. */
	static final ByteArrayOutputStream received = new ByteArrayOutputStream();

	static AprsMidlet start() {
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "APRS.AprsMidlet" });
		AprsMidlet midlet = (AprsMidlet) MIDletBridge.getCurrentMIDlet();
		showing(midlet, midlet.getMainMenuList());
		return midlet;
	}

	/** Feeds the GPS stand-in these fixes, one each period. */
	static void fixes(String fixes, int periodMillis) throws Exception {
		File file = File.createTempFile("fixes", ".txt");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		out.write(fixes);
		out.close();
		// The LocationProvider stub reads these in getInstance, so set them before the MIDlet asks
		// for a provider.
		System.setProperty("gps.fixes", file.getPath());
		System.setProperty("gps.period", String.valueOf(periodMillis));
	}

	/** Starts the APRS-IS stand-in on a free port and returns its "host:port". */
	static String server() throws Exception {
		// Port 0 takes a free port, and getLocalPort reports the one taken.
		return "127.0.0.1:" + serve(0).getLocalPort();
	}

	/** Starts the APRS-IS stand-in on this port, 0 for a free one; closing the socket stops it. */
	static ServerSocket serve(int port) throws Exception {
		final ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> AprsIsServer.serve(socket, new PrintStream(received, true))).start();
		return socket;
	}

	static int packets() {
		// The -1 limit keeps trailing empty pieces, so n markers give n + 1 pieces even when a
		// packet ends the text. Example: "a>APRS,TCPIP*:x" splits into 2 pieces, which counts as 1
		// packet.
		return received.toString().split(">APRS,TCPIP\\*:", -1).length - 1;
	}

	static void configure(AprsMidlet midlet, String server, String comment, int interval, int symbol) {
		// Menu entry 1 is Configuration. OK must bring back the main menu, or the final wait
		// fails.
		select(midlet, 1);
		showing(midlet, midlet.getConfigForm());
		midlet.getCallTextField().setString("N0CALL-9");
		midlet.getPasscodeTextField().setString("13023");
		midlet.getServerTextField().setString(server);
		midlet.getCommentTextField().setString(comment);
		midlet.getIntervalChoiceGroup().setSelectedIndex(interval, true);
		midlet.getSymbolChoiceGroup().setSelectedIndex(symbol, true);
		midlet.commandAction(midlet.getOkCommand(), midlet.getConfigForm());
		showing(midlet, midlet.getMainMenuList());
	}

	static void select(AprsMidlet midlet, int entry) {
		midlet.getMainMenuList().setSelectedIndex(entry, true);
		midlet.mainMenuListAction();
	}

	/** Waits for the screen: Display.setCurrent is queued. */
	static void showing(AprsMidlet midlet, Displayable screen) {
		until("showing " + screen, 5000, () -> midlet.getDisplay().getCurrent() == screen);
	}

	static String log() {
		StringBuffer all = new StringBuffer();
		String[] entries = new EventLog().readLog();
		for (int i = 0; i < entries.length; i++) {
			all.append(entries[i]).append('\n');
		}
		return all.toString();
	}

	/** The main screen's status line, which has no getter. */
	static String status(AprsMidlet midlet) {
		try {
			Field status = MainScreen.class.getDeclaredField("status");
			status.setAccessible(true);
			// This goes by the field name, so renaming the field turns this into an
			// AssertionError.
			return (String) status.get(midlet.getMainScreen());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void until(String what, long timeoutMillis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		// Polls every 20 ms. The condition is checked once more after the deadline, so one that
		// turns true at the last moment still passes.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			LogTaskListener.sleepMillis(20);
		}
		assertTrue(what, condition.getAsBoolean());
	}
}
