package APRS;

import java.util.Date;

/**
 * The object that holds the log (text message and timestamp)
 * 
 *
 */
public final class LogEntry {
	
		private long timestamp;
		private String text;
		
		public LogEntry(String text) {
			// Current epoch milliseconds, 13 digits. EventLog's comparator and the byte
			// constructor depend on that fixed width.
			timestamp = System.currentTimeMillis();
			this.text = text;
		}
		
		public LogEntry(byte[] b) {
			// The first 13 bytes are the timestamp and the rest is the text, the same layout
			// toBytes writes.
			timestamp = Long.parseLong(new String(b, 0, 13));
			text = new String(b, 13, b.length-13);
			
		}
		
		/**
		 * Serializes the entry as the timestamp followed by the text
		 */
		public final byte[] toBytes() {
			String s = timestamp + text;
			return s.getBytes();
		}
		
		public final String toString() {
            Date date= new Date(timestamp);
            
            // Characters 4 to 19 of Date.toString() give "MMM dd HH:mm:ss".
            String txt = date.toString().substring(4, 19); // month, day and time
            // Format the string
            
            return txt + "\n  " + text;

		}

	}
