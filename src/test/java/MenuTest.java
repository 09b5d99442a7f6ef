/*
 * Checks the start sequence, the menu's screens, the host's pause and both ways the MIDlet ends,
 * through Game's emulated keys and touches; states read here are 0 logo, 1 splash, 2 menu, 3 play,
 * 8 pause, 9 credits, 10 instructions and 11 exit prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The start, the menu's screens, the pause and the exit. */
public class MenuTest {
	@Before
	public void toMenu() {
		Game.menu();
	}

	@Test
	public void startShowsLogoSplashThenMenu() {
		Game.start();
		List<Integer> states = new ArrayList<Integer>();
		long[] since = new long[3];
		// Polls without sleeping, so the moment each new state first shows is caught closely.
		while (states.size() < 3) {
			int state = Game.state();
			if (!states.contains(state)) {
				states.add(state);
				since[states.size() - 1] = System.currentTimeMillis();
			}
		}
		assertEquals(Arrays.asList(0, 1, 2), states);
		// 61 passes of run(), each sleeping 8 ms
		assertTrue(since[2] - since[1] >= 61 * 8 - 10);
	}

	@Test
	public void instructionsOpenAndGoBack() {
		Game.key('2');
		assertEquals(10, Game.state());
		Game.key(Game.SOFT2);
		assertEquals(2, Game.state());
		Game.tap(100, 290);
		assertEquals(10, Game.state());
		Game.tap(40, 290);
		assertEquals(2, Game.state());
	}

	@Test
	public void creditsOpenAndGoBack() {
		Game.key('1');
		assertEquals(9, Game.state());
		Game.key(Game.UP);
		assertEquals(2, Game.state());
		// The same point (40, 290) opens the credits from the menu and closes them again.
		Game.tap(40, 290);
		assertEquals(9, Game.state());
		Game.tap(40, 290);
		assertEquals(2, Game.state());
	}

	@Test
	public void hostPausePausesPlayAndInputResumesIt() {
		Game.play();
		// The host's pause reaches the canvas's hideNotify, which pauses play and stops the loop.
		MIDletBridge.getMIDletAccess(Game.midlet).pauseApp();
		assertEquals(8, Game.state());
		assertEquals(null, Game.get(Game.get("soundManager"), "loopPlayer"));
		Game.key(Game.UP);
		assertEquals(3, Game.state());
		assertTrue(Game.get(Game.get("soundManager"), "loopPlayer") != null);
		MIDletBridge.getMIDletAccess(Game.midlet).pauseApp();
		// A touch resumes play just as a key does.
		Game.tap(120, 250);
		assertEquals(3, Game.state());
	}

	@Test
	public void exitPromptAsksAndYesEnds() {
		Game.tap(210, 300);
		assertEquals(11, Game.state());
		Game.tap(30, 140);
		assertEquals(2, Game.state());
		Game.tap(210, 300);
		// YES ends the MIDlet on the press, and its display with it
		DisplayAccess display = Game.display();
		// Sent straight to the display, without Game.tap, whose sync waits on the display of a
		// MIDlet that has ended.
		display.pointerPressed(200, 140);
		display.pointerReleased(200, 140);
		Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Game.midlet, "the MIDlet to end");
	}

	@Test
	public void menuSoftKeyEnds() {
		DisplayAccess display = Game.display();
		// SOFT1 on the menu ends the MIDlet; the next test's Game.menu then starts a new one,
		// since the current MIDlet no longer matches.
		display.keyPressed(Game.SOFT1);
		display.keyReleased(Game.SOFT1);
		Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Game.midlet, "the MIDlet to end");
	}
}
