package unnamed;

/**
 * A unit of work that a TaskRunner runs; whatever it throws is kept as the runner's error.
 */
public interface Task {

	/**
	 * May block, since ProgressScreen runs its runner off the UI thread.
	 */
	public void execute();

}
