/*
 * Stand-in for the phone's GPS (JSR 179): MicroEmulator has no location API. Not the real API,
 * only the members the MIDlet calls.
 */
package javax.microedition.location;

public class QualifiedCoordinates {

	private final double latitude;
	private final double longitude;
	private final float altitude;

	QualifiedCoordinates(double latitude, double longitude, float altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAltitude() {
		return altitude;
	}
}
