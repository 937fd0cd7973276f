/*
 * Stand-in for the phone's GPS (JSR 179): MicroEmulator has no location API. Not the real API,
 * only the members the MIDlet calls.
 *
 * It reads its fixes from the text file named by the system property "gps.fixes": one fix a line,
 * "latitude,longitude,altitude m,speed m/s,course deg" with NaN where unknown, or "invalid" for a
 * fix without position; blank lines and lines starting with # are skipped. A registered listener
 * gets the next fix at once, then one every interval seconds (the property "gps.period", in ms,
 * sets a shorter period), until the file ends or the listener is removed. Registered again, it
 * goes on where it left off.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationProvider {

	private final List<Location> fixes;
	private int next;
	/** Bumped by each registration, so the thread of an earlier one stops. */
	private int generation;

	private LocationProvider(List<Location> fixes) {
		this.fixes = fixes;
	}

	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		String file = System.getProperty("gps.fixes");
		if (file == null) {
			throw new LocationException("no GPS: system property gps.fixes names no fixes file");
		}
		List<Location> fixes = new ArrayList<Location>();
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				if (line.equalsIgnoreCase("invalid")) {
					fixes.add(new Location());
					continue;
				}
				String[] f = line.split(",");
				fixes.add(new Location(
						new QualifiedCoordinates(Double.parseDouble(f[0]), Double.parseDouble(f[1]), Float.parseFloat(f[2])),
						Float.parseFloat(f[3]), Float.parseFloat(f[4])));
			}
		} catch (IOException | RuntimeException e) {
			throw new LocationException("cannot read GPS fixes file " + file + ": " + e);
		}
		return new LocationProvider(fixes);
	}

	/**
	 * @param interval seconds between fixes, -1 for the default of one second
	 */
	public synchronized void setLocationListener(final LocationListener listener, int interval, int timeout, int maxAge) {
		final int mine = ++generation;
		if (listener == null) {
			return;
		}
		// timeout and maxAge are ignored, and an interval of 0 still sends fixes. JSR 179 sends
		// only state changes for 0 and rejects intervals below -1.
		final long period = Long.getLong("gps.period", interval > 0 ? interval * 1000L : 1000L).longValue();
		Thread feeder = new Thread("GPS stand-in") {
			public void run() {
				while (true) {
					Location fix;
					synchronized (LocationProvider.this) {
						if (generation != mine || next >= fixes.size()) {
							return;
						}
						fix = fixes.get(next++);
					}
					listener.locationUpdated(LocationProvider.this, fix);
					try {
						Thread.sleep(period);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		feeder.setDaemon(true);
		feeder.start();
	}
}
