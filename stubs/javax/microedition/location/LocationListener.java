/*
 * Stand-in for the phone's GPS (JSR 179): MicroEmulator has no location API. Not the real API,
 * only the members the MIDlet calls.
 */
package javax.microedition.location;

public interface LocationListener {

	void locationUpdated(LocationProvider provider, Location location);

	void providerStateChanged(LocationProvider provider, int newState);
}
