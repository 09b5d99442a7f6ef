import java.util.TimerTask;

/**
 * The level clock, run every second. The canvas zeroes elapsedSeconds when a level starts, and the
 * level is lost when it reaches timeLimit.
 */
public final class CountdownTask extends TimerTask {
	static int elapsedSeconds;
	// two minutes, past the 80 s at which the time bonus runs out
	static int timeLimit = 120;

	public void run() {
		elapsedSeconds++;
	}
}
