/*
 * Checks both coordinate formats of Coordinates: the APRS position fields and the decimal-degree
 * display lines.
 */
package APRS;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinatesTest {

	@Test
	public void aprsFormatIsDegreesAndMinutesZeroPaddedInAllFourHemispheres() {
		Coordinates coordinates = new Coordinates();
		// 0.1699 degrees is 10.194 minutes, so 60.1699 gives "6010.19N"; -5.5 gives 5 degrees 30
		// minutes south.
		assertEquals("6010.19N", coordinates.formatLatitude(60.1699));
		assertEquals("0530.00S", coordinates.formatLatitude(-5.5));
		assertEquals("02456.30E", coordinates.formatLongitude(24.9384));
		assertEquals("00006.00W", coordinates.formatLongitude(-0.1));
	}

	@Test
	public void displayLinesAreDecimalDegreesCutToFourDigits() {
		// 60.16999 gives 60.1699: the digits are cut, not rounded up to 60.1700.
		assertEquals("60.1699N", Coordinates.formatNorthSouth(60.16999));
		assertEquals("33.8688S", Coordinates.formatNorthSouth(-33.8688));
		assertEquals("151.2093E", Coordinates.formatEastWest(151.2093));
		assertEquals("0.1000W", Coordinates.formatEastWest(-0.1));
	}
}
