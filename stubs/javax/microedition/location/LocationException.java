/*
 * Stand-in for the phone's GPS (JSR 179): MicroEmulator has no location API. Not the real API,
 * only the members the MIDlet calls.
 */
package javax.microedition.location;

public class LocationException extends Exception {

	public LocationException(String message) {
		super(message);
	}
}
