/*
 * Plays the running game through Game's emulated input to check the level clock, the level score
 * and its stored best, the sound and exit icons, and how many clips play; time is moved by writing
 * CountdownTask's static fields directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.Test;

/** The level clock, the score, the in-game controls and the sounds. */
public class ClockScoreSoundTest {
	@Before
	public void toMenu() {
		Game.menu();
	}

	@Test
	public void levelIsLostWhenTheClockReachesItsLimit() {
		Game.play();
		// One second short of the limit, so the next tick of the clock ends the level, while play
		// (state 3) still holds right after.
		CountdownTask.elapsedSeconds = CountdownTask.timeLimit - 1;
		assertEquals(3, Game.state());
		Game.waitFor(() -> Game.state() == 5, "the lose screen");
	}

	@Test
	public void winScoresArrowsAndTimeAndKeepsTheBest() throws Exception {
		try {
			// Deleting the store makes every best score start at 0; the exception thrown when no
			// store exists yet is ignored.
			RecordStore.deleteRecordStore("BowGameScores");
		} catch (RecordStoreException e) {
		}
		Game.play();
		Game.shootAtRavan(0);
		Game.waitFor(() -> (Boolean) Game.get("hitTarget"), "the hit");
		// Set after the hit and before the score is saved, so the time bonus is worked out from 30
		// s.
		CountdownTask.elapsedSeconds = 30;
		Game.waitFor(() -> (Boolean) Game.get("scoreSaved"), "the score saved");
		// two arrows left and 200 less 5 for each 2 s of 30
		assertEquals(200, Game.getInt("levelScore"));
		assertEquals(125, Game.getInt("timeBonus"));
		assertEquals(325, ScoreStore.getBestScore(0));
		assertEquals(0, ScoreStore.getBestScore(1));
		ScoreStore.saveScore(0, 300, "");
		assertEquals(325, ScoreStore.getBestScore(0));
		// Game starts the MIDlet with a file-backed record store, so a restart keeps the best
		// score.
		Game.start();
		assertEquals(325, ScoreStore.getBestScore(0));
		ScoreStore.saveScore(0, 400, "");
		assertEquals(400, ScoreStore.getBestScore(0));
	}

	@Test
	public void soundIconAndExitIconControlPlay() {
		Game.play();
		Game.tap(225, 290);
		assertFalse((Boolean) Game.get("soundOn"));
		assertNull(Game.get(Game.get("soundManager"), "loopPlayer"));
		Game.key(Game.SOFT1);
		assertTrue((Boolean) Game.get("soundOn"));
		assertNotNull(Game.get(Game.get("soundManager"), "loopPlayer"));
		Game.tap(20, 290);
		assertEquals(2, Game.state());
		assertEquals(0, Game.getInt("levelIndex"));
		assertEquals(0, CountdownTask.elapsedSeconds);
		assertNull(Game.get(Game.get("soundManager"), "loopPlayer"));
	}

	@Test
	public void soundsPlayOnlyWhenOn() throws Exception {
		Game.play();
		// Only the background loop plays at first; each release of an arrow adds one effect clip.
		Game.waitFor(() -> Game.playingClips() == 1, "only the loop");
		Body arrow = Game.body("sourceBody");
		Game.shootUp();
		assertEquals(2, Game.playingClips());
		Game.key(Game.SOFT1);
		Game.waitFor(() -> Game.playingClips() == 0, "silence");
		Game.waitFor(() -> Game.body("sourceBody") != arrow, "a new arrow on the bow");
		Game.shootUp();
		Thread.sleep(50);
		assertEquals(0, Game.playingClips());
	}
}
