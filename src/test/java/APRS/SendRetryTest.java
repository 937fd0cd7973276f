package APRS;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class SendRetryTest {

	@Test
	public void aPositionWhoseFirstConnectFailsIsSentOnTheRetry() throws Exception {
		// A 60-second period means only this one fix is sent during the test, so exactly one
		// packet is expected.
		Host.fixes("60.1699,24.9384,15,8.5,45\n", 60000);
		ServerSocket server = Host.serve(0);
		int port = server.getLocalPort();
		AprsMidlet midlet = Host.start();
		Host.configure(midlet, "127.0.0.1:" + port, "", 0, 0);

		Host.select(midlet, 0);
		// The server is down after the start's connection check and back before the retry.
		Host.until("connection check", 10000, () -> Host.received.toString().contains("login: "));
		server.close();
		Host.until("first connect", 10000, () -> Host.log().contains("--conn opened"));
		Host.serve(port);
		Host.until("packet", 10000, () -> Host.packets() == 1);
		assertTrue(Host.log().contains("Couldn't open TCP/IP, closing and retrying"));
	}
}
