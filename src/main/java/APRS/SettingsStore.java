/*
 * Persists six string settings in the "aprs" record store. The constructor loads them once into
 * fields; the setters change only those fields, and rewriteStore must be called to write them
 * back. Record IDs 1 to 6 map in fixed order to callsign, passcode, server, comment, interval and
 * symbol, and both reading and writing follow that order.
 */
package APRS;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore
	  {
	  private String callsign;
	  private String passcode;
	  private String server;
	  private String symbol;
	  private String comment;
	  private String interval;
	  private RecordStore store;
	  
	  public SettingsStore()
	  {
	    try
	    {
	      this.store = RecordStore.openRecordStore("aprs", true);
	      System.out.println("RS=" + this.store.getNumRecords());
	      // Reading stops at the first missing record ID and leaves that field and all later ones
	      // null; a store with three records fills only callsign, passcode and server.
	      this.callsign = readRecord(1);
	      this.passcode = readRecord(2);
	      this.server = readRecord(3);
	      this.comment = readRecord(4);
	      this.interval = readRecord(5);
	      this.symbol = readRecord(6);
	    }
	    catch (InvalidRecordIDException e)
	    {
	      System.out.println("Record store does not exist");
	    }
	    catch (RecordStoreException e)
	    {
	      System.out.println(e.toString());
	      e.printStackTrace();
	    }
	    finally
	    {
	      try
	      {
	        // The store is closed here because rewriteStore later deletes it, and the record store
	        // API refuses to delete a store that is still open.
	        if (this.store != null) this.store.closeRecordStore();
	        } catch (Exception e) {
	        e.printStackTrace();
	      }
	    }
	  }

	  private String readRecord(int i) throws RecordStoreException
	  {
	    int rec_size = this.store.getRecordSize(i);
	    // An empty record reads back as a single space, matching writeRecord's handling of null;
	    // the bytes are decoded with the platform default encoding.
	    if (rec_size == 0)
	    {
	      return " ";
	    }

	    byte[] rec = new byte[rec_size];
	    this.store.getRecord(i, rec, 0);
	    return new String(rec, 0, rec.length);
	  }

	  public final void rewriteStore()
	  {
	    try
	    {
	      // Deleting and recreating gives a fresh store, so the six addRecord calls receive IDs 1
	      // to 6 in the order readRecord expects.
	      RecordStore.deleteRecordStore("aprs");
	      this.store = RecordStore.openRecordStore("aprs", true);
	      writeRecord(this.callsign);
	      writeRecord(this.passcode);
	      writeRecord(this.server);
	      writeRecord(this.comment);
	      writeRecord(this.interval);
	      writeRecord(this.symbol);
	    }
	    catch (RecordStoreException e)
	    {
	      System.out.println(e.toString());
	    }
	    finally
	    {
	      try
	      {
	        if (this.store != null) this.store.closeRecordStore();
	        } catch (Exception e) {
	        System.out.println(e);
	      }
	    }
	  }

	  private void writeRecord(String s) throws RecordStoreException
	  {
	    if (s == null) s = " ";
	    byte[] bytes = s.getBytes();
	    this.store.addRecord(bytes, 0, bytes.length);
	  }

	  public final String getCallsign()
	  {
	    return this.callsign;
	  }
	  public final void setCallsign(String callsign)
	  {
	    this.callsign = callsign;
	  }
	  public final String getPasscode() {
	    return this.passcode;
	  }
	  public final void setPasscode(String passcode) {
	    this.passcode = passcode;
	  }
	  public final String getServer() {
	    return this.server;
	  }
	  public final void setServer(String server) {
	    this.server = server;
	  }
	  public final String getSymbol() {
	    return this.symbol;
	  }
	  public final void setSymbol(String symbol) {
	    this.symbol = symbol;
	  }
	  public final String getComment() {
	    return this.comment;
	  }
	  public final void setComment(String comment) {
	    this.comment = comment;
	  }
	  public final String getInterval() {
	    return this.interval;
	  }
	  public final void setInterval(String interval) {
	    this.interval = interval;
	  }
	}
