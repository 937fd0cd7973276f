/*
 * Stand-in for an APRS-IS server (no registry serves one): a small working replacement for trying
 * and testing the MIDlet on this machine. It listens on 127.0.0.1 only. On each connection it
 * sends a "# ..." banner, reads the login line "user CALL pass CODE vers ...", answers
 * "# logresp CALL verified|unverified, server NAME" and prints every further line it receives
 * with the login's callsign, until the client closes.
 *
 * Run: java aprsis.AprsIsServer PORT
 */
package aprsis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class AprsIsServer {

	static final String NAME = "STANDIN";

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("APRS-IS stand-in listening on 127.0.0.1:" + server.getLocalPort());
		serve(server, System.out);
	}

	/** Accepts clients until the server socket is closed, each on its own thread. */
	public static void serve(ServerSocket server, final PrintStream out) {
		while (true) {
			final Socket client;
			try {
				client = server.accept();
			} catch (IOException e) {
				return;
			}
			new Thread() {
				public void run() {
					handle(client, out);
				}
			}.start();
		}
	}

	static void handle(Socket client, PrintStream out) {
		try (Socket s = client) {
			OutputStream to = s.getOutputStream();
			BufferedReader from = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
			send(to, "# " + NAME + " APRS-IS stand-in");
			String login = from.readLine();
			if (login == null) {
				return;
			}
			out.println("login: " + login);
			String[] words = login.trim().split(" +");
			String call = words.length > 1 && words[0].equals("user") ? words[1] : "?";
			boolean verified = words.length > 3 && words[2].equals("pass") && words[3].equals(String.valueOf(passcode(call)));
			send(to, "# logresp " + call + (verified ? " verified" : " unverified") + ", server " + NAME);
			for (String line; (line = from.readLine()) != null;) {
				// Lines are only printed here, not relayed on to other clients as a real APRS-IS
				// server does.
				out.println(call + ": " + line);
			}
		} catch (IOException e) {
			// the client went away; whatever it sent before is printed
		}
	}

	/**
	 * A client that closes with our lines unread resets the connection, and writing fails; what it
	 * sent before is still read.
	 */
	static void send(OutputStream to, String line) {
		try {
			to.write((line + "\r\n").getBytes("ISO-8859-1"));
			to.flush();
		} catch (IOException e) {
			// the client has gone
		}
	}

	/** The APRS-IS passcode of a callsign: its hash, without the -SSID, upper-cased. */
	static int passcode(String call) {
		int dash = call.indexOf('-');
		String c = (dash < 0 ? call : call.substring(0, dash)).toUpperCase();
		int hash = 0x73e2;
		for (int i = 0; i < c.length(); i += 2) {
			hash ^= c.charAt(i) << 8;
			if (i + 1 < c.length()) {
				hash ^= c.charAt(i + 1);
			}
		}
		return hash & 0x7fff;
	}
}
