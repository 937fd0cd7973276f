/*
 * Runnable that logs the pause, detaches the location listener and closes the connection; the
 * first failure silently skips the remaining steps.
 */
package APRS;

final class PauseTask implements Runnable
	{
	  private final AprsTask task;

	  PauseTask(AprsTask task)
	  {
	    this.task = task;
	  }

	  public final void run()
	  {
	    try
	    {
	      AprsTask.getEventLog(this.task).addLog("APRS task PAUSED");
	      AprsTask.getLocationProvider(this.task).setLocationListener(null, -1, -1, -1);
	      AprsTask.getConnection(this.task).close();
	    }
	    catch (Exception ignored)
	    {
	    }
	  }
	}
