/*
 * Stand-in for the phone's GPS (JSR 179): MicroEmulator has no location API. Not the real API,
 * only the members the MIDlet calls. The stand-in provider serves every criteria alike, so the
 * setters keep nothing.
 */
package javax.microedition.location;

public class Criteria {

	public void setVerticalAccuracy(int accuracy) {
	}

	public void setSpeedAndCourseRequired(boolean required) {
	}
}
