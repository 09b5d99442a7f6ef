import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator as its host does, sends it the host's input events, and reads
 * its state.
 */
final class Game {
	static final int UP = -1, LEFT = -3, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	static BowGameMIDlet midlet;
	static BowGameCanvas canvas;

	/** Starts the MIDlet anew; returns once it has started. */
	static void start() {
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "file", "--appclassloader", "system",
				"BowGameMIDlet" });
		midlet = (BowGameMIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = (BowGameCanvas) get(midlet, "canvas");
	}

	/** Brings the game to its menu through its own controls, and turns its sound on. */
	static void menu() {
		if (canvas == null || MIDletBridge.getCurrentMIDlet() != midlet) {
			start();
		}
		for (int tries = 0; tries < 5 && state() != 2; tries++) {
			int state = state();
			if (state == 0 || state == 1 || state == 7) {
				waitFor(() -> state() != state, "the logo, splash or hop to pass");
			} else if (state == 11) {
				tap(30, 140);
			} else {
				key(state == 4 || state == 5 ? SOFT1 : SOFT2);
			}
		}
		waitFor(() -> state() == 2, "the menu");
		set("soundOn", true);
		set("soundState", 1);
	}

	/** Starts level 1 from the menu by touching Play. */
	static void play() {
		menu();
		tap(140, 120);
		waitFor(() -> state() == 3 && getInt("pivotX") == 57, "the bow");
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Waits until the event thread has handled every event sent so far. */
	static void sync() {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(done::countDown);
		try {
			done.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void tap(int x, int y) {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		sync();
	}

	static void key(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		sync();
	}

	/** Holds a key down until the condition holds. */
	static void hold(int keyCode, BooleanSupplier until, String what) {
		display().keyPressed(keyCode);
		waitFor(until, what);
		display().keyReleased(keyCode);
		sync();
	}

	static void waitFor(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " in state " + state());
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static int state() {
		return getInt("gameState");
	}

	static Object get(String field) {
		return get(canvas, field);
	}

	static int getInt(String field) {
		return ((Number) get(field)).intValue();
	}

	static Body body(String name) {
		return (Body) get(name);
	}

	static Object get(Object owner, String field) {
		try {
			return field(owner, field).get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(String field, Object value) {
		try {
			field(canvas, field).set(canvas, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object owner, String name) throws NoSuchFieldException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** The clips playing on the silent sound device: the loop, and each effect for its length. */
	static int playingClips() {
		int playing = 0;
		for (Line line : AudioSystem.getMixer(SilentMixerProvider.INFO).getSourceLines()) {
			playing += ((Clip) line).isRunning() ? 1 : 0;
		}
		return playing;
	}

	/** Presses on the bow and waits for it to be pulled back. */
	static void pull() {
		display().pointerPressed(getInt("pivotX"), getInt("pivotY"));
		waitFor(() -> getInt("bowPull") == 3, "the bow pulled");
	}

	/** Drags back by (pullX, pullY) from the pivot, which follows the pulled arrow, and releases. */
	static void release(int pullX, int pullY) {
		int x = getInt("pivotX") - pullX, y = getInt("pivotY") - pullY;
		display().pointerDragged(x, y);
		display().pointerReleased(x, y);
		sync();
	}

	/** Shoots steeply up, off the top of the screen and clear of Ravan. */
	static void shootUp() {
		pull();
		release(10, -34);
	}

	/**
	 * Shoots, with the bow pulled, so that the arrow, moving in the world's straight steps, meets
	 * within 30 steps a box at (x, y) moving (stepX, stepY) a step, its centre within a point of
	 * y + offsetY in the fewest steps, or else nearest. The arrow starts from
	 * (71, 145 - aimAngle / 2) and moves pull × 40000 / 100 × dt² a step.
	 */
	static void aimAndRelease(float x, float y, float halfWidth, float halfHeight, float stepX, float stepY,
			float offsetY) {
		float dt = 0.016666668F;
		int bestX = 45, bestY = 0;
		float best = Float.MAX_VALUE;
		for (int pullX = 1; pullX <= 45; pullX++) {
			for (int pullY = -34; pullY <= 34; pullY++) {
				float arrowX = 71, arrowY = 145 - (-pullY) / 2;
				for (int step = 1; step < 30; step++) {
					arrowX += pullX * 400 * dt * dt;
					arrowY += pullY * 400 * dt * dt;
					float boxX = x + step * stepX, boxY = y + step * stepY;
					if (Math.abs(arrowX - boxX) < 17.5F + halfWidth && Math.abs(arrowY - boxY) < 1 + halfHeight) {
						float error = Math.abs(arrowY - boxY - offsetY);
						float score = (error < 1 ? 0 : error) * 1000 + step;
						if (score < best) {
							best = score;
							bestX = pullX;
							bestY = pullY;
						}
						break;
					}
				}
			}
		}
		release(bestX, bestY);
	}

	/** Shoots at Ravan's navel line, or the given distance below it, as soon as he has jumped. */
	static void shootAtRavan(int belowNavel) {
		pull();
		waitFor(() -> getInt("ravanMoveTimer") > 1, "Ravan to stay");
		waitFor(() -> getInt("ravanMoveTimer") <= 1, "Ravan to jump");
		aimAndRelease(getInt("destinationX"), getInt("destinationY"), 9, 35, 0, 0, belowNavel - 7);
	}

	/** Wins the level being played with a shot at the navel. */
	static void win() {
		shootAtRavan(0);
		waitFor(() -> state() == 4, "the win screen");
	}
}
