/*
 * Runs the current task when run() is called, storing any Throwable it throws so callers can query
 * hasError().
 */
package unnamed;

public class TaskRunner implements Runnable {

	private Task task;
	private Throwable error;

	public boolean hasError(){
		return (error!=null);
	}

	public void setTask(Task task){
		this.error = null;
		this.task = task;
	}

	public void run() {
		this.error = null;

		if(this.task != null){
			try {
				task.execute();
			}
			catch (Throwable err) {
				error = err;
			}
		}

	}

}
