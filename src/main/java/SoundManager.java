import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's WAV resources when the sound state is 1. Every sound gets a player of its own,
 * since a player that has stopped is closed for good. A sound that cannot be played is skipped.
 */
public final class SoundManager {
	private Player loopPlayer;

	public void playSound(String resource, int loopCount, int soundState) {
		if (soundState == 1) {
			play(resource, loopCount);
		}
	}

	/**
	 * Keeps the one background loop: state 1 starts it unless it already plays, state 0 stops it.
	 */
	public synchronized void playLoop(String resource, int loopCount, int soundState) {
		if (soundState == 0 && loopPlayer != null) {
			loopPlayer.close();
			loopPlayer = null;
		}
		if (soundState == 1 && loopPlayer == null) {
			loopPlayer = play(resource, loopCount);
		}
	}

	private Player play(String resource, int loopCount) {
		try {
			Player player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/x-wav");
			player.setLoopCount(loopCount);
			player.start();
			return player;
		} catch (Exception e) {
			return null;
		}
	}
}
