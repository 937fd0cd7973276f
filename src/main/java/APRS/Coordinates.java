package APRS;

import javax.microedition.location.Criteria;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

public final class Coordinates {
	
	/**
	 * Gets a handle for a location provider matching the criteria.
	 * @return the location provider, or null if it couldn't be obtained
	 */
	 static LocationProvider getProvider() {
		    LocationProvider provider = null;
		    try {
		      Criteria criteria = new Criteria();
		      criteria.setVerticalAccuracy(200); // This is actually vertical accuracy
		      criteria.setSpeedAndCourseRequired(true);
		      provider = LocationProvider.getInstance(criteria);
		      
		    } catch (LocationException e) {
		      e.printStackTrace();
		    }
		    return provider;
		  }	
	
    /*
     * Formats the given latitude into APRS protocol compatible format.
     *
     * 8 characters long string in the format DDMM.mmH
     *
     * @param latitude decimal-format latitude
     **/
    public final String  formatLatitude(double latitude) {
		return formatCoordinate(latitude, "NS", 8);
    }
    
    /*
     * Formats the given longitude into APRS protocol compatible format.
     *
     * 9 characters long string in the format DDDMM.mmH
     *
     * @param longitude decimal-format longitude
     **/
    public final String formatLongitude(double longitude) {
		return formatCoordinate(longitude, "EW", 9);
    }
    
    /*
     * Formats one coordinate amount.
     * 
     * @param coord the coordinate amount
     * @param hemisphere characters indicating the hemisphere (N/S or E/W)
     *        which coincide with positive and negative values of the coord.
     * @param totallen the total length of the string
     **/
    private static String formatCoordinate(double coord, String hemisphere, int totallen) {
    	// Positive or zero values use the first hemisphere letter. Negative values use the second
    	// letter and are made positive.
    	String h = "";
    	if ( coord >= 0.0 )	{
    	    h = hemisphere.substring(0, 1);
    	} else {
    	    h = hemisphere.substring(1, 2);
    	    coord = -coord;
    	}

    	// Adds half of the last printed digit of minutes, 0.005 minutes, in degrees. Digits beyond
    	// the second decimal are then cut, so the minutes are rounded.
    	coord += 0.005 / 60; // round
   	
    	// Whole degrees times 100 plus fractional degrees times 60 gives DDMM.mm. For example,
    	// 60.5 becomes 60.500083, then 6000 + 30.005 = 6030.005, printed as "6030.00N".
    	double fpart = coord - (int) coord;
    	double dpart = (int) coord*100 + fpart*60;

    	// The appended "0" makes sure at least two decimals exist before cutting at the point plus
    	// two digits.
    	String s = String.valueOf(dpart) + "0";
    	int j = s.indexOf(".");
    	
    	s = s.substring(0, j+3) + h;
 
    	// pad with leading zeros
    	if (s.length() < totallen)
    	  s = "0000".substring(0, totallen - s.length()) + s;
    	
    	return s;
        }
    

    /** 
     * Formats the given longitude (east-west - Y coordinate) into 
     * decimal degrees format. Has 4 digits after decimal point. 
     * Selects E or W hemisphere based on sign of the parameter. 
     * 
     * @param value The longitude decimal value in range -180..+180
     */
    public static String formatEastWest(double value) {
		if (value >= 0) {
		    return  LogTaskListener.truncateDecimal(value, 4) + "E";
		}
		return  LogTaskListener.truncateDecimal(-value, 4) + "W";
    }
    
    /** 
     * Formats the given latitude (north-south - X coordinate) into 
     * decimal degrees format. Has 4 digits after decimal separator. 
     * Selects N or S hemisphere based on the sign of the parameter. 
     * 
     * @param value The latitude decimal value in range -90..+90
     */
    public static String formatNorthSouth(double value) {
		if (value >= 0) {
		    return LogTaskListener.truncateDecimal(value, 4) + "N";
		}
		return LogTaskListener.truncateDecimal(-value, 4) + "S";
    }    
    

}
