/*
 * Checks that a server address with nothing listening leaves the task paused, its status asking
 * for network settings, and no location sent.
 */
package APRS;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class ServerDownTest {

	@Test
	public void aServerThatIsNotListeningLeavesTheTaskPaused() throws Exception {
		// Opening and closing a socket yields a local port that nothing listens on.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Host.fixes("60.1699,24.9384,15,8.5,45\n", 1000);
		AprsMidlet midlet = Host.start();
		Host.configure(midlet, "127.0.0.1:" + closed.getLocalPort(), "", 0, 0);

		Host.select(midlet, 0);
		Host.until("failure status", 10000, () -> "Check your network settings".equals(Host.status(midlet)));
		Host.until("paused", 10000, () -> Host.log().contains("APRS task PAUSED"));
		// Three more seconds show that no send follows the failure.
		LogTaskListener.sleepMillis(3000);
		String log = Host.log();
		assertTrue(log, log.contains("TCP/IP connection FAILED") && !log.contains("Sending location"));
		assertTrue("Check your network settings".equals(Host.status(midlet)));
	}
}
