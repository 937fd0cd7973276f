package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wait screen: draws its image and message while its task runs off the UI thread, each time it is
 * shown; then it hands its listener LOG_COMMAND, or BACK_COMMAND when the task failed.
 */
public class ProgressScreen extends Canvas {

	/**
	 * The listener gets this command once the task ends without an error.
	 */
	public static final Command LOG_COMMAND = new Command("Log", Command.OK, 0);
	public static final Command BACK_COMMAND = new Command("Back", Command.BACK, 0);

	private Display display;
	private CommandListener listener;
	private Image image;
	private String message;
	private TaskRunner task;

	public ProgressScreen(Display display) {
		this.display = display;
	}

	public void setCommandListener(CommandListener listener) {
		// Canvas has no getter for its listener, so a copy is kept for showNotify to call.
		super.setCommandListener(listener);
		this.listener = listener;
	}

	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	public void setMessage(String message) {
		this.message = message;
		repaint();
	}

	public void setTask(TaskRunner task) {
		this.task = task;
	}

	/**
	 * Runs the task off the UI thread each time the screen is shown, then hands the outcome to the
	 * listener on the UI thread.
	 */
	protected void showNotify() {
		// A new thread starts each time the screen is shown, so showing it again during a run
		// starts a second run. Call setTask and setCommandListener before the screen is first
		// shown.
		new Thread() {
			public void run() {
				task.run();
				final Command command = task.hasError() ? BACK_COMMAND : LOG_COMMAND;
				// callSerially makes the listener run on the UI thread, in order with paint calls.
				display.callSerially(new Runnable() {
					public void run() {
						listener.commandAction(command, ProgressScreen.this);
					}
				});
			}
		}.start();
	}

	protected void paint(Graphics g) {
		int x = getWidth() / 2;
		int y = getHeight() / 2;
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0, 0, 0);
		if (image != null) {
			// The image stands above the centre line (BOTTOM anchor) and the message below it (TOP
			// anchor), so they never overlap.
			g.drawImage(image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
		}
		if (message != null) {
			g.drawString(message, x, y, Graphics.HCENTER | Graphics.TOP);
		}
	}

}
