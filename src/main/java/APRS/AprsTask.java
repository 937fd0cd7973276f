package APRS;

import java.util.Date;

import javax.microedition.location.LocationProvider;

/**
 * The main "logic" class of the APRS client that coordinates other classes. Runs as a
 * background thread.
 * 
 * Tasks:
 * - Tests the network connection
 * - Gets the location fixes from GPS device (with support of JSR 179)
 * - Opens TCP/IP connection to APRS-IS (APRS Internet Service), and sends the 
 *   location and other data to the APRS-IS
 * - Updates the main screen with the current status, speed & position etc.
 * 
 * APRS protocol summary:
 * 
 * 1. "First" TCP/IP connection to the APRS-IS. Mainly tests the network connection.
 *    The client sends the login line and reads the answer of the server:
 * 
 *      user LOGINCALL pass PASSCODE vers SW-NAME SW-VERSION<lf>
 * 
 * 2. Normal runtime operation
 *    The client logs in the same way and sends the position packet in this format:
 * 
 *      FROMCALL>APRS,TCPIP*:!LATITUDE/LONGITUDESYMBOL[COURSE/SPEED]comment<lf>
 * 
 *      LATITUDE  = "DDMM.mmH" (H = N or S)
 *      LONGITUDE = "DDDMM.mmH" (H = E or W)
 *      COURSE    = course in degrees, SPEED = speed in knots (only when the speed is known)
 */
public final class AprsTask
	extends Thread
{
	private volatile boolean stopRequested;
	private volatile boolean paused;

	// interface to the application UI
	private AprsMidlet midlet;

	private String callSign;
	private String passcode;
	private String server;
	private String symbol = ">"; // default APRS symbol
	private String comment = "";

	private int intervalSeconds = 60;
	private int intervalValues[] = { 60, 120, 300, 600, 1800, 3600, 43200 };
	// APRS symbols selectable in the UI
	private String symbolValues[] = { ">", "[", "$" };
	private Coordinates coordinates;

	// Connection to the APRS-IS service
	private AprsConnection connection;

	// The application log
	private EventLog eventLog;
	private SettingsStore settings;

	// Handle to the GPS device
	private LocationProvider locationProvider;
	private GpsListener locationListener;


	/**
	 * The main AprsTask that coordinates the GPS provider with APRS connection to the 
	 * APRS-IS server
	 */
	public AprsTask(AprsMidlet midlet) {
		// Any exception below is only logged, so fields not reached keep their defaults (symbol
		// ">", 60 s interval, empty comment).
		try {
			// Save reference to the APRS midlet
			this.midlet = midlet;
			// eventLog must be created before anything that can throw, because the catch block
			// logs through it.
			coordinates = new Coordinates();
			eventLog = new EventLog();
			eventLog.addLog("APRS started");
			settings = new SettingsStore();
			
			// pre-populate the text fields with existing values
			this.midlet.getCallTextField().setString(settings.getCallsign());
			callSign = settings.getCallsign();
			
			this.midlet.getPasscodeTextField().setString(settings.getPasscode());
			passcode = settings.getPasscode();
			
			this.midlet.getServerTextField().setString(settings.getServer());
			server = settings.getServer();

			
			this.midlet.getCommentTextField().setString(settings.getComment());
			comment = settings.getComment();

			// Interval and symbol are stored as the index of the selected choice, as a string, not
			// as the value itself.
			if (settings.getInterval() != null) {
				int idx = Integer.parseInt(settings.getInterval());
				System.out.println("interval index: " + idx);
				// verify that the row exists
				if (idx > intervalValues.length-1) {
					idx = 0;
				}
				this.midlet.getIntervalChoiceGroup().setSelectedIndex(idx, true);
				intervalSeconds = intervalValues[idx];
			}
			
			if (settings.getSymbol() != null) {
				System.out.println("rs.getMapSymbolIndex()" + settings.getSymbol());
				int idx = Integer.parseInt(settings.getSymbol());
				System.out.println("Symbol index: " + idx);
				// verify that the row does exist					
				if (idx > symbolValues.length-1) {
					idx = 0;
				}
				this.midlet.getSymbolChoiceGroup().setSelectedIndex(idx, true);
				symbol = symbolValues[idx];
			}
			
			// Create connection, even if not yet connected
			connection = new AprsConnection(server, callSign, passcode);
		}
		catch (Exception e) {
			System.out.println("Unexpected exception !" + e);
			e.printStackTrace();
			eventLog.addLog("Unexpected exception! " + e);
		}
	}
	
	/**
	 * The PauseTask work runs on its own thread, so the caller is not blocked. The paused flag is
	 * set right away, whether or not that thread has finished.
	 */
	public final void pause() {
		try {
			Thread thr = new Thread(new PauseTask(this));
		   	thr.start();
		}
		catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		paused = true;
	}
	
	/**
	 * Re-registering the GPS listener runs on its own thread. The status lines are cleared and the
	 * loop resumes on its next one-second tick.
	 */
	public final void unpause() {
		try {
			Thread thr = new Thread(new ListenerRestarter(this));
		   	thr.start();
		}
		catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		midlet.getMainScreen().setStatusOk(""); 
		midlet.getMainScreen().setStatusDetailOk("");
		paused = false;
	}
	
	/**
	 * Callback used when the task is stopped
	 */
	public final void onStop() {
		eventLog.addLog("APRS task STOPPED");
		this.stopRequested = true;
	}
	
	
	/**
	 * Callback used when the task is resumed from "paused" state
	 */
	public final void onResume() {
		eventLog.addLog("APRS task RESUMED");
	}
	
	/**
	 * Logs the destruction and requests the task loop to end
	 */
	public final void onDestroy()	{
		eventLog.addLog("APRS task DESTROYED");
		stopRequested = true;
	}
	
	/**
	 * Checks if the required settings are filled in
	 * 
	 * @return true if all looks OK
	 */
	public final boolean isConfigured() {
		// Check if all configuration parameters are set
		if (	midlet.getCallTextField() != null && 
			midlet.getPasscodeTextField() != null &&
			midlet.getServerTextField() != null &&
			midlet.getCallTextField().getString().length() > 0 &&
			midlet.getPasscodeTextField().getString().length() > 0 &&
			midlet.getServerTextField().getString().length() > 0 ) 
		 	{
			return true;
		}
			return false;
	}
	
	/**
	 * Refreshes the content of the log TextBox
	 */
	public final void refreshLog() {
		// Each entry is numbered from #0 in timestamp order, oldest first.
		StringBuffer sb = new StringBuffer();
		String[] logAll = eventLog.readLog();
		for (int i=0; i < logAll.length; i++) {
			sb.append( "#" + i + " " + logAll[i] + "\n");
		}
		String logText = sb.toString();
		// The device may grant a smaller maximum than asked for. The text is cut to whatever size
		// was actually granted so insert() fits.
		midlet.getLogTextBox().setMaxSize( logText.length() );
		if (logText.length() > midlet.getLogTextBox().getMaxSize() ) 
			logText = logText.substring(0, midlet.getLogTextBox().getMaxSize() );
		midlet.getLogTextBox().delete(0, midlet.getLogTextBox().size());
		midlet.getLogTextBox().insert(logText, 0);
	}
	
	
	/**
	 * Writes the current setting in the MIDlet GUI to the settings RMS 
	 */
	public final void saveSettings() {
		eventLog.addLog("Writing settings");
		settings.setCallsign( midlet.getCallTextField().getString() );
		settings.setPasscode( midlet.getPasscodeTextField().getString() );
		settings.setServer( midlet.getServerTextField().getString() );
		settings.setComment( midlet.getCommentTextField().getString() );
		int iIndex = midlet.getIntervalChoiceGroup().getSelectedIndex();
		settings.setInterval(Integer.toString(iIndex));

		int sIndex = midlet.getSymbolChoiceGroup().getSelectedIndex();
		settings.setSymbol(Integer.toString(sIndex));
		settings.rewriteStore();
		
		// re-read of the settings
		callSign = settings.getCallsign();
		passcode = settings.getPasscode();
		server = settings.getServer();
		comment = settings.getComment();
		// The choice indices index straight into the value tables, so the choice groups must list
		// items in the same order as intervalValues and symbolValues.
		intervalSeconds = intervalValues[iIndex];
		symbol = symbolValues[sIndex];
		
		// recreate the APRS connection
		connection = new AprsConnection(server, callSign, passcode);
	}
	
	
/**
 * The main MIDP thread. Launch the GPS listener and connects
 * to the APRS-IS if neccesary. The GPS provider uses a callback design pattern.
 *   
 */
public final void run()
	{
		// Check network first
		if (! checkConnection() )
			pause();
		
		// If the first connection check fails, the task starts paused. The listener is still
		// created so that unpause can register it.
		locationListener = new GpsListener();
		locationProvider = Coordinates.getProvider();
		eventLog.addLog("Starting GPS listener");
		try {
			// register the GPS listener
			locationListener.startListening(
				locationProvider,
			   intervalSeconds, // location request interval,-1=auto
			   -1,
			   -1
			);
		} catch (SecurityException e) {
			midlet.getMainScreen().setStatusError("Please allow navigation");
			midlet.getMainScreen().setStatusDetailError("and restart the program");
			LogTaskListener.sleepMillis(3000);
			midlet.exitMIDlet();
			midlet.getMainScreen().setStatusDetailError("Exiting.");
			LogTaskListener.sleepMillis(3000);
		}

		// Main program loop
		midlet.getMainScreen().setStatusDetailOk("Waiting for GPS signal");
		
		// Each pass takes at least one second because of the sleep at the end. While paused, the
		// loop only sleeps.
		while (!stopRequested)	{
			
			if (paused==false) {
				eventLog.addLog ("Free Memory" + Runtime.getRuntime().freeMemory());
				double lat=0;
				double lon=0;
				double head=0;
				double speed=0;
				double alt=0; 
				// Wait for GPS location
				eventLog.addLog("Waiting for GPS event");
				String exceptionMessage = locationListener.waitForLocation();

				// Process data if GPS available
				if (exceptionMessage == null) {
					lat = locationListener.getLatitude();
					lon = locationListener.getLongitude();
					// The speed is in km/h, and -1 means unknown. In that case the course is not
					// shown and no course/speed is sent.
					speed = locationListener.getSpeedKmh();
					head = locationListener.getCourse();
					alt = locationListener.getAltitude();
					
					// Update the APRS log
					eventLog.addLog("GPS " +
						"[ " + Coordinates.formatNorthSouth(lat) + ", " + 
						Coordinates.formatEastWest(lon) + " ]\n" + 
						(speed == -1 ? "" : " speed:" + LogTaskListener.truncateDecimal(speed, 1) + 
							"km/h, " + LogTaskListener.truncateDecimal(head, 0) + " deg\n") + 
						(Double.isNaN(alt) ? "- m" : " altit:" + LogTaskListener.truncateDecimal(alt, 0) + "m" ) + "\n");

					// Update the main screen
					midlet.getMainScreen().setLine1( Coordinates.formatNorthSouth(lat) );
					midlet.getMainScreen().setLine2( Coordinates.formatEastWest(lon) );
					if (speed == -1) {
						midlet.getMainScreen().setLine3( " - km/h" );
						midlet.getMainScreen().setLine4( " - \u00B0" );
					} else {
						midlet.getMainScreen().setLine3( LogTaskListener.truncateDecimal(speed, 1) + " km/h");
						midlet.getMainScreen().setLine4( LogTaskListener.truncateDecimal(head, 0) + "\u00B0" );
					}
					if (Double.isNaN(alt)) 
						midlet.getMainScreen().setLine5( "- m" );
					else
						midlet.getMainScreen().setLine5( LogTaskListener.truncateDecimal(alt, 0) + " m" );
					
					midlet.getMainScreen().setStatusOk("Connecting");
					midlet.getMainScreen().setStatusDetailOk("");

					// Try to send the location data to the APRS-IS
					String connexc = null;
					
					eventLog.addLog("TCP/IP connection started");
					// Each position is sent on a fresh connection. On success, sendPosition closes
					// the socket itself.
					connexc = connection.connect();
					eventLog.addLog("--conn opened"); // if connected
					if (connexc == null) {
						eventLog.addLog("TCP/IP connection OK");
						midlet.getMainScreen().setStatusOk("Connected");
						midlet.getMainScreen().setStatusDetailOk("Sending location");
						eventLog.addLog("Sending location to APRS-IS");
						connexc = connection.sendPosition(coordinates.formatLatitude(lat), coordinates.formatLongitude(lon), symbol, 	head, speed, comment);
						eventLog.addLog("TCP/IP connection closed");
					} 
					
					// When the connection or the send fails on the first try, reconnect once and send again
					if (connexc != null) {
						// Second try to open TCP/IP
						LogTaskListener.sleepMillis(2000);
						eventLog.addLog("--now closing");
						String closech = connection.close();
						LogTaskListener.sleepMillis(1000);
						eventLog.addLog("Couldn't open TCP/IP, closing and retrying\n" + closech + "\n" + connexc);
						connexc = connection.connect();
						if (connexc == null)
							connexc = connection.sendPosition(coordinates.formatLatitude(lat), coordinates.formatLongitude(lon), symbol, head, speed, comment);
					}
					
					if (connexc == null) {
						// send was quite and orderly
						midlet.getMainScreen().setStatusOk("Location has been sent");
						String output = connection.getResponse();
						midlet.getMainScreen().setStatusDetailOk( output );
						
						// Log the status
						long l = System.currentTimeMillis();
						eventLog.addLog("Location has been sent");
						LogTaskListener.sleepMillis(1000);
						Date dat = new Date(l);
						// Characters 11 to 19 of Date.toString() ("EEE MMM dd HH:mm:ss zzz yyyy")
						// give the send time as HH:mm:ss.
						midlet.getMainScreen().setStatusOk(dat.toString().substring(11, 19));
						midlet.getMainScreen().setStatusDetailOk("");
					}
					else {
						eventLog.addLog("TCP/IP connection problem!\n" + connexc);
						midlet.getMainScreen().setStatusError("TCP/IP connection problem!");
						midlet.getMainScreen().setStatusDetailError(connexc);
					}
				}
				else {
					// A non-null message from waitForLocation means no fix was obtained this
					// round. All position lines show "-".
					eventLog.addLog("No GPS satellites found\n" + exceptionMessage);
					
					midlet.getMainScreen().setLine2( " -" );
					midlet.getMainScreen().setLine1( " -" );
					midlet.getMainScreen().setLine3( " -" );
					midlet.getMainScreen().setLine4( " -" );
					midlet.getMainScreen().setLine5( " -" );

					midlet.getMainScreen().setStatusError("No GPS satellites found!");
					midlet.getMainScreen().setStatusDetailError(exceptionMessage);
				}
			}
			
			LogTaskListener.sleepMillis(1000);
		}
		eventLog.addLog("APRS task closed");
	}

	
	/**
	 * Tries to connect to APRS-IS to validate the correct connection settings
	 * 
	 * @return true if connection looks OK
	 */
	private boolean checkConnection() {
		midlet.getMainScreen().setStatusOk("Checking connection");
		midlet.getMainScreen().setStatusDetailOk("to APRS-IS server");
		
		eventLog.addLog("First connection attempt to APRS-IS");
		
		 String exc = null;
			  
		try {
			// A throwaway connection is used only to test the settings. It is closed below and
			// never used for sending.
			AprsConnection tmpcon = new AprsConnection(server, callSign, passcode);
			exc = tmpcon.connect();
			if (exc == null) {
				eventLog.addLog("TCP/IP connection OK");
				midlet.getMainScreen().setStatusOk("TCP/IP conncection OK");
				midlet.getMainScreen().setStatusDetailOk(server);
				LogTaskListener.sleepMillis(2000);
				midlet.getMainScreen().setStatusDetailOk(tmpcon.getResponse());
			} else {
				eventLog.addLog("TCP/IP connection FAILED\n" + exc);
				midlet.getMainScreen().setStatusError("Check your network settings");
				midlet.getMainScreen().setStatusDetailError(exc);
				LogTaskListener.sleepMillis(3000);
				
				// connect() reports a SecurityException with a message containing "restart". That
				// case means network use was denied, so the program exits.
				if (exc.indexOf("restart") != -1) {
					midlet.getMainScreen().setStatusError("Please allow use of network");					
					midlet.getMainScreen().setStatusDetailError("and restart the program");
					LogTaskListener.sleepMillis(4000);
					midlet.getMainScreen().setStatusDetailError("Exiting.");
					midlet.exitMIDlet();
					LogTaskListener.sleepMillis(2000);
				}

			}
			LogTaskListener.sleepMillis(1000);
			String closech = tmpcon.close();
			tmpcon = null;
			eventLog.addLog("TCP/IP connection closed " + closech);
		}
		catch (IllegalArgumentException e) {
			midlet.getMainScreen().setStatusError("Check your network settings");
			midlet.getMainScreen().setStatusDetailError(e.toString());
			eventLog.addLog("TCP/IP connection closed " + e);
			return false;
		}
		catch(Exception e) {
			midlet.getMainScreen().setStatusError("Network error");
			midlet.getMainScreen().setStatusError(e.toString());
			eventLog.addLog("TCP/IP connection errors " + e);
			return false;
		}
		catch( Error e ) {
			midlet.getMainScreen().setStatusOk( "Error!" );
			midlet.getMainScreen().setStatusDetailOk(e.toString());
			eventLog.addLog("TCP/IP error" + e);			
			return false;
		}
		
	
		if (  exc == null ) {
			return true;
		}
		else {
			return false;			
		}
		
	}	

	/**
	 * Package-level accessors let the PauseTask and ListenerRestarter runnables reach this task's
	 * state.
	 */
	static EventLog getEventLog(AprsTask task) {
		return task.eventLog;
	}

	static LocationProvider getLocationProvider(AprsTask task) {
		return task.locationProvider;
	}

	static AprsConnection getConnection(AprsTask task) {
		return task.connection;
	}

	static GpsListener getLocationListener(AprsTask task) {
		return task.locationListener;
	}

	static int getInterval(AprsTask task) {
		return task.intervalSeconds;
	}

}
