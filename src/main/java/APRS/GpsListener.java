/*
 * Waits for position fixes from a JSR-179 location provider and keeps the last valid fix as plain
 * numbers. startListening registers this object and remembers its arguments. locationUpdated runs
 * on the provider's thread, stores the fix and raises a flag. waitForLocation polls that flag on
 * the caller's thread, then copies coordinates, speed and course into fields that the getters
 * read. startListening must be called before waitForLocation, or the wait never ends.
 */
package APRS;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public final class GpsListener implements LocationListener 
	{

	/**
	 * Volatile because locationUpdated writes these on the provider's thread while waitForLocation
	 * reads them on another.
	 */
	private volatile Location location = null;
	private volatile boolean locationReceived = false;
	private double latitude, longitude, altitude, speed, direction;
	private int retryCount = 0;
	private LocationProvider lp;
	private int interval;
	private int gpsTimeout;
	private int maxAge;
	
	public GpsListener()
	{
	}
	
	  public final String waitForLocation()
	  {
	    System.out.println("GPS Waiting for location");
	    try
	    {
	      while(!this.locationReceived)
	      {
	        LogTaskListener.sleepMillis(500);
	      }
	      // Cleared so the next call waits for a newer fix instead of reusing this one.
	      this.locationReceived = false;
	    }
	    catch(Throwable t)
	    {
	      t.printStackTrace();
	      return "Could not get position information\n" + t;
	    }
	    
	    System.out.println("GPS location received");
	    if (location.isValid())
	    {
	    	this.latitude = location.getQualifiedCoordinates().getLatitude();
	    	this.longitude = location.getQualifiedCoordinates().getLongitude();
	    	this.altitude = location.getQualifiedCoordinates().getAltitude();
	    	this.speed = location.getSpeed();
	    	this.direction = location.getCourse();
	    	retryCount = 0;
	    	return null;
	    }
	    else // !location.isValid()
	    {
	      // Post-increment: starting at 0, each of the first ten invalid fixes re-registers the
	      // listener; the eleventh sees 10, skips the re-registration, leaves the count at 11 and
	      // is reset to 0 below.
	      if(retryCount++ < 10)
	      {
	        System.out.println("GPS location retry nr: " + retryCount);
	        startListening(lp, interval, gpsTimeout, maxAge);
	      }
	      if (retryCount == 11)
	      {
	    	System.out.println("Next interval (no GPS), retry nr=0");
	    	retryCount = 0;
	      }
	      return "No location information";
	    }
	  }
	  
	final void startListening(LocationProvider lp, int interval, int gpsTimeout, int maxAge)
	{
		lp.setLocationListener(this, interval, gpsTimeout, maxAge);
		this.lp = lp;
		this.interval = interval;
		this.gpsTimeout = gpsTimeout;
		this.maxAge = maxAge;
	}

	public final void providerStateChanged(LocationProvider provider, int newState) 
	{
		System.out.println("GPS provider state changed " + newState);
	}
	
	public final void locationUpdated(LocationProvider provider,	Location location)
	{
		this.location = location;
		locationReceived = true;
		System.out.println("GPS Location updated");
	}

	  public final double getLatitude()
	  {
	    return latitude;
	  }

	  public final double getLongitude()
	  {
	    return longitude;
	  }

	  /**
	   * Converts m/s to km/h, so 10 m/s gives 36.0; returns -1.0 when the fix carried no speed.
	   */
	  public final double getSpeedKmh()
	  {
	    if (Double.isNaN(speed)) return -1.0;
		else return (speed*3600.0)/1000.0;
	  }

	  public final double getAltitude()
	  {
	    return altitude;
	  }
	  
	  public final double getCourse()
	  {
	    if (Double.isNaN(direction)) return -1.0;
	    else return direction;
	  }
}
