/*
 * Plays whole rounds of the game through the Game helper, which reads and writes the game's fields
 * by name, sends keys and pointer events, and waits on conditions. Each test checks those fields
 * after an input rather than the screen. In these assertions the playing screen is state 3, the
 * win screen 4, the lose screen 5 and the instructions 10. The clock is CountdownTask's static
 * elapsedSeconds, which some tests set to timeLimit to run it out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Playing a level, shooting, hitting, missing, the fire and the levels. */
public class PlayTest {
	/**
	 * Each test starts from the menu, wherever the previous test ended.
	 */
	@Before
	public void toMenu() {
		Game.menu();
	}

	@Test
	public void playStartsLevelOneByTouchOrFire() {
		Game.play();
		assertEquals(0, Game.getInt("levelIndex"));
		assertEquals(3, Game.getInt("arrowsLeft"));
		assertTrue(CountdownTask.elapsedSeconds <= 1);
		Game.waitFor(() -> CountdownTask.elapsedSeconds >= 2, "the clock to count");
		assertTrue(Game.get(Game.get("soundManager"), "loopPlayer") != null);
		// shootUp alone spends an arrow in the next test, yet after SOFT2 and FIRE there are three
		// arrows again and the clock is back under two seconds, so these inputs restart level one.
		Game.shootUp();
		Game.key(Game.SOFT2);
		Game.key(Game.FIRE);
		assertEquals(3, Game.state());
		assertEquals(3, Game.getInt("arrowsLeft"));
		assertTrue(CountdownTask.elapsedSeconds <= 1);
	}

	@Test
	public void touchShotFliesAndReleaseInFrontOpensInstructions() {
		Game.play();
		Body arrow = Game.body("sourceBody");
		Game.shootUp();
		assertEquals(2, Game.getInt("arrowsLeft"));
		// Waiting until x passes 100 makes sure the second pull happens while the arrow is in
		// flight.
		Game.waitFor(() -> arrow.getPosition().x > 100, "the arrow to fly");
		// a second pull while the arrow flies shoots nothing
		Game.display().pointerPressed(Game.getInt("pivotX"), Game.getInt("pivotY"));
		Game.release(10, 0);
		assertEquals(2, Game.getInt("arrowsLeft"));
		// sourceBody is replaced once a flight ends, which is how these tests tell that a shot is
		// over.
		Game.waitFor(() -> Game.body("sourceBody") != arrow, "a new arrow on the bow");
		// A drag from (57, 141) to (80, 141) opens state 10 and spends no arrow.
		Game.display().pointerPressed(57, 141);
		Game.display().pointerReleased(80, 141);
		Game.waitFor(() -> Game.state() == 10, "the instructions");
		assertEquals(2, Game.getInt("arrowsLeft"));
		Game.tap(40, 290);
		assertEquals(3, Game.state());
	}

	@Test
	public void keysAimAndPowerTheShot() {
		Game.play();
		// Raising the aim to 40 makes the shot leave rising, which the negative y velocity below
		// checks.
		Game.hold(Game.UP, () -> Game.getInt("aimAngle") >= 40, "the aim to rise");
		// shoot as Ravan lands low, so that the arrow passes over him
		Game.waitFor(() -> Game.getInt("ravanMoveTimer") > 1, "Ravan to stay");
		// First waiting for ravanMoveTimer above 1 and then for 1 or less catches a fresh landing,
		// and destinationY above 150 picks a low one.
		Game.waitFor(() -> Game.getInt("ravanMoveTimer") <= 1 && Game.getInt("destinationY") > 150, "Ravan to land low");
		Body arrow = Game.body("sourceBody");
		Game.key(Game.FIRE);
		Game.key(Game.FIRE);
		// Two FIRE presses leave two arrows, so together they make one shot.
		assertEquals(2, Game.getInt("arrowsLeft"));
		Game.waitFor(() -> arrow.getVelocity().x > 0, "the arrow to fly");
		assertTrue(arrow.getVelocity().y < 0);
		Game.waitFor(() -> Game.body("sourceBody") != arrow, "a new arrow on the bow");
		// At power 0 the shot is weak enough that its y velocity passes 100.
		Game.hold(Game.LEFT, () -> Game.getInt("powerLevel") == 0, "the power to drop to 0");
		Game.key(Game.FIRE);
		Game.waitFor(() -> Game.body("sourceBody").getVelocity().y > 100, "the weak arrow to fall");
	}

	@Test
	public void navelHitFellsRavanAndWins() {
		Game.play();
		// An argument of 0 gives a hit here, while 20 gives a miss in the next test.
		Game.shootAtRavan(0);
		Game.waitFor(() -> (Boolean) Game.get("hitTarget"), "the hit");
		Game.waitFor(() -> Game.getInt("fallFrame") > 20, "Ravan to fall");
		Game.waitFor(() -> Game.state() == 4, "the win screen");
	}

	@Test
	public void missesRebuildTheRoundUntilArrowsRunOut() {
		Game.play();
		Game.shootAtRavan(20);
		Game.waitFor(() -> (Boolean) Game.get("missed"), "the miss");
		// The missed flag rises and then clears once the round is rebuilt with one arrow fewer.
		Game.waitFor(() -> !(Boolean) Game.get("missed"), "the round rebuilt");
		assertEquals(2, Game.getInt("arrowsLeft"));
		Body arrow = Game.body("sourceBody");
		Game.shootUp();
		Game.waitFor(() -> Game.body("sourceBody") != arrow, "the round rebuilt");
		assertEquals(1, Game.getInt("arrowsLeft"));
		Game.shootUp();
		// The third miss, with no arrows left, ends on the lose screen.
		Game.waitFor(() -> Game.state() == 5, "the lose screen");
	}

	@Test
	public void fireStrikesTheArcherAndExplodesOnTheArrow() {
		Game.play();
		Game.win();
		// Tapping (30, 140) on the win screen moves to levelIndex 1, which has the fire.
		Game.tap(30, 140);
		assertEquals(1, Game.getInt("levelIndex"));
		Game.waitFor(() -> (Boolean) Game.get("ramHit"), "the fire to strike the archer");
		int arrows = Game.getInt("arrowsLeft");
		Game.waitFor(() -> !(Boolean) Game.get("ramHit"), "the strike to pass");
		// The fire's strike costs exactly one arrow.
		assertEquals(arrows - 1, Game.getInt("arrowsLeft"));
		// The fire must be moving left, right of x 110 and below y 80 before it is worth shooting
		// at.
		Game.waitFor(() -> Game.body("fireBody").getVelocity().x < 0 && Game.body("fireBody").getPosition().x > 110
				&& Game.body("fireBody").getPosition().y > 80, "a throw within reach");
		arrows = Game.getInt("arrowsLeft");
		Game.pull();
		Body fire = Game.body("fireBody");
		// The arrow is aimed at the fire's position and velocity so that it meets the fire, and
		// the explosion that follows rebuilds the round at no cost in arrows.
		Game.aimAndRelease(fire.getPosition().x, fire.getPosition().y, 12.5F, 12.5F, fire.getVelocity().x / 60,
				fire.getVelocity().y / 60, 0);
		Game.waitFor(() -> (Boolean) Game.get("explosionActive"), "the explosion");
		Game.waitFor(() -> !(Boolean) Game.get("explosionActive"), "the round rebuilt");
		assertEquals(arrows, Game.getInt("arrowsLeft"));
	}

	@Test
	public void winScreenLeadsToNextLevelOrMenu() {
		Game.play();
		Game.win();
		Game.tap(30, 140);
		assertEquals(3, Game.state());
		assertEquals(1, Game.getInt("levelIndex"));
		// Level index 1 starts with five arrows rather than three.
		assertEquals(5, Game.getInt("arrowsLeft"));
		Game.win();
		Game.key(Game.SOFT1);
		assertEquals(2, Game.state());
		Game.play();
		Game.win();
		// With levelIndex forced to 4, FIRE on the win screen goes to state 2 and sets levelIndex
		// back to 0 instead of opening another level.
		Game.set("levelIndex", 4);
		Game.key(Game.FIRE);
		assertEquals(2, Game.state());
		assertEquals(0, Game.getInt("levelIndex"));
	}

	@Test
	public void loseScreenReplaysTheLevelWithItsFire() {
		Game.play();
		Game.win();
		Game.key(Game.FIRE);
		Game.waitFor(() -> Game.body("fireBody").getVelocity().x < 0, "a fire in flight");
		// Setting elapsedSeconds to timeLimit runs the clock out and ends the round on the lose
		// screen.
		CountdownTask.elapsedSeconds = CountdownTask.timeLimit;
		Game.waitFor(() -> Game.state() == 5, "the lose screen");
		Game.key(Game.FIRE);
		assertEquals(3, Game.state());
		assertEquals(1, Game.getInt("levelIndex"));
		assertEquals(5, Game.getInt("arrowsLeft"));
		// The replayed level must have a body named fire again.
		BodyRegistry bodies = (BodyRegistry) Game.get("bodies");
		boolean fire = false;
		for (int i = 0; i < bodies.size(); i++) {
			fire |= bodies.get(i).getName().equals("fire");
		}
		assertTrue(fire);
		CountdownTask.elapsedSeconds = CountdownTask.timeLimit;
		Game.waitFor(() -> Game.state() == 5, "the lose screen");
		Game.tap(30, 140);
		assertEquals(3, Game.state());
		// A replay also resets the clock below timeLimit.
		assertFalse(CountdownTask.elapsedSeconds >= CountdownTask.timeLimit);
		CountdownTask.elapsedSeconds = CountdownTask.timeLimit;
		Game.waitFor(() -> Game.state() == 5, "the lose screen");
		Game.key(Game.SOFT1);
		assertEquals(2, Game.state());
	}
}
