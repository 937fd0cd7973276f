package APRS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/*
 * TCP/IP connection to an APRS-IS (Internet Service) server
 * 
 * Implementation not thread-safe! 
 * 
 * Keywords: TCP/IP, Socket Connection, APRS, Automatic Packet Reporting System, ham radio, amateur radio, 
 * automatic position reporting, mobile APRS track client, APRS Internet Service, wireless  
 * 
 */
public final class AprsConnection {

    private SocketConnection socket;
    private OutputStream output;
    private InputStream input;
    
    private String callSign;
    private String passcode;
    private String server;
    private String response = "";
    
    public AprsConnection(String server, String callSign, String passcode) {
            this.server = server;
            this.callSign = callSign;
            this.passcode = passcode;
    }

	/*
	 * Connect to the server and send the login command 
	 */
	public final String connect() {
		String error = null;
		try {
			// Open the connections to the server
			socket = (SocketConnection) Connector.open("socket://" + this.server);
		    output = socket.openOutputStream();
		    input  = socket.openInputStream();
		    
			// The login line follows the protocol: "user CALL pass CODE vers NAME VERSION" ending
			// in a line feed.
			String s1 = "user " + this.callSign + " pass " + this.passcode + " vers " + "N0CALL " + "APRS for J2ME v0.5 (pre-alpha)" + "\n";
			System.out.println("Send: " + s1);
		    // Send the login string
			output.write(s1.getBytes());
		    
		    // Read the response of APRS-IS
		    byte[] b = new byte[256];
		    // Only bytes already waiting are read, with no blocking. If the server has not
		    // answered yet, the count is 0 and the response is the empty string.
		    int count = Math.min( input.available(), 256);
		    count = input.read(b, 0, count); // reads what is already available
		    this.response = new String(b, 0, count);
	    }
	    catch ( IOException ex ) {
	        error = "Connection to server failed\n" + ex;
		}
		catch ( SecurityException sex ) {
		    // checkConnection looks for "restart" in this message to detect that network
		    // permission was refused.
		    error = "Please restart the program "; 
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		    error = "Connector.open error\n" + ex;
		}
		catch ( Error ex ) {
		    ex.printStackTrace();
			error = "Error: " + ex ;
		}
	    return error;
	}
	
	/*
	 * Send the position packet
	 * 
	 * @param lat latitude in APRS-IS format
	 * @param lon longitude in APRS-IS format	
	 * @param symbol APRS-IS symbol
	 * @param heading the heading, in which direction the object is moving
	 * @param speed speed of the moving object in km/h, -1 if unknown
	 * @param comment some comment about the moving object, added as is to the packet
	 * 
	 **/
	public final String sendPosition(String lat, String lon, String symbol, double heading, double speed, String comment) {
		String outstring;

	    // Create the packet and send data to socket output stream
		// !COORDINATES/XXX/SPD/comments<lf>
		if (speed == -1)
			outstring = this.callSign + ">APRS,TCPIP*:!" + lat + "/" + lon + symbol + comment + "\n"; 
		else
			outstring = this.callSign + ">APRS,TCPIP*:!" + lat + "/" + lon + symbol +  LogTaskListener.formatRounded(heading) + "/" + LogTaskListener.formatRounded(speed/1.852) + comment + "\n"; 
			// speed converted from km/h to knots
	    System.out.println("Send: " + outstring);
	    
	    // Check that the connection has been opened
	    if (output == null) {
	    	return "Couldn't send";
	    }
	    
	    // Send the string using the output stream opened in connect()
		try {
			output.write(outstring.getBytes());
		
			// Read the response of APRS-IS
		    
		    byte[] b = new byte[256];
		    int count = Math.min( input.available(), 256);
		    count = input.read(b, 0, count); // reads what is already available
		    this.response = new String(b, 0, count);
			    	
		    // Close the connection   
			input.close();
			output.close();
			socket.close();
			// Forgotten, so a later send without connect() is refused rather than written to a closed stream
			output = null;
			return null;
		}
		catch ( IOException ex ) {
		    return "Connection to server failed\n" + ex;
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		    return "Connector.open error\n" + ex;
		}
		catch ( Error ex ) {
		    ex.printStackTrace();
			return "Error: " + ex ;
		}
	}
	
	/*
	 * Close connections to the server
	 * 
	 * @return always null
	 */
	public final String close() {
	    
		// Each close is guarded on its own, so one failing or null stream does not stop the others
		// from closing.
		try { input.close(); } catch ( Throwable t ) {};
		try { output.close(); } catch ( Throwable t ) {};
		try { socket.close(); } catch ( Throwable t ) {};
		socket = null;
		output = null;
		input = null;

		return null;
	}
	
	
	public final String getResponse() {
		return response;
	}
	
}
