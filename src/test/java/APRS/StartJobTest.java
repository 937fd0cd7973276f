/*
 * Runs Start with a valid fix, an invalid one and one with NaN speed and course, six seconds
 * apart, then checks the statuses and the received lines.
 */
package APRS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartJobTest {

	@Test
	public void sendsEachFixToTheServerAndRestartsListeningAfterAnInvalidFix() throws Exception {
		Host.fixes("60.1699,24.9384,15,8.5,45\ninvalid\n-33.8688,-70.6693,520,NaN,NaN\n", 6000);
		String server = Host.server();
		AprsMidlet midlet = Host.start();
		Host.configure(midlet, server, "hello", 0, 1);

		Host.select(midlet, 0);
		Host.showing(midlet, midlet.getMainScreen());
		Host.until("first packet", 10000, () -> Host.packets() == 1);
		long first = System.currentTimeMillis();
		Host.until("sent", 3000, () -> "Location has been sent".equals(Host.status(midlet)));
		Host.until("the time", 3000, () -> Host.status(midlet).matches("\\d\\d:\\d\\d:\\d\\d"));
		Host.until("invalid fix", 10000, () -> "No GPS satellites found!".equals(Host.status(midlet)));
		// The invalid fix comes about 6 s after the first packet; waiting out another period would
		// put the second packet near 12 s, past the 10 s bound.
		Host.until("second packet", 10000, () -> Host.packets() == 2);
		// The restarted listener gets the next fix at once, not a whole period later.
		assertTrue(System.currentTimeMillis() - first < 10000);

		String lines = Host.received.toString();
		assertTrue(lines, lines.startsWith("login: user N0CALL-9 pass 13023 vers "));
		assertTrue(lines, lines.contains("N0CALL-9: N0CALL-9>APRS,TCPIP*:!6010.19N/02456.30E[045/017hello\n"));
		// -33.8688 is 33 degrees 52.128 minutes, so "3352.13S"; NaN speed and course leave out the
		// "045/017" field of the first packet.
		assertTrue(lines, lines.contains("N0CALL-9: N0CALL-9>APRS,TCPIP*:!3352.13S/07040.16W[hello\n"));
		assertEquals(lines, 3, lines.split("login: ").length - 1);
	}
}
