/*
 * Runs on its own thread to log the unpause and re-register the task's GPS listener with its
 * location provider, at the task's interval.
 */
package APRS;

final class ListenerRestarter implements Runnable
{
	private final AprsTask task;

	ListenerRestarter(AprsTask task)
	{
		this.task = task;
	}

	public final void run()
	{
		try {
			AprsTask.getEventLog(task).addLog("APRS task UNPAUSED");
			// The listener stays null until the task's run() creates it, so an unpause before then
			// only logs.
			if( AprsTask.getLocationListener(task) != null )
				AprsTask.getLocationProvider(task).setLocationListener(AprsTask.getLocationListener(task), AprsTask.getInterval(task), -1, -1);
		}
		catch (Exception e) {
			// do nothing
		}
	}

}
