package APRS;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 
 * Main application log. Records all events to a MIDP RecordStore.
 * Responsible for reading and writing (storing and loading) events to reccordstore
 * and removing extra entries.
  
 *
 */
public final class EventLog
	implements RecordComparator
{	
	/**
	 * The counter is static, so it counts additions from all EventLog instances together.
	 */
	private static int logCount;

	public final String[] readLog() 
	{
		RecordStore rs = null;
		RecordEnumeration re = null;
		String[] texts = new String[0];
		try {
			// Retrieve all entries from recordstore
			rs = RecordStore.openRecordStore("aprs.log", true );
			// The comparator below sorts by the 13-digit timestamp prefix, so enumeration runs
			// oldest first.
			re = rs.enumerateRecords(null, this, true); // sorted by timestamp
			texts = new String[rs.getNumRecords()];
		
			int i = 0;
			// All records (entries)
			while ( re.hasNextElement() ) {
				// Retrieve the record in binary format
				int iRec = re.nextRecordId();
				byte[] binEntry = rs.getRecord(iRec);
				LogEntry aprsLogEntry = new LogEntry(binEntry);
				texts[i++] = aprsLogEntry.toString();
				System.out.println( aprsLogEntry );
			}
		}
		catch ( RecordStoreException ex ) {
			System.out.println(ex);
			ex.printStackTrace();
		}
		finally {
			if ( re != null ) re.destroy();
			try {
				if ( rs != null ) rs.closeRecordStore();
			} catch ( Exception ex ) {
				ex.printStackTrace();
				System.out.println( ex );
			}
		}
		return texts;
	}

	
	public final synchronized void addLog(String text) {
		LogEntry le = new LogEntry(text);
		// Count the added entries to determine if the log store needs to be rewritten
		if (logCount++ > 100) {
			
			RecordStore rs = null;
			RecordEnumeration re = null;
			System.out.println( "log cleanup" );
			try {
				// Retrieve all entries from recordstore
				rs = RecordStore.openRecordStore("aprs.log", true );
				re = rs.enumerateRecords(null, this, true); // sorted by timestamp
				int cnt = rs.getNumRecords();
				System.out.println("Number of log events=" + cnt);
				LogEntry[] entries = new LogEntry[cnt];
				int i = 0;
				while( re.hasNextElement() ) {
					int iRec = re.nextRecordId();
					byte[] binEntry =rs.getRecord(iRec);
					LogEntry aprsLogEntry = new LogEntry(binEntry);
					entries[i++] = aprsLogEntry;
				}
				
				// Remove all log entries
				rs.closeRecordStore();
				RecordStore.deleteRecordStore("aprs.log");
				
				// Write back the log entries from array
				rs = RecordStore.openRecordStore("aprs.log", true);
				for (i=0; i < cnt; i++ ) {
					byte[] br = entries[i].toBytes();
					rs.addRecord(br, 0, br.length);
				}
				System.out.println("Cleanup done");
				System.out.println("RS size:" + rs.getSize() + ", av:" + rs.getSizeAvailable());
			}
			catch ( RecordStoreException ex ) {
				System.out.println(ex);
			}
			finally {
				if ( re != null ) re.destroy();
				try {
					if ( rs != null ) rs.closeRecordStore();
				} catch ( Exception ex ) {
					System.out.println( ex );
				}
			}
			logCount = 0;
		}
		
		RecordStore rs = null;
		RecordEnumeration re = null;

		
		try 
		{
			rs = RecordStore.openRecordStore("aprs.log", true );
			re = rs.enumerateRecords(null, this, true); // sorted by timestamp
			final int MAX_RECORDS = 50;
			// Remove the oldest entries
			while(rs.getNumRecords() >= MAX_RECORDS) {
				rs.deleteRecord(re.nextRecordId());
			}
			// Now add this new record to the end
			byte[] b = le.toBytes();
			rs.addRecord(b, 0, b.length);
			System.out.println("Log event added: " + le);	
			System.out.println("RS size:" + rs.getSize() + ", av:" + rs.getSizeAvailable());	
		} catch ( RecordStoreException ex ) {
			System.out.println(ex);
			ex.printStackTrace();
		}
		finally {
			if ( re != null ) re.destroy();
			try {
				if ( rs != null ) rs.closeRecordStore();
			} catch ( Exception ex ) {
				System.out.println( ex );
			}
		}
	}
	
	
	/**
	 * A string comparison of the first 13 characters matches numeric order only while every
	 * timestamp has exactly 13 digits. Millisecond epoch times do.
	 */
	public final int compare(byte[] rec1, byte[] rec2) {
		// Extract the timestamps in the dateentry objects.
		String time1 = new String(rec1, 0, 13); // first 13 as time value
		String time2 = new String(rec2, 0, 13);
		int result = time1.compareTo(time2);
		
		// Convert returned value (which may be multibit)
		// to a flag value.
		if (result < 0) {
			// RecordComparator needs exactly PRECEDES, FOLLOWS or EQUIVALENT (0). The raw
			// compareTo difference is mapped to those values.
			result = RecordComparator.PRECEDES;
		}

		if (result > 0) {
			result = RecordComparator.FOLLOWS;
		}
		return result;
	}

}  //End EventLog class
