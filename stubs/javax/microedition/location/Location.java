/*
 * Stand-in for the phone's GPS (JSR 179): MicroEmulator has no location API. Not the real API,
 * only the members the MIDlet calls. One fix read from the fixes file; NaN where unknown.
 */
package javax.microedition.location;

public class Location {

	private final QualifiedCoordinates coordinates;
	private final float speed;
	private final float course;

	/** An invalid fix: no coordinates. */
	Location() {
		this(null, Float.NaN, Float.NaN);
	}

	Location(QualifiedCoordinates coordinates, float speed, float course) {
		this.coordinates = coordinates;
		this.speed = speed;
		this.course = course;
	}

	public boolean isValid() {
		return coordinates != null;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}

	/** Metres per second, NaN when unknown. */
	public float getSpeed() {
		return speed;
	}

	/** Degrees from true north, NaN when unknown. */
	public float getCourse() {
		return course;
	}
}
