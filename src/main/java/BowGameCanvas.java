/*
 * Runs a touch- and key-driven archery game on a MIDP canvas, built on a physics world holding an
 * arrow body, a moving target body and, from the second level on, a projectile thrown back at the
 * archer. The run loop counts down the opening screens, steps the world and requests repaints.
 * paint draws the screen chosen by gameState and, on the play screen, also carries out that
 * frame's logic and state changes. Pointer and key handlers mostly set flags, velocities and
 * gameState for paint to act on. onContact, called from the world, sorts each collision into a
 * hit, a miss or a projectile strike. The bodies registry must hold the same bodies as the world,
 * since paint draws from it; a round is rebuilt by removing bodies, calling resetRound, then
 * createBodies, plus createFireBody on later levels.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class BowGameCanvas extends Canvas implements ContactListener, Runnable {
	/**
	 * Gravity points toward larger y, which is down the screen in lcdui coordinates; run steps
	 * this world by 1/60 s per pass and it reports collisions to onContact.
	 */
	private PhysicsWorld world = new PhysicsWorld(new Vec2(0.0F, 1000.0F), 10, new WorldSettings(20, 5));
	/**
	 * Holds the same bodies as world so paint can loop over them to draw; every add or remove here
	 * is paired with the matching world call, and clearing one without the other leaves the two
	 * out of step.
	 */
	private BodyRegistry bodies = new BodyRegistry();
	private MIDlet midlet;
	/**
	 * sourceBody is the arrow, launched by setting its velocity; destinationBody is the target,
	 * placed by paint every frame; fireBody is the projectile used from level index 1 on.
	 * createBodies and createFireBody replace these references.
	 */
	private Body sourceBody, destinationBody,fireBody;

	// Images
	private Image backgroundImage;
	private Image logoImage;
	private Image splashImage;

	private Image arrowImage;
	private Image popupImage;

	private Image legsImage;
	private Image headImage;
	private Image shoulderImage;
	private Image rightHandImage;
	private Image ravanImage;
	private Image ravanAltImage;
	private Image navelImage;
	private Image navelAltImage;

	private Image thunderImage;
	private Image cloud1Image;
	private Image cloud2Image;

	private Image insideBackgroundImage;
	private Image playButtonImage;

	private Image fireImage;
	private Image ramImage;
	private Image explosionImage;

	private Image chancesImage;
	private Image nextLevelImage;
	private Image playAgainImage;
	private Image exitButtonImage;
	private Image exitMenuImage;

	private Image evilAliveImage;
	private Image evilDeadImage;
	private Image level1Image;
	private Image level2Image;
	private Image level3Image;
	private Image level4Image;
	private Image level5Image;
	private Image soundOnImage;
	private Image soundOffImage;

	private Image leftHandBowImage;
	private Image arrowAngleImage;
	private Image bloodSpotImage;
	private Image monkey1Image;
	private Image monkey2Image;
	private Image scoreBackgroundImage;
	private Image ravanWin2Image;
	private Image ravanWin1Image;
	private Image bestScoreImage;
	private Image instructionsImage;
	private Image aboutImage;
	private Image backImage;
	private Image exitGameImage;

	/**
	 * Falling-animation frames; loadImages fills slots 1 to ravanFrameCount - 1, and paint only
	 * reads slots 1 to 5.
	 */
	private Image[] ravanFallingImages;

	// Game flow management structures
	private Timer timer = new Timer();
	private CountdownTask ticker = new CountdownTask();
	private ScoreStore highScores = new ScoreStore();

	// Static Layout Metrics (on start screen and general)
	private int screenWidth = 240;
	/**
	 * The screen is taken as a fixed 240 by 320 rather than read from the canvas, and every
	 * percentage field is applied to these sizes: sourceXPercent 31 gives 240 * 31 / 100 = 74 px.
	 */
	private int screenHeight = 320;
	private int headOffsetX = 5;
	private int sourceWidth = 35;
	private int sourceHeight = 2;
	private int sourceXPercent = 31;
	private int sourceYPercent = 50;
	private int margin = 12;
	private int lineSpacing = 15;
	private int instructionsXPercent = 60;
	private int destWidth = 18;
	private int destHeight = 70;
	private int destY = 80;
	private int destXPercent = 80;
	private int menuTextXPercent = 55;
	private int arrowOffsetFactor = 2;
	private int arrowOffsetY = 5;
	private int fireAimOffsetY = 20;
	private int navelOffsetX = 20;
	private int navelOffsetY = 24;
	private int creditsLoopFactor = 3;
	private int ravanOffsetY = 15;
	/**
	 * onContact counts a strike as a hit only when the arrow's y lies within this many px above
	 * and below the target centre, a band of 7 integer rows in all.
	 */
	private int hitToleranceAbove = 3;
	private int hitToleranceBelow = 3;
	/**
	 * Lifts the arrow, bow and archer parts by 15 px wherever they are placed.
	 */
	private int verticalOffset = -15;
	private int fireWidth = 25;
	private int fireHeight = 25;

	// Tuning variables
	private int targetYOffset; // Vertical center offset of Ravan
	/**
	 * Bow strip frames, 42 of 48 px each; paint picks index bowstringSpread / 2 + 20, so spread 0
	 * uses frame 20 at x 960.
	 */
	private int[] bowFrameX;
	private int[] bowFrameWidth;
	/**
	 * One factor per level index, multiplying both parts of the projectile's launch velocity.
	 */
	private int[] fireSpeedFactors;
	/**
	 * Arrow strip frames, 42 of 68 px each, chosen by aimAngle / 2 + 20; with aimAngle clamped to
	 * -40..40 the index stays in 0..40.
	 */
	private int[] arrowFrameX;
	private int[] arrowFrameWidth;
	/**
	 * Divides the vertical gap to the archer before it is scaled into the projectile's y velocity.
	 */
	private int fireSpeedDivisor;
	/**
	 * Upper limit on powerLevel and the full width in px of the red power-bar track.
	 */
	private int maxPower;
	/**
	 * How many px the arrow is drawn back, 1 px per frame, while bowPulling is set.
	 */
	private int maxBowPull;
	/**
	 * Turn pull distances in px into launch velocities: a 45 px pull gives 45 * 40000 = 1,800,000.
	 */
	private int launchVelocityX;
	private int launchVelocityY;

	private int shoulderXPercent;
	private int shoulderYPercent;
	private int headXPercent;
	private int headYPercent;
	private int handXPercent;
	private int handYPercent;
	private int bowXPercent;
	private int bowYPercent;
	private int fireTargetOffsetX;
	private int fireTargetOffsetY;
	private int powerBarXPercent;
	private int powerBarY;
	private int scoreXPercent;
	private int scoreY;
	private int levelXPercent;
	private int levelY;
	private int chancesY;
	private int chancesXPercent;
	private int explosionOffsetX;
	private int explosionOffsetY;
	private int exitGameXPercent;
	private int exitGameYPercent;

	/**
	 * Sets the length of ravanFallingImages; the constructor assigns it before calling loadImages,
	 * so the array is not built with length 0.
	 */
	private int ravanFrameCount;

	private Random random;
	private SoundManager soundManager;
	private FontRenderer textRenderer;
	/**
	 * Screen selector read by paint and the input handlers: 0 logo, 1 splash image, 2 menu, 3
	 * play, 4 level won, 5 level lost, 6 blank, 7 passes straight to 10, 8 paused, 9 scrolling
	 * credits, 10 instructions, 11 exit prompt.
	 */
	private int gameState;
	/**
	 * Zero-based level; indexes 0 to 4 are played, and moving on past 4 returns to the menu with
	 * the index set back to 0.
	 */
	private int levelIndex;
	/**
	 * Per level index, how many frames pass before paint moves the target to a new random spot: 50
	 * on the first level, 18 on the fifth.
	 */
	private int[] levelSpeeds;
	private String ravanLaughSound;
	private String lightningSound;
	private String margayaSound;
	private String monkeySound;
	private String bowThrowSound;
	private String fireBlastSound;
	/**
	 * Where leaving the instructions screen goes: 2 for the menu, 1 for play.
	 */
	private int returnState;
	/**
	 * Kept apart from SoundManager; onContact starts it, or closes and reopens it when sound is
	 * off.
	 */
	private Player fireBlastPlayer;
	/**
	 * Counts frames after a hit; once past 50 the level-won screen opens.
	 */
	private int gameOverTimer;
	/**
	 * End point of the keyboard aim vector, powerLevel px from the pivot at aimAngle degrees; FIRE
	 * in keyReleased launches the arrow along it.
	 */
	private int aimTargetX;
	private int aimTargetY;
	/**
	 * Keyboard launch length and power-bar length, kept in 0..maxPower; resetRound sets it to 61
	 * for each shot.
	 */
	private int powerLevel;
	private int resetDelayCounter;
	private int flashCounter;
	/**
	 * The arrow's nock point, worked out again every frame from the arrow body's corner until
	 * release; presses, drags and releases are measured from it.
	 */
	private int pivotX;
	private int pivotY;
	private int ravanMoveTimer;
	private int destinationX;
	private int destinationY;
	private int bowPull;
	/**
	 * Arrows handed out at the start of each level index; like the other per-level tables it has
	 * 10 entries.
	 */
	private int[] levelArrowCounts;
	private int arrowsLeft;
	/**
	 * Copy of arrowsLeft taken every play frame; the level-won screen reads it after arrowsLeft
	 * has been refilled.
	 */
	private int arrowsLeftAtEnd;
	private int levelScore;
	private int powerBarWidth;
	private int arrowFrameIndex;
	/**
	 * x of the cloud group; paint takes 4 from it each frame and sets it to 1200 once it reaches
	 * -450 or less.
	 */
	private int cloudScrollX;
	/**
	 * Each play frame timeBonus = timeBonusBase - (elapsedSeconds / 2) * timeBonusPerTick, using
	 * integer division.
	 */
	private int timeBonusBase;
	private int timeBonusPerTick;
	private int timeBonus;
	private int pendingBonus;
	private int lightningX;
	private int lightningY;
	/**
	 * Keeps the level-won screen from saving the score more than once; resetRound clears it.
	 */
	private boolean scoreSaved;
	private int fireDelay;
	/**
	 * Drive the target's image after a miss: one frame of the normal image, then two of the
	 * alternate.
	 */
	private int ravanBlinkCounter;
	private int ravanBlinkPhase;
	/**
	 * Falling-animation frame counter; resetRound sets it to 10, and paint stops advancing it at
	 * 40.
	 */
	private int fallFrame;
	/**
	 * Offsets for the falling images, indexed by fallFrame / 10, which stays 1..3 while the
	 * animation runs.
	 */
	private int[] fallOffsetX;
	private int[] fallOffsetY;
	private int hitTimer;
	private boolean fireSent;
	private boolean ramHit;
	private boolean soundOn;
	/**
	 * 1 when sound is on and 0 when off, passed to every SoundManager call; soundOn holds the same
	 * choice as a boolean.
	 */
	private int soundState;
	private int fireDelayMin;
	private int fireDelayMax;
	private int primaryButtonXPercent;
	private int primaryButtonYPercent;
	private int secondaryButtonXPercent;
	private int secondaryButtonYPercent;
	/**
	 * Outcome flags set by onContact: hitTarget when the arrow struck within tolerance, missed
	 * when it struck outside it, arrowStuck for either case.
	 */
	private boolean hitTarget;
	private boolean missed;
	private boolean arrowStuck;
	private int targetCenterY;
	private int arrowStuckX;
	private int arrowStuckY;
	/**
	 * Set when a touch is released in front of the bow; paint rebuilds the round on the next
	 * frame.
	 */
	private boolean resetPending;
	private boolean explosionActive;
	private int explosionFrame;
	private int explosionX;
	private int explosionY;
	/**
	 * Point of the last press; the button checks in pointerReleased test this rather than the
	 * release point, so a button acts only if the touch began on it.
	 */
	private int pointerX;
	private int pointerY;
	private int releaseX;
	private int releaseY;
	/**
	 * Set once the arrow leaves the bow; blocks a second launch until resetRound clears it.
	 */
	private boolean arrowReleased;
	private boolean flashActive;
	/**
	 * True from a press near the pivot until that touch is released.
	 */
	private boolean dragging;
	private boolean repositionPending;
	private boolean showResult;
	private boolean fireActive;
	private int fireCounter;
	private boolean timerStarted;
	/**
	 * Latest drag point; resetRound puts it on the pivot, so the aim line stays hidden until a new
	 * drag.
	 */
	private int aimX;
	private int aimY;
	private boolean playHovered;
	private boolean bowPulling;
	private int aimAngle;
	private int bowstringSpread;
	private int shoulderAngle;
	private int headAngle;
	private int handAngle;
	/**
	 * Animation counter shared by the target's navel, the monkey images and the win images; each
	 * screen cycles it through 0..21.
	 */
	private int animFrame;
	/**
	 * Held-key flags set by keyPressed; any key release clears all four, and paint applies them
	 * once per frame.
	 */
	private boolean aimDownHeld;
	private boolean aimUpHeld;
	private boolean powerDecreaseHeld;
	private boolean powerIncreaseHeld;
	private int creditsY;
	/**
	 * How far the credits have moved up; it grows by 0.09 px for every line drawn.
	 */
	private float creditsScroll;
	private String[] creditLines;
	private String[] instructionLines;
	/**
	 * Count run-loop passes on the splash and logo screens; each screen moves on after 61 passes.
	 */
	private int splashTimer;
	private int logoTimer;

	/**
	 * Loads every image, fixes the sound resource paths, then registers this canvas as the contact
	 * listener. One try block covers all the loads, so when any load throws, the images after it
	 * stay null and the stack trace is printed; the listener is still set after the catch.
	 */
	private void loadImages() {
		try {
		
			// Created first, so it exists even when a later image load throws.
			random = new Random();

			
			backgroundImage = Image.createImage("/bg1.png");
			logoImage = Image.createImage("/logo.png");
			splashImage = Image.createImage("/splash.png");

			arrowImage = Image.createImage("/arrow.png");
			popupImage = Image.createImage("/popup1.png");

			legsImage = Image.createImage("/stomachandlegs.png");
			headImage = Image.createImage("/head.png");
			shoulderImage = Image.createImage("/shoulder.png");
			rightHandImage = Image.createImage("/righthand.png");
			ravanImage = Image.createImage("/ravan.png");
			ravanAltImage = Image.createImage("/ravan2.png");
			navelImage = Image.createImage("/navel.png");
			navelAltImage = Image.createImage("/navel2.png");
			leftHandBowImage = Image.createImage("/lefthandbow.png");
			arrowAngleImage = Image.createImage("/arrowangle.png");
			Image.createImage("/icon.png");
			bloodSpotImage = Image.createImage("/bloodspot.png");
			monkey1Image = Image.createImage("/bandar1.png");
			monkey2Image = Image.createImage("/bandar2.png");
			scoreBackgroundImage = Image.createImage("/scorebg.png");
			ravanWin1Image = Image.createImage("/ravanwin1.png");
			ravanWin2Image = Image.createImage("/ravanwin2.png");
			bestScoreImage = Image.createImage("/bestscore.png");
			instructionsImage = Image.createImage("/instructions.png");
			aboutImage = Image.createImage("/about.png");
			backImage = Image.createImage("/back.png");
			exitGameImage = Image.createImage("/exitgame.png");

			thunderImage = Image.createImage("/thunderstorm.png");
			cloud1Image = Image.createImage("/badal1.png");
			cloud2Image = Image.createImage("/badal2.png");
			Image.createImage("/badal3.png");

			insideBackgroundImage = Image.createImage("/bginside.png");
			playButtonImage = Image.createImage("/playbtn.png");
			fireImage = Image.createImage("/fire.png");
			ramImage = Image.createImage("/ramji.png");

			explosionImage = Image.createImage("/explosion.png");
			chancesImage = Image.createImage("/chances.png");
			nextLevelImage = Image.createImage("/nextlevel.png");
			playAgainImage = Image.createImage("/playagain.png");
			exitButtonImage = Image.createImage("/exit.png");
			exitMenuImage = Image.createImage("/exit1.png");
			evilAliveImage = Image.createImage("/eveilisstillalive.png");
			evilDeadImage = Image.createImage("/evilisdead.png");
			level1Image = Image.createImage("/1.png");
			level2Image = Image.createImage("/2.png");
			level3Image = Image.createImage("/3.png");
			level4Image = Image.createImage("/4.png");
			level5Image = Image.createImage("/5.png");
			soundOnImage = Image.createImage("/soundon.png");
			soundOffImage = Image.createImage("/soundoff.png");

			ravanLaughSound = "/ravanlaugh.wav";
			lightningSound = "/lightining.wav";
			margayaSound = "/margaya.wav";
			monkeySound = "/monkey.wav";
			bowThrowSound = "/bowthrow.wav";
			fireBlastSound = "/fireblast.wav";

			new Sprite(arrowImage, arrowImage.getWidth(), arrowImage.getHeight());
			// Slot 0 is left empty: frames come from files numbered 1 to ravanFrameCount - 1,
			// which is five frames when the count is 6.
			ravanFallingImages = new Image[ravanFrameCount];
			int frameIndex = 1;
			while (frameIndex < ravanFrameCount) {
				ravanFallingImages[frameIndex] = Image.createImage("/ravan_falling" + frameIndex + ".png");
				frameIndex++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		world.setContactListener(this);
	}

	/**
	 * Restores the state for a new shot: body sizes, aim and pull values, power 61 and the
	 * falling-frame start. It touches no bodies, so callers remove the old ones themselves and
	 * then call createBodies. destinationX goes to 168 px, 70% of 240.
	 */
	private void resetRound() {
		sourceWidth = 35;
		sourceXPercent = 31;
		sourceYPercent = 50;
		destWidth = 18;
		destHeight = 70;
		destY = 80;
		destXPercent = 80;
		flashActive = false;
		arrowReleased = false;
		aimAngle = 0;
		bowstringSpread = 0;
		shoulderAngle = 0;
		headAngle = 0;
		handAngle = 0;
		destinationX = screenWidth * 70 / 100;
		bowPull = 0;
		bowPulling = false;
		// Putting the drag point on the pivot makes paint's aim-line test (aimX < pivotX) fail
		// until the player drags.
		aimX = pivotX;
		aimY = pivotY;
		arrowStuck = false;
		powerBarWidth = 0;
		fallFrame = 10;
		powerLevel = 61;
		scoreSaved = false;
	}

	/**
	 * Builds the target and the arrow and adds each to both bodies and world. It removes nothing,
	 * so callers clear the old bodies first. With the default sizes the target starts at (192, 80)
	 * and the arrow at (74, 145).
	 */
	private void createBodies() {
		// The very large mass and setMovable(false) keep the target in place when the arrow
		// strikes it; paint moves it by setting its position.
		destinationBody = new Body("destination", new BoxShape(destWidth, destHeight), 1.0E9F, (byte) 0);
		destinationBody.setPosition(screenWidth * destXPercent / 100, destY);
		destinationBody.setMovable(false);
		sourceBody = new Body("source", new BoxShape(sourceWidth, sourceHeight), 100.0F, (byte) 0);
		sourceBody.setPosition(screenWidth * sourceXPercent / 100, screenHeight * sourceYPercent / 100 + verticalOffset);
		// The arrow flies straight until paint turns gravity on for a weak shot.
		sourceBody.setGravityEnabled(false);
		bodies.add(destinationBody);
		bodies.add(sourceBody);
		world.addBody(destinationBody);
		world.addBody(sourceBody);
	}

	/**
	 * Opens the fire-blast clip as a WAV player; on failure the trace is printed and the field
	 * keeps its previous value, which onContact checks for null before use.
	 */
	private void createFireBlastPlayer() {
		InputStream stream = getClass().getResourceAsStream(fireBlastSound);
		try {
			fireBlastPlayer = Manager.createPlayer(stream, "audio/x-wav");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a fresh projectile to both collections and overwrites fireBody; this method removes
	 * nothing, so an earlier projectile leaves the collections only where a caller took it out
	 * first.
	 */
	private void createFireBody() {
		fireBody = new Body("fire", new BoxShape(fireWidth, fireHeight), 200.0F, (byte) 0);
		// parked off screen until it is thrown
		fireBody.setPosition(-40.0F, -50.0F);
		// With gravity off the projectile keeps a straight line along its launch velocity.
		fireBody.setGravityEnabled(false);
		bodies.add(fireBody);
		world.addBody(fireBody);
	}

	BowGameCanvas(MIDlet midlet) {
		// frame tables not used by this canvas
		int[] spriteOffsetsX = { 0, 44, 94, 135, 177 };
		int[] spriteWidths = { 44, 50, 31, 42, 34 };
		int[] spriteOffsetsY = { 0, 34, 80, 127, 159 };
		int[] spriteHeights = { 34, 46, 47, 32, 52 };
		// Subtracted from the target's y to get the centre that onContact's hit test uses.
		targetYOffset = 7;
		bowFrameX = new int[] { 0, 48, 96, 144, 192, 240, 288, 336, 384, 432, 480, 528, 576, 624, 672, 720, 768, 816,
				864, 912, 960, 1008, 1056, 1104, 1152, 1200, 1248, 1296, 1344, 1392, 1440, 1488, 1536, 1584, 1632,
				1680, 1728, 1776, 1824, 1872, 1920, 1968 };
		bowFrameWidth = new int[] { 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48,
				48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48 };
		fireSpeedFactors = new int[] { 10, 2, 3, 4, 4, 10, 5, 2, 10, 10 };
		arrowFrameX = new int[] { 0, 68, 137, 205, 274, 342, 411, 479, 548, 616, 685, 753, 822, 890, 959, 1027, 1096,
				1164, 1233, 1301, 1370, 1438, 1507, 1575, 1644, 1712, 1781, 1849, 1918, 1986, 2055, 2123, 2192, 2260,
				2329, 2397, 2466, 2534, 2603, 2671, 2740, 2808 };
		arrowFrameWidth = new int[] { 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68,
				68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68 };
		fireSpeedDivisor = 2;
		maxPower = 80;
		maxBowPull = 3;
		launchVelocityX = 40000;
		launchVelocityY = 40000;
		shoulderXPercent = 19;
		shoulderYPercent = 48;
		headXPercent = 20;
		headYPercent = 43;
		handXPercent = 15;
		handYPercent = 51;
		bowXPercent = 28;
		bowYPercent = 49;
		fireTargetOffsetX = 40;
		fireTargetOffsetY = 40;
		powerBarXPercent = 36;
		powerBarY = 14;
		scoreXPercent = 70;
		scoreY = 11;
		levelXPercent = 95;
		levelY = 11;
		chancesY = 5;
		chancesXPercent = 85;
		explosionOffsetX = 30;
		explosionOffsetY = 10;
		exitGameXPercent = 5;
		exitGameYPercent = 87;
		// Must be set before loadImages below, which sizes the falling-frame array from it.
		ravanFrameCount = 6;
		textRenderer = new FontRenderer();
		gameState = 0;
		levelIndex = 0;
		levelSpeeds = new int[] { 50, 40, 27, 22, 18, 100, 90, 90, 100, 90 };
		fireBlastPlayer = null;
		powerLevel = 61;
		ravanMoveTimer = 0;
		destinationX = screenWidth * 80 / 100;
		destinationY = screenHeight * 72 / 100;
		levelArrowCounts = new int[] { 3, 5, 7, 9, 9, 3, 3, 3, 3, 3 };
		// Level index 0 starts with 3 arrows.
		arrowsLeft = levelArrowCounts[levelIndex];
		int[] iconOffsets = { 0, 53, 110 };
		int[] panelOffsets = { 0, 30, 68, 103 };
		int[] panelHeights = { 30, 38, 34, 30 };
		cloudScrollX = 800;
		timeBonusBase = 200;
		timeBonusPerTick = 5;
		pendingBonus = 0;
		ravanBlinkCounter = 0;
		fallFrame = 10;
		fallOffsetX = new int[] { 0, 10, 15, 20, 25, 25 };
		fallOffsetY = new int[] { 0, 0, 10, 40, 70, 70 };
		hitTimer = 0;
		ramHit = false;
		soundOn = true;
		soundState = 1;
		primaryButtonXPercent = 6;
		primaryButtonYPercent = 38;
		secondaryButtonXPercent = 81;
		secondaryButtonYPercent = 38;
		hitTarget = false;
		missed = false;
		arrowStuck = false;
		resetPending = false;
		explosionActive = false;
		arrowReleased = false;
		flashActive = false;
		dragging = false;
		repositionPending = false;
		showResult = false;
		fireActive = false;
		playHovered = false;
		bowPulling = false;
		aimAngle = 0;
		bowstringSpread = 0;
		shoulderAngle = 0;
		headAngle = 0;
		handAngle = 0;
		creditLines = new String[] { "Rama The Legend", "Info and Support", "Version 1.0.0",
				"(c) 2012 Brightleaf Games", "www.brightleafgames.example", "", "Developed And Published by",
				"Brightleaf Games", "", "Director", "ROBIN HALE", "", "Art Director", "MAYA FIELD", "",
				"Technical Head", "OWEN BRANT", "", "Programmer", "LUCAS REED", "", "Art", "NORA VALE", "IVAN COLE",
				"", "Support Team", "SAM TURNER", "LENA MARSH", "PAUL DREW", "ERIC STONE", "TINA WELLS", "OMAR LANE",
				"GRACE HOLT", "", "This software is ", "provided  without ", "warranty of any kind.",
				"Brightleaf Games will not", "be liable for any ", "consequential or  ", "incidental damages ",
				"relating your use ", "of this software." };
		instructionLines = new String[] { "To target navel of the ravan", "hold from back of the arrow",
				"and push back to generate ", "power. ", "Rotate updown to position", "your angle. In case of keys",
				"use up/down to make an", "angle and right left to give", "power to the bow." };
		splashTimer = 0;
		logoTimer = 0;
		this.midlet = midlet;
		setFullScreenMode(true);
		loadImages();
		soundManager = new SoundManager();
		// Must come after loadImages, which assigns fireBlastSound.
		createFireBlastPlayer();
	}

	/**
	 * Rolls a fresh bolt on each call: chance runs 1..18 and only 11 passes the test, so about one
	 * call in 18 draws. x values run 40..600, past the 240 px width more often than not, and the
	 * unused nextInt results only advance the generator.
	 */
	private void drawLightning(Graphics graphics) {
		int chance = random.nextInt(18) + 1;
		lightningX = random.nextInt(561) + 40;
		random.nextInt(561);
		random.nextInt(561);
		lightningY = random.nextInt(561) + 40;
		random.nextInt(561);
		if (chance > 10 && chance < 12) {
			graphics.drawImage(thunderImage, lightningX, 10, 0);
			// This mirrored copy's x comes from lightningY.
			graphics.drawRegion(thunderImage, 0, 0, thunderImage.getWidth(), thunderImage.getHeight(), Sprite.TRANS_MIRROR,
					lightningY, -2, 0);
		}
	}

	/**
	 * Schedules a new CountdownTask every 1000 ms, starting at once; callers test timerStarted so
	 * it is scheduled only once. The play screen reads and resets elapsed time through
	 * CountdownTask's static fields.
	 */
	private void startTimer() {
		timer.schedule(new CountdownTask(), 0L, 1000L);
	}

	/**
	 * Draws the screen for gameState. On the play screen it also runs that frame's logic: target
	 * moves, projectile timing, bow pull, clamps, round rebuilds and state changes. It runs once
	 * per repaint requested by run, so every counter here counts frames, not time.
	 */
	protected final void paint(Graphics graphics) {
		switch (gameState) {
		case 0:
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			// Anchor 3 is HCENTER | VCENTER, so the image is centred on the given point.
			graphics.drawImage(logoImage, screenWidth / 2, screenHeight / 2, 3);
			return;
		case 1:
			graphics.drawImage(splashImage, 0, 0, 0);
			return;
		case 2:
			graphics.drawImage(insideBackgroundImage, 0, 0, 0);
			graphics.drawImage(playButtonImage, screenWidth * 42 / 100, screenHeight * 32 / 100, 0);
			if (playHovered) {
				graphics.drawImage(playButtonImage, screenWidth * 42 / 100, screenHeight * 32 / 100, 0);
			}
			// The exit, about and instructions images sit margin px in from the bottom corners;
			// pointerPressed tests the same rectangles.
			graphics.drawImage(exitMenuImage, screenWidth - exitMenuImage.getWidth() - margin,
					screenHeight - exitMenuImage.getHeight() - margin, 0);
			graphics.drawImage(aboutImage, margin, screenHeight - aboutImage.getHeight() - margin, 0);
			graphics.drawImage(instructionsImage, aboutImage.getWidth() + 10 + margin,
					screenHeight - instructionsImage.getHeight() - margin, 0);
			return;
		case 3: {
			// move Ravan to a random spot every few frames
			if (++ravanMoveTimer > levelSpeeds[levelIndex] && !arrowStuck) {
				// On level index 0 the move comes after 51 frames, to x 168..204 and y 64..201; no
				// move happens while an arrow is stuck, so the strike point stays on the target.
				int minY = screenHeight * 20 / 100;
				int maxY = screenHeight * 63 / 100;
				destinationY = random.nextInt(maxY - minY + 1) + minY;
				int minX = screenWidth * 70 / 100;
				int maxX = screenWidth * 85 / 100;
				destinationX = random.nextInt(maxX - minX + 1) + minX;
				ravanMoveTimer = 0;
			}
			// Set every frame, so the target stays at the chosen spot between moves.
			destinationBody.setPosition(destinationX, destinationY);
			if (levelIndex > 0) {
				// A projectile with x below 0, whether parked at (-40, -50) or flown off the left
				// edge, is replaced and armed for the next throw.
				if (fireBody.getPosition().getX() < 0.0F) {
					bodies.remove(fireBody);
					world.removeBody(fireBody);
					fireActive = true;
					if (levelIndex > 0) {
						createFireBody();
					}
				}
				// Level index 4 throws sooner: its delay is drawn from 100..120 frames instead of
				// 150..160.
				if (levelIndex == 4) {
					fireDelayMin = 100;
					fireDelayMax = 120;
				} else {
					fireDelayMin = 150;
					fireDelayMax = 160;
				}
				// Drawn again every frame, so the counter is checked against a fresh random bound
				// each time instead of one fixed delay.
				fireDelay = random.nextInt(fireDelayMax - fireDelayMin + 1) + fireDelayMin;
				if (fireActive && ++fireCounter > fireDelay && !arrowStuck) {
					// Leftward at 404,500 times the level factor, with the y part scaled from the
					// gap to the archer. On level index 1 (factor 2), a gap pivotY + 20 -
					// destinationY of 100 gives 100 / 2 * 8090 * 2 = 809,000, downward.
					fireBody.setVelocity(new Vec2(-404500 * fireSpeedFactors[levelIndex],
							(pivotY + fireAimOffsetY - destinationY) / fireSpeedDivisor * 8090
									* fireSpeedFactors[levelIndex]));
					// The throw starts 40 px left of the target and 40 px above it.
					fireBody.setPosition(destinationX - fireTargetOffsetX, destinationY - fireTargetOffsetY);
					fireCounter = 0;
					fireActive = false;
					fireSent = true;
				}
				int fireX = (int) fireBody.getPosition().getX();
				int fireY = (int) fireBody.getPosition().getY();
				// The archer counts as struck when the projectile's position lies within half the
				// ram image's width left or right of the pivot, and within a full width above or
				// below it.
				if (fireX > pivotX - ramImage.getWidth() / 2 && fireX < pivotX + ramImage.getWidth() / 2
						&& fireY > pivotY - ramImage.getWidth() && fireY < pivotY + ramImage.getWidth()) {
					ramHit = true;
					if (levelIndex > 0) {
						createFireBody();
					}
					// The level is lost here only when no arrows remain and the target has not
					// been hit.
					if (arrowsLeft <= 0 && !hitTarget) {
						gameState = 5;
					}
				}
			}
			// Draws the arrow back 1 px per frame until bowPull reaches maxBowPull (3), then stops
			// pulling.
			if (bowPulling) {
				bowPull++;
				if (bowPull > maxBowPull) {
					bowPull = maxBowPull;
					bowPulling = false;
				}
				sourceBody.setPosition(screenWidth * sourceXPercent / 100 - bowPull,
						screenHeight * sourceYPercent / 100 + verticalOffset);
			}
			// Applied once after a launch: raises the arrow by aimAngle / 2 px, for example 10 px
			// when aimAngle is 20.
			if (repositionPending) {
				sourceBody.setPosition(screenWidth * sourceXPercent / 100 - bowPull,
						screenHeight * sourceYPercent / 100 + verticalOffset - aimAngle / 2);
				repositionPending = false;
			}
			graphics.drawImage(backgroundImage, 0, 0, 0);
			// The explosion shows for 8 frames. Then both collections are emptied, the arrow,
			// target and projectile are rebuilt, and arrowsLeft gains one.
			if (explosionActive) {
				graphics.drawImage(explosionImage, explosionX - explosionOffsetX, explosionY - explosionOffsetY, 0);
				if (++explosionFrame > 7) {
					world.removeAllBodies();
					resetRound();
					bodies.clear();
					world.removeAllBodies();
					createBodies();
					createFireBody();
					arrowsLeft++;
					explosionFrame = 0;
					explosionActive = false;
				}
			}
			drawLightning(graphics);
			// Each post-decrement moves the group 1 px, four per frame, so the last two clouds use
			// the value already moved.
			if (cloudScrollX > -450) {
				graphics.drawImage(cloud1Image, cloudScrollX--, 30, 0);
				graphics.drawImage(cloud1Image, 400 + cloudScrollX--, 20, 0);
				graphics.drawImage(cloud2Image, -50 + cloudScrollX--, 20, 0);
				graphics.drawImage(cloud2Image, -150 + cloudScrollX--, 20, 0);
				graphics.drawImage(cloud1Image, -400 + cloudScrollX, 5, 0);
				graphics.drawImage(cloud1Image, -400 + cloudScrollX, 11, 0);
			} else {
				cloudScrollX = 1200;
			}
			if (dragging) {
				powerBarWidth = pivotX - aimX;
				if (powerBarWidth > maxPower) {
					powerBarWidth = maxPower;
				}
			}
			// powerBarWidth is then set from powerLevel, so the orange fill shows the keyboard
			// power over a red track maxPower px wide.
			if (powerLevel > maxPower) {
				powerLevel = maxPower;
			}
			powerBarWidth = powerLevel;
			graphics.setColor(255, 0, 0);
			graphics.fillRect(screenWidth * powerBarXPercent / 100, powerBarY, maxPower, 5);
			graphics.setColor(255, 140, 0);
			textRenderer.drawString(graphics, " ", 150, 5, 1);
			graphics.fillRect(screenWidth * powerBarXPercent / 100, powerBarY, powerBarWidth, 5);
			graphics.setColor(250, 250, 255);
			if (levelIndex == 0) {
				graphics.drawImage(level1Image, 12, 5, 0);
			}
			if (levelIndex == 1) {
				graphics.drawImage(level2Image, 12, 5, 0);
			}
			if (levelIndex == 2) {
				graphics.drawImage(level3Image, 12, 5, 0);
			}
			if (levelIndex == 3) {
				graphics.drawImage(level4Image, 12, 5, 0);
			}
			if (levelIndex == 4) {
				graphics.drawImage(level5Image, 12, 5, 0);
			}
			if (!soundOn) {
				graphics.drawImage(soundOffImage, screenWidth * 92 / 100, screenHeight * 87 / 100, 0);
			}
			if (soundOn) {
				graphics.drawImage(soundOnImage, screenWidth * 92 / 100, screenHeight * 87 / 100, 0);
			}
			graphics.drawImage(exitGameImage, screenWidth * exitGameXPercent / 100,
					screenHeight * exitGameYPercent / 100, 0);
			// Reaching CountdownTask.timeLimit loses the level.
			if (CountdownTask.elapsedSeconds >= CountdownTask.timeLimit) {
				gameState = 5;
			}
			// The score slot shows elapsed seconds and the level slot shows arrowsLeft.
			textRenderer.drawString(graphics, "" + CountdownTask.elapsedSeconds, screenWidth * scoreXPercent / 100,
					scoreY, 1);
			textRenderer.drawString(graphics, "" + arrowsLeft, screenWidth * levelXPercent / 100, levelY, 1);
			arrowsLeftAtEnd = arrowsLeft;
			graphics.drawImage(chancesImage, screenWidth * chancesXPercent / 100, chancesY, 0);
			int halfSeconds = CountdownTask.elapsedSeconds / 2;
			// At 30 s: 200 - 15 * 5 = 125.
			timeBonus = timeBonusBase - halfSeconds * timeBonusPerTick;
			// bowstringSpread is clamped to -25..25 after the body loop, and held keys move it 1
			// per frame, so this index stays in 7..33 of the 42 frames.
			int bowFrame = bowstringSpread / 2 + 20;
			graphics.drawRegion(leftHandBowImage, bowFrameX[bowFrame], 0, bowFrameWidth[bowFrame],
					leftHandBowImage.getHeight(), Sprite.TRANS_NONE, screenWidth * bowXPercent / 100,
					screenHeight * bowYPercent / 100 + verticalOffset, 3);
			// After a projectile strike the archer flickers between the struck image and the legs
			// image for 16 frames; then one arrow is taken away and the arrow and target are
			// rebuilt.
			if (ramHit) {
				if (++hitTimer > 15 && ramHit) {
					gameState = 3;
					arrowsLeft--;
					world.removeAllBodies();
					resetRound();
					bodies.clear();
					world.removeAllBodies();
					createBodies();
					ramHit = false;
					hitTimer = 0;
				}
				if (hitTimer % 2 == 0) {
					graphics.drawImage(ramImage, screenWidth * 13 / 100, screenHeight * 42 / 100 + verticalOffset, 0);
				} else {
					graphics.drawImage(legsImage, screenWidth * 13 / 100, screenHeight * 42 / 100 + verticalOffset, 0);
				}
			} else {
				graphics.drawImage(legsImage, screenWidth * 13 / 100, screenHeight * 42 / 100 + verticalOffset, 0);
			}
			// The aim line shows only while a press near the pivot is dragged back to the left of
			// it, before release, with the drag point left of x 80.
			if (aimX < pivotX && !arrowReleased && pointerX > pivotX - 50 && pointerX < pivotX + 50
					&& pointerY > pivotY - 50 && pointerY < pivotY + 50 && aimX < 80) {
				graphics.drawLine(pivotX, pivotY, aimX, aimY);
			}
			graphics.setColor(0);
			// bowstring
			if (arrowReleased) {
				// Once released, the string runs straight between the bow tips near x 69 at y 118
				// and 162, shifted by the spread; before release it runs as two segments from the
				// pulled-back nock to each tip.
				graphics.drawLine(69 - bowstringSpread / 2, 118 - bowstringSpread / 4, 69 + bowstringSpread / 2,
						162 - bowstringSpread / 4);
			} else {
				graphics.drawLine(pivotX - bowPull, pivotY, 69 - bowstringSpread / 2, 118 - bowstringSpread / 4);
				graphics.drawLine(pivotX - bowPull, pivotY, 69 + bowstringSpread / 2, 162 - bowstringSpread / 4);
			}
			// With aimAngle 0 and powerLevel 61 the end point lies 61 px right of the pivot; a
			// positive angle raises it, since screen y grows downward.
			aimTargetX = pivotX + (int) (Math.cos(Math.toRadians(aimAngle)) * powerLevel);
			aimTargetY = pivotY - (int) (Math.sin(Math.toRadians(aimAngle)) * powerLevel);
			// Draws each registered body by its name at vertex 1 of its shape; an exception from
			// any one body is swallowed, so the rest of the frame still draws.
			for (int index = 0; index < bodies.size(); index++) {
				Body body = bodies.get(index);
				try {
					Vec2 corner = body.getShape().getVertices(body.getPosition(), body.getRotation())[1];
					if (body.getName() == "source") {
						// A drag sets every angle to the drag point's vertical offset from the
						// pivot; the clamps that follow bound them.
						if (dragging) {
							aimAngle = aimY - pivotY;
							bowstringSpread = aimY - pivotY;
							shoulderAngle = aimY - pivotY;
							headAngle = aimY - pivotY;
							handAngle = aimY - pivotY;
						}
						if (aimAngle > 40) {
							aimAngle = 40;
						}
						if (aimAngle < -40) {
							aimAngle = -40;
						}
						// A stuck arrow is drawn at its strike point, with a blood spot, only
						// after a miss; after a hit it is not drawn.
						if (arrowStuck) {
							if (!hitTarget) {
								graphics.drawRegion(arrowAngleImage, arrowFrameX[arrowFrameIndex], 0,
										arrowFrameWidth[arrowFrameIndex], arrowAngleImage.getHeight(), Sprite.TRANS_NONE,
										arrowStuckX, arrowStuckY, 3);
								graphics.drawImage(bloodSpotImage, arrowStuckX + arrowFrameWidth[arrowFrameIndex] / 3,
										arrowStuckY, 3);
							}
						} else if (!arrowReleased) {
							// aimAngle was clamped just above, so the frame index is 0..40. The
							// pivot follows the arrow body: 34 px, half the width of frame 20,
							// left of the corner and 3 px above it.
							arrowFrameIndex = aimAngle / 2 + 20;
							pivotX = (int) corner.x - arrowFrameWidth[20] / 2;
							pivotY = (int) corner.y - 3;
							graphics.drawRegion(arrowAngleImage, arrowFrameX[arrowFrameIndex], 0,
									arrowFrameWidth[arrowFrameIndex], arrowAngleImage.getHeight(), Sprite.TRANS_NONE,
									(int) corner.x - arrowOffsetFactor * 24 + 25, (int) corner.y - arrowOffsetY, 3);
						} else if (arrowReleased) {
							// A shot with power under 20 gets gravity and the drawn arrow is
							// lowered by 1 per frame; only its y offset follows aimAngle, and the
							// frame index stays as it was at release.
							if (powerBarWidth < 20) {
								sourceBody.setGravityEnabled(true);
								aimAngle--;
							}
							graphics.drawRegion(arrowAngleImage, arrowFrameX[arrowFrameIndex], 0,
									arrowFrameWidth[arrowFrameIndex], arrowAngleImage.getHeight(), Sprite.TRANS_NONE,
									(int) corner.x - arrowOffsetFactor * 24 + 25,
									(int) corner.y - arrowOffsetY + aimAngle / 2, 3);
						}
					}
					if (body.getName() == "destination") {
						if (hitTarget) {
							// For fallFrame 10..39 the image index fallFrame / 8 runs 1..4 and the
							// offset index fallFrame / 10 runs 1..3; frame 25 uses image 3 moved
							// 15 px further left and 10 px down. From 40 on, the last image rests
							// 80 px lower.
							if (fallFrame < 40) {
								graphics.drawImage(ravanFallingImages[fallFrame / 8],
										(int) corner.x - (ravanImage.getWidth() / 2 + 16)
												- fallOffsetX[fallFrame / 10],
										(int) corner.y - 30 + fallOffsetY[fallFrame / 10], 0);
								fallFrame++;
							} else {
								graphics.drawImage(ravanFallingImages[5],
										(int) corner.x - (ravanImage.getWidth() / 2 + 16), (int) corner.y - 30 + 80,
										0);
							}
						} else if (!(sourceBody.getPosition().getX() > 630.0F)
								&& !(sourceBody.getPosition().getX() < 0.0F)
								&& !(sourceBody.getPosition().getY() < 0.0F)
								&& !(sourceBody.getPosition().getY() > 360.0F) && !missed) {
							// While the arrow is inside 0..630 by 0..360 and no miss is flagged,
							// the normal image shows; otherwise the images alternate, one frame
							// normal and then two alternate.
							graphics.drawImage(ravanImage, (int) corner.x - (ravanImage.getWidth() / 2 + 6),
									(int) corner.y - ravanOffsetY, 0);
						} else if (ravanBlinkCounter <= 0) {
							graphics.drawImage(ravanImage, (int) corner.x - (ravanImage.getWidth() / 2 + 6),
									(int) corner.y - ravanOffsetY, 0);
							ravanBlinkCounter++;
						} else {
							if (++ravanBlinkPhase > 1) {
								ravanBlinkCounter = 0;
								ravanBlinkPhase = 0;
							}
							graphics.drawImage(ravanAltImage, (int) corner.x - (ravanImage.getWidth() / 2 + 6),
									(int) corner.y - ravanOffsetY, 0);
						}
						if (!hitTarget) {
							// Ten frames of the first navel image, then six of the second: that
							// branch adds one more to animFrame, so it climbs by 2 per frame until
							// it passes 20 and wraps to 0.
							if (++animFrame <= 10) {
								graphics.drawImage(navelImage, (int) corner.x - navelOffsetX,
										(int) corner.y + navelOffsetY, 0);
							} else {
								graphics.drawImage(navelAltImage, (int) corner.x - navelOffsetX,
										(int) corner.y + navelOffsetY, 0);
								animFrame++;
								if (animFrame > 20) {
									animFrame = 0;
								}
							}
						}
					}
					// The projectile is hidden while fireCounter is 1..145, which covers most of
					// the wait before a throw.
					if (body.getName() == "fire" && (fireCounter > 145 || fireCounter == 0)) {
						graphics.drawImage(fireImage, (int) corner.x - fireImage.getWidth() + 20, (int) corner.y,
								0);
					}
					// flashCounter rises once per body in the loop, not once per frame, so with
					// three bodies the flash ends after about five frames.
					if (flashActive && ++flashCounter > 15) {
						flashActive = false;
						flashCounter = 0;
					}
				} catch (Exception e) {
				}
			}
			if (shoulderAngle > 35) {
				shoulderAngle = 35;
			}
			if (shoulderAngle < -35) {
				shoulderAngle = -35;
			}
			if (bowstringSpread > 25) {
				bowstringSpread = 25;
			}
			if (bowstringSpread < -25) {
				bowstringSpread = -25;
			}
			if (headAngle > 10) {
				headAngle = 0;
			}
			if (headAngle < -25) {
				headAngle = -25;
			}
			if (handAngle > 30) {
				handAngle = 30;
			}
			if (handAngle < -30) {
				handAngle = -30;
			}
			graphics.drawImage(shoulderImage, screenWidth * shoulderXPercent / 100,
					screenHeight * shoulderYPercent / 100 + verticalOffset, 3);
			graphics.drawImage(headImage, screenWidth * headXPercent / 100 + headOffsetX,
					screenHeight * headYPercent / 100 + 2 + verticalOffset, 3);
			graphics.drawImage(rightHandImage, screenWidth * handXPercent / 100,
					screenHeight * handYPercent / 100 - 3 + verticalOffset, 3);
			// After a hit the target gets gravity. After 51 frames the level-won screen opens with
			// all bodies cleared and the arrow count refilled; arrowsLeftAtEnd keeps the count
			// shown there.
			if (hitTarget) {
				destinationBody.setGravityEnabled(true);
				if (++gameOverTimer > 50) {
					gameState = 4;
					bodies.clear();
					world.removeAllBodies();
					showResult = true;
					gameOverTimer = 0;
					hitTarget = false;
					arrowsLeft = levelArrowCounts[levelIndex];
				}
			} else if (sourceBody.getPosition().getX() > screenWidth || sourceBody.getPosition().getX() < 5.0F
					|| sourceBody.getPosition().getY() < 0.0F || sourceBody.getPosition().getY() > screenHeight) {
				// arrow left the screen
				world.removeBody(sourceBody);
				// Only the arrow and target are rebuilt; the projectile stays in play. With no
				// arrows left the level is lost.
				world.removeBody(destinationBody);
				resetRound();
				bodies.remove(sourceBody);
				bodies.remove(destinationBody);
				createBodies();
				missed = false;
				if (arrowsLeft <= 0 && !hitTarget) {
					resetDelayCounter = 0;
					gameState = 5;
				}
			}
			// After a miss the stuck arrow stays on screen for 11 frames before the round is
			// rebuilt; with no arrows left the level is lost.
			if (missed && ++resetDelayCounter > 10) {
				resetDelayCounter = 0;
				world.removeAllBodies();
				world.removeAllBodies();
				resetRound();
				bodies.clear();
				bodies.clear();
				createBodies();
				missed = false;
				if (arrowsLeft <= 0 && !hitTarget) {
					resetDelayCounter = 0;
					arrowsLeft = levelArrowCounts[levelIndex];
					gameState = 5;
				}
			}
			// A release in front of the bow rebuilds the round and passes through state 7, which
			// paint turns into the instructions screen; returnState 1 makes leaving it go back to
			// play.
			if (resetPending) {
				world.removeAllBodies();
				resetRound();
				bodies.clear();
				world.removeAllBodies();
				createBodies();
				if (levelIndex > 0) {
					createFireBody();
				}
				returnState = 1;
				resetPending = false;
				gameState = 7;
			}
			// Held keys move aimAngle by 2 and the other angles by 1 each frame; power moves 3 per
			// frame, floored at 0 here and capped at maxPower on the next frame.
			if (aimDownHeld) {
				aimAngle -= 2;
				shoulderAngle--;
				headAngle--;
				bowstringSpread--;
				handAngle--;
			}
			if (aimUpHeld) {
				aimAngle += 2;
				shoulderAngle++;
				headAngle++;
				bowstringSpread++;
				handAngle++;
			}
			if (powerDecreaseHeld) {
				powerLevel -= 3;
				if (powerLevel < 0) {
					powerLevel = 0;
				}
			}
			if (powerIncreaseHeld) {
				powerLevel += 3;
				return;
			}
			break;
		}
		case 4: {
			graphics.drawImage(backgroundImage, 0, 0, 0);
			graphics.drawImage(popupImage, screenWidth / 2, screenHeight / 2, 3);
			graphics.setColor(255, 255, 0);
			// Saved once per level: 100 per arrow left plus timeBonus, so 2 arrows at 30 s give
			// 200 + 125 = 325.
			if (!scoreSaved) {
				levelScore = arrowsLeftAtEnd * 100;
				int total = levelScore + timeBonus;
				ScoreStore.saveScore(levelIndex, total, "");
				scoreSaved = true;
			}
			// showResult is set when the level is won, so this sound plays once per win.
			if (showResult) {
				soundManager.playSound(monkeySound, 1, soundState);
				showResult = false;
			}
			graphics.drawImage(nextLevelImage, screenWidth * primaryButtonXPercent / 100,
					screenHeight * primaryButtonYPercent / 100, 0);
			graphics.drawImage(exitButtonImage, screenWidth * secondaryButtonXPercent / 100,
					screenHeight * secondaryButtonYPercent / 100, 0);
			if (++animFrame <= 10) {
				graphics.drawImage(monkey1Image, screenWidth * 42 / 100, screenHeight * 5 / 100, 0);
			} else {
				graphics.drawImage(monkey2Image, screenWidth * 42 / 100, screenHeight * 5 / 100, 0);
				animFrame++;
				if (animFrame > 20) {
					animFrame = 0;
				}
			}
			graphics.drawImage(evilDeadImage, screenWidth * 35 / 100, screenHeight * 25 / 100, 0);
			textRenderer.drawString(graphics, "Level " + (levelIndex + 1), screenWidth * 43 / 100,
					screenHeight * 31 / 100, 1);
			textRenderer.drawString(graphics, "Arrow Left", screenWidth * 39 / 100, screenHeight * 40 / 100, 1);
			textRenderer.drawString(graphics, "     " + arrowsLeftAtEnd, screenWidth * 40 / 100,
					screenHeight * 43 / 100, 1);
			textRenderer.drawString(graphics, "Time Bonus", screenWidth * 39 / 100, screenHeight * 50 / 100, 1);
			textRenderer.drawString(graphics, "  " + timeBonus, screenWidth * 45 / 100, screenHeight * 53 / 100, 1);
			graphics.drawImage(scoreBackgroundImage, screenWidth * 19 / 100, screenHeight * 60 / 100, 0);
			textRenderer.drawString(graphics, "Best Score ", screenWidth * 35 / 100, screenHeight * 68 / 100, 1);
			textRenderer.drawString(graphics, "           " + ScoreStore.getBestScore(levelIndex),
					screenWidth * 43 / 100, screenHeight * 67 / 100, 1);
			int total = levelScore + timeBonus;
			textRenderer.drawString(graphics, "Your Score ", screenWidth * 34 / 100, screenHeight * 61 / 100, 1);
			textRenderer.drawString(graphics, " " + total, screenWidth * 60 / 100, screenHeight * 60 / 100 + 3, 1);
			// The badge shows when this total equals the stored best for the level.
			if (total == ScoreStore.getBestScore(levelIndex)) {
				graphics.drawImage(bestScoreImage, screenWidth * 70 / 100, screenHeight * 58 / 100, 0);
				return;
			}
			break;
		}
		case 5:
			graphics.drawImage(popupImage, screenWidth / 2, screenHeight / 2, 3);
			if (++animFrame <= 10) {
				graphics.drawImage(ravanWin1Image, screenWidth * 25 / 100, screenHeight * 20 / 100, 0);
			} else {
				graphics.drawImage(ravanWin2Image, screenWidth * 25 / 100, screenHeight * 20 / 100, 0);
				animFrame++;
				if (animFrame > 20) {
					animFrame = 0;
				}
			}
			graphics.drawImage(evilAliveImage, screenWidth * 29 / 100, screenHeight * 55 / 100, 0);
			graphics.drawImage(playAgainImage, screenWidth * primaryButtonXPercent / 100,
					screenHeight * primaryButtonYPercent / 100, 0);
			graphics.drawImage(exitButtonImage, screenWidth * secondaryButtonXPercent / 100,
					screenHeight * secondaryButtonYPercent / 100, 0);
			return;
		case 6:
			return;
		case 7:
			gameState = 10;
			return;
		case 8:
			graphics.drawImage(backgroundImage, 0, 0, 0);
			graphics.drawImage(popupImage, screenWidth / 2, screenHeight / 2, 3);
			// Each word is centred by subtracting its width from the screen width and halving the
			// rest.
			textRenderer.drawString(graphics, "Game", (screenWidth - textRenderer.stringWidth("Game", 1)) / 2,
					screenHeight * 45 / 100, 1);
			textRenderer.drawString(graphics, "Paused", (screenWidth - textRenderer.stringWidth("Paused", 1)) / 2,
					screenHeight * 50 / 100, 1);
			break;
		case 9: {
			// scrolling credits
			graphics.drawImage(backgroundImage, 0, 0, 0);
			drawLightning(graphics);
			graphics.drawImage(backImage, margin, screenHeight - backImage.getHeight() - margin, 0);
			// Lines start at the bottom edge on each frame and are moved up by creditsScroll. With
			// 43 lines, it grows about 3.9 px per frame and goes back to 0.1 once past 960, three
			// screen heights.
			creditsY = screenHeight;
			for (int line = 0; line < creditLines.length; line++) {
				textRenderer.drawString(graphics, creditLines[line],
						menuTextXPercent * screenWidth / 100 - textRenderer.stringWidth(creditLines[line], 1) / 2,
						(int) (creditsY - creditsScroll), 1);
				creditsY += textRenderer.getLineHeight(1);
				creditsScroll += 0.09F;
				if (creditsScroll > screenHeight * creditsLoopFactor) {
					creditsScroll = 0.1F;
					creditsY = screenHeight;
				}
			}
			return;
		}
		case 10: {
			graphics.drawImage(backgroundImage, 0, 0, 0);
			graphics.drawImage(popupImage, screenWidth / 2, screenHeight / 2, 3);
			drawLightning(graphics);
			graphics.drawImage(backImage, margin, screenHeight - backImage.getHeight() - margin, 0);
			// Every line is offset by half the first line's width, so all nine share a left edge;
			// rows sit 15 px apart from y 80.
			textRenderer.drawString(graphics, instructionLines[0],
					screenWidth * instructionsXPercent / 100 - textRenderer.stringWidth(instructionLines[0], 1) / 2,
					screenHeight * 25 / 100, 1);
			textRenderer.drawString(graphics, instructionLines[1],
					screenWidth * instructionsXPercent / 100 - textRenderer.stringWidth(instructionLines[0], 1) / 2,
					screenHeight * 25 / 100 + lineSpacing, 1);
			textRenderer.drawString(graphics, instructionLines[2],
					screenWidth * instructionsXPercent / 100 - textRenderer.stringWidth(instructionLines[0], 1) / 2,
					screenHeight * 25 / 100 + 2 * lineSpacing, 1);
			textRenderer.drawString(graphics, instructionLines[3],
					screenWidth * instructionsXPercent / 100 - textRenderer.stringWidth(instructionLines[0], 1) / 2,
					screenHeight * 25 / 100 + 3 * lineSpacing, 1);
			textRenderer.drawString(graphics, instructionLines[4],
					screenWidth * instructionsXPercent / 100 - textRenderer.stringWidth(instructionLines[0], 1) / 2,
					screenHeight * 25 / 100 + 4 * lineSpacing, 1);
			textRenderer.drawString(graphics, instructionLines[5],
					screenWidth * instructionsXPercent / 100 - textRenderer.stringWidth(instructionLines[0], 1) / 2,
					screenHeight * 25 / 100 + 5 * lineSpacing, 1);
			textRenderer.drawString(graphics, instructionLines[6],
					screenWidth * instructionsXPercent / 100 - textRenderer.stringWidth(instructionLines[0], 1) / 2,
					screenHeight * 25 / 100 + 6 * lineSpacing, 1);
			textRenderer.drawString(graphics, instructionLines[7],
					screenWidth * instructionsXPercent / 100 - textRenderer.stringWidth(instructionLines[0], 1) / 2,
					screenHeight * 25 / 100 + 7 * lineSpacing, 1);
			textRenderer.drawString(graphics, instructionLines[8],
					screenWidth * instructionsXPercent / 100 - textRenderer.stringWidth(instructionLines[0], 1) / 2,
					screenHeight * 25 / 100 + 8 * lineSpacing, 1);
			return;
		}
		case 11:
			graphics.drawImage(backgroundImage, 0, 0, 0);
			graphics.drawImage(popupImage, screenWidth / 2, screenHeight / 2, 3);
			// pointerPressed tests the answers for this prompt against button-sized rectangles,
			// not these text positions.
			textRenderer.drawString(graphics, "Are You Sure You Want To Exit",
					screenWidth * 50 / 100 - textRenderer.stringWidth("Are you sure you want to exit", 1) / 2,
					screenHeight * 45 / 100, 1);
			textRenderer.drawString(graphics, "NO", screenWidth * 15 / 100, screenHeight * 50 / 100, 1);
			textRenderer.drawString(graphics, "YES", screenWidth * 79 / 100, screenHeight * 50 / 100, 1);
			return;
		default:
			break;
		}
	}

	/**
	 * Called by the physics world for collisions, with body names deciding the case. Projectile
	 * with arrow sets off an explosion and removes both; projectile with target puts the
	 * projectile back at its throw point. Arrow with target fixes the strike point and decides hit
	 * or miss.
	 */
	public final void onContact(Contact contact) {
		// fire hit the arrow
		if ((contact.getSecondBody().getName().equals("fire") || contact.getFirstBody().getName().equals("fire"))
				&& (contact.getSecondBody().getName().equals("source")
						|| contact.getFirstBody().getName().equals("source"))) {
			// With sound on the clip plays once; with it off the player is closed and a new one
			// opened for the next blast.
			if (fireBlastPlayer != null) {
				try {
					if (soundState == 1) {
						fireBlastPlayer.setLoopCount(1);
						fireBlastPlayer.start();
					}
					if (soundState == 0) {
						fireBlastPlayer.close();
						createFireBlastPlayer();
					}
				} catch (MediaException e) {
				}
			}
			// paint shows the explosion at the projectile's position for eight frames and then
			// rebuilds the round.
			explosionActive = true;
			bodies.remove(fireBody);
			world.removeBody(fireBody);
			bodies.remove(sourceBody);
			world.removeBody(sourceBody);
			explosionX = (int) fireBody.getPosition().getX();
			explosionY = (int) fireBody.getPosition().getY();
			bodies.remove(fireBody);
			world.removeBody(fireBody);
		}
		if ((contact.getSecondBody().getName().equals("fire") || contact.getFirstBody().getName().equals("fire"))
				&& (contact.getSecondBody().getName().equals("destination")
						|| contact.getFirstBody().getName().equals("destination"))) {
			// Puts the projectile back at its throw point, 40 px left of and above the target,
			// with its current velocity set again.
			fireBody.setPosition(destinationX - fireTargetOffsetX, destinationY - fireTargetOffsetY);
			fireBody.setVelocity(new Vec2(fireBody.getVelocity()));
		}
		// arrow reached Ravan
		if ((contact.getSecondBody().getName().equals("destination")
				|| contact.getFirstBody().getName().equals("destination")
						&& contact.getSecondBody().getName().equals("source")
				|| contact.getFirstBody().getName().equals("source"))
				&& !contact.getSecondBody().getName().equals("fire")
				&& !contact.getFirstBody().getName().equals("fire")) {
			destinationBody.setMovable(false);
			destinationBody.setMass(100.0F);
			arrowStuck = true;
			// With the target at y 150 the centre is 143, and only an arrow at y 140..146 counts
			// as a hit; anything else is a miss and plays the laugh sound.
			targetCenterY = (int) destinationBody.getPosition().getY() - targetYOffset;
			arrowStuckX = (int) sourceBody.getPosition().getX();
			arrowStuckY = (int) sourceBody.getPosition().getY();
			if (arrowStuckY < targetCenterY - hitToleranceAbove || arrowStuckY > targetCenterY + hitToleranceBelow) {
				missed = true;
				soundManager.playSound(ravanLaughSound, 1, soundState);
				return;
			}
			hitTarget = true;
			soundManager.playSound(margayaSound, 1, soundState);
		}
	}

	/**
	 * Records the press point, which later drags, releases and paint compare against, then handles
	 * the buttons of the current screen.
	 */
	public final void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
		switch (gameState) {
		case 2:
			if (pointerX > screenWidth * 42 / 100 && pointerX < screenWidth * 42 / 100 + playButtonImage.getWidth()
					&& pointerY > screenHeight * 32 / 100
					&& pointerY < screenHeight * 32 / 100 + playButtonImage.getHeight()) {
				// The press arms the projectile and starts the timer once; a release on the same
				// button starts play.
				playHovered = true;
				fireActive = true;
				if (!timerStarted) {
					startTimer();
					timerStarted = true;
				}
			}
			if (pointerX > screenWidth - exitMenuImage.getWidth() - margin && pointerX < screenWidth
					&& pointerY > screenHeight - exitMenuImage.getHeight() - margin && pointerY < screenHeight) {
				gameState = 11;
				return;
			}
			if (pointerX > margin && pointerX < aboutImage.getWidth() + margin
					&& pointerY > screenHeight - aboutImage.getHeight() - margin && pointerY < screenHeight - margin) {
				gameState = 9;
				// Clearing the point keeps the release of this same touch, which state 9 tests
				// against the same rectangle, from going straight back to the menu.
				pointerX = -1;
				pointerY = -1;
			}
			if (pointerX > aboutImage.getWidth() + 10 + margin
					&& pointerX < aboutImage.getWidth() + 4 + instructionsImage.getWidth() + margin
					&& pointerY > screenHeight - instructionsImage.getHeight() - margin
					&& pointerY < screenHeight - margin) {
				gameState = 10;
				returnState = 2;
				return;
			}
			break;
		case 3:
			// Only a press within 50 px of the pivot, before the arrow is released, starts a drag
			// and the bow pull.
			if (!arrowReleased && pointerX > pivotX - 50 && pointerX < pivotX + 50 && pointerY > pivotY - 50 && pointerY < pivotY + 50) {
				dragging = true;
				bowPulling = true;
			}
			// The sound toggle's touch area reaches 30 px beyond the icon on every side.
			if (pointerX > screenWidth * 94 / 100 - 30
					&& pointerX < screenWidth * 94 / 100 + soundOnImage.getWidth() + 30
					&& pointerY > screenHeight * 87 / 100 - 30
					&& pointerY < screenHeight * 87 / 100 + soundOnImage.getHeight() + 30) {
				if (!soundOn) {
					soundOn = true;
					soundState = 1;
					soundManager.playLoop(lightningSound, -1, soundState);
				} else if (soundOn) {
					soundOn = false;
					soundState = 0;
					soundManager.playLoop(lightningSound, -1, soundState);
				}
			}
			if (pointerX > screenWidth * exitGameXPercent / 100
					&& pointerX < screenWidth * exitGameXPercent / 100 + exitGameImage.getWidth()
					&& pointerY > screenHeight * exitGameYPercent / 100
					&& pointerY < screenHeight * exitGameYPercent / 100 + exitGameImage.getHeight()) {
				// Leaving play resets the level, the bodies and the elapsed time, and passes sound
				// state 0 to the lightning loop.
				soundManager.playLoop(lightningSound, -1, 0);
				gameState = 2;
				levelIndex = 0;
				world.removeAllBodies();
				resetRound();
				bodies.clear();
				world.removeAllBodies();
				CountdownTask.elapsedSeconds = 0;
				return;
			}
			break;
		case 4:
			// The next-level button uses exitButtonImage's size as its hit box.
			if (pointerX > screenWidth * primaryButtonXPercent / 100
					&& pointerX < screenWidth * primaryButtonXPercent / 100 + exitButtonImage.getWidth()
					&& pointerY > screenHeight * primaryButtonYPercent / 100
					&& pointerY < screenHeight * primaryButtonYPercent / 100 + exitButtonImage.getHeight()) {
				// levelIndex can reach 5 here before the wrap below; the per-level tables have 10
				// entries, so the lookup stays in range.
				levelIndex++;
				gameState = 3;
				arrowsLeft = levelArrowCounts[levelIndex];
				resetRound();
				bodies.clear();
				world.removeAllBodies();
				createBodies();
				if (levelIndex > 0) {
					createFireBody();
				}
				CountdownTask.elapsedSeconds = 0;
				if (levelIndex > 4) {
					levelIndex = 0;
					gameState = 2;
					world.removeAllBodies();
					resetRound();
					bodies.clear();
					world.removeAllBodies();
				}
			}
			if (pointerX > screenWidth * secondaryButtonXPercent / 100
					&& pointerX < screenWidth * secondaryButtonXPercent / 100 + exitButtonImage.getWidth()
					&& pointerY > screenHeight * secondaryButtonYPercent / 100
					&& pointerY < screenHeight * secondaryButtonYPercent / 100 + exitButtonImage.getHeight()) {
				levelIndex = 0;
				world.removeAllBodies();
				resetRound();
				bodies.clear();
				world.removeAllBodies();
				CountdownTask.elapsedSeconds = 0;
				gameState = 2;
				soundManager.playLoop(lightningSound, -1, 0);
			}
			break;
		case 5:
			if (pointerX > screenWidth * primaryButtonXPercent / 100
					&& pointerX < screenWidth * primaryButtonXPercent / 100 + exitButtonImage.getWidth()
					&& pointerY > screenHeight * primaryButtonYPercent / 100
					&& pointerY < screenHeight * primaryButtonYPercent / 100 + exitButtonImage.getHeight()) {
				gameState = 3;
				arrowsLeft = levelArrowCounts[levelIndex];
				world.removeAllBodies();
				resetRound();
				bodies.clear();
				world.removeAllBodies();
				createBodies();
				CountdownTask.elapsedSeconds = 0;
				if (levelIndex > 0) {
					createFireBody();
				}
				// Cleared so the exit test below does not also match this press.
				pointerX = -1;
				pointerY = -1;
			}
			if (pointerX > screenWidth * 78 / 100 && pointerX < screenWidth * 78 / 100 + exitButtonImage.getWidth()
					&& pointerY > screenHeight * 40 / 100
					&& pointerY < screenHeight * 40 / 100 + exitButtonImage.getHeight()) {
				gameState = 2;
				soundManager.playLoop(lightningSound, -1, 0);
				levelIndex = 0;
				world.removeAllBodies();
				resetRound();
				bodies.clear();
				world.removeAllBodies();
				CountdownTask.elapsedSeconds = 0;
				return;
			}
			break;
		case 11:
			if (pointerX > screenWidth * primaryButtonXPercent / 100
					&& pointerX < screenWidth * primaryButtonXPercent / 100 + exitButtonImage.getWidth()
					&& pointerY > screenHeight * primaryButtonYPercent / 100
					&& pointerY < screenHeight * primaryButtonYPercent / 100 + exitButtonImage.getHeight()) {
				gameState = 2;
			}
			if (pointerX > screenWidth * 78 / 100 && pointerX < screenWidth * 78 / 100 + exitButtonImage.getWidth()
					&& pointerY > screenHeight * 40 / 100
					&& pointerY < screenHeight * 40 / 100 + exitButtonImage.getHeight()) {
				midlet.notifyDestroyed();
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only stores the point; paint turns it into angles and the aim line on the next frame.
	 */
	public final void pointerDragged(int x, int y) {
		aimX = x;
		aimY = y;
	}

	/**
	 * Handles the end of a touch. Button checks use the press point; only the shot uses the
	 * release point.
	 */
	public final void pointerReleased(int x, int y) {
		releaseX = x;
		releaseY = y;
		switch (gameState) {
		case 2:
			if (pointerX > screenWidth * 42 / 100 && pointerX < screenWidth * 42 / 100 + playButtonImage.getWidth()
					&& pointerY > screenHeight * 32 / 100
					&& pointerY < screenHeight * 32 / 100 + playButtonImage.getHeight()) {
				playHovered = false;
				gameState = 3;
				createBodies();
				levelIndex = 0;
				arrowsLeft = levelArrowCounts[levelIndex];
				CountdownTask.elapsedSeconds = 0;
				if (levelIndex > 0) {
					createFireBody();
				}
				System.out.println("soundhere  " + soundState);
				soundManager.playLoop(lightningSound, -1, soundState);
				pointerX = -1;
				pointerY = -1;
				return;
			}
			break;
		case 3:
			if (dragging) {
				arrowReleased = true;
				flashActive = true;
				repositionPending = true;
				soundManager.playSound(bowThrowSound, 1, soundState);
				// Releasing 40 px left of and 20 px below the pivot gives pullX 40, pullY -20 and
				// aimAngle 20, so the velocity is (1,600,000, -800,000), right and up.
				aimAngle = releaseY - pivotY;
				int pullX = pivotX - releaseX;
				int pullY = pivotY - releaseY;
				if (pullX > 45) {
					pullX = 45;
				}
				if (pullX < -45) {
					pullX = -45;
				}
				if (pullY < -35) {
					pullY = -35;
				}
				if (pullY > 45) {
					pullY = 45;
				}
				// Between them the two blocks use the pull-scaled vector for -35 < aimAngle < 35,
				// a fixed right-and-up vector at 35 or more, and a fixed right-and-down vector at
				// -35 or less.
				if (releaseX < pivotX + 10) {
					if (aimAngle < 35) {
						sourceBody.setVelocity(new Vec2(pullX * launchVelocityX, pullY * launchVelocityY));
					} else {
						sourceBody.setVelocity(new Vec2(4.7475E06F, -3.6925E06F));
					}
					if (aimAngle > -35 && aimAngle < 35) {
						sourceBody.setVelocity(new Vec2(pullX * launchVelocityX, pullY * launchVelocityY));
					} else if (aimAngle <= -35) {
						sourceBody.setVelocity(new Vec2(4.725E06F, 3.675E06F));
					}
				} else {
					// released in front of the bow: no shot
					resetPending = true;
				}
				// An arrow is spent only when a shot was launched.
				if (!resetPending) {
					arrowsLeft--;
				}
				dragging = false;
			}
			break;
		case 7:
			gameState = 3;
			return;
		case 8:
			soundManager.playLoop(lightningSound, -1, soundState);
			gameState = 3;
			return;
		case 9:
			if (pointerX > margin && pointerX < aboutImage.getWidth() + margin
					&& pointerY > screenHeight - aboutImage.getHeight() - margin && pointerY < screenHeight - margin) {
				gameState = 2;
				creditsScroll = 0.1F;
				return;
			}
			break;
		case 10:
			if (pointerX > margin && pointerX < aboutImage.getWidth() + margin
					&& pointerY > screenHeight - aboutImage.getHeight() - margin && pointerY < screenHeight - margin) {
				// Back returns to wherever the instructions were opened from.
				if (returnState == 2) {
					gameState = 2;
				}
				if (returnState == 1) {
					gameState = 3;
					return;
				}
			}
			break;
		default:
			break;
		}
	}

	public final void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		switch (gameState) {
		case 3:
			// Down lowers the aim, left and right change power, and both power keys start the bow
			// pull.
			if (gameAction == DOWN) {
				aimDownHeld = true;
			}
			if (gameAction == UP) {
				aimUpHeld = true;
			}
			if (gameAction == LEFT) {
				powerDecreaseHeld = true;
				bowPulling = true;
			}
			if (gameAction == RIGHT) {
				powerIncreaseHeld = true;
				bowPulling = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any key release clears all four held flags, so letting go of one key stops every held aim
	 * and power change.
	 */
	public final void keyReleased(int keyCode) {
		aimUpHeld = false;
		aimDownHeld = false;
		powerIncreaseHeld = false;
		powerDecreaseHeld = false;
		int gameAction = getGameAction(keyCode);
		switch (gameState) {
		case 2:
			// FIRE starts play at the current levelIndex; the touch Play button sets it to 0
			// first.
			if (gameAction == FIRE) {
				gameState = 3;
				createBodies();
				arrowsLeft = levelArrowCounts[levelIndex];
				CountdownTask.elapsedSeconds = 0;
				if (!timerStarted) {
					startTimer();
					timerStarted = true;
				}
				soundManager.playLoop(lightningSound, -1, soundState);
			}
			// The first soft key code from SoftKeys quits the application from the menu.
			if (keyCode == SoftKeys.getSoftKey1(this)) {
				midlet.notifyDestroyed();
				return;
			}
			if (keyCode == KEY_NUM2) {
				gameState = 10;
				returnState = 2;
			}
			if (keyCode == KEY_NUM1) {
				gameState = 9;
				return;
			}
			break;
		case 3:
			// Keyboard shot: launches along the vector from the pivot to aimTargetX/Y, so angle
			// and power come from aimAngle and powerLevel rather than from a drag.
			if (gameAction == FIRE && !arrowReleased) {
				arrowReleased = true;
				flashActive = true;
				repositionPending = true;
				sourceBody.setVelocity(
						new Vec2((aimTargetX - pivotX) * launchVelocityX, (aimTargetY - pivotY) * launchVelocityY));
				arrowsLeft--;
				dragging = false;
				soundManager.playSound(bowThrowSound, 1, soundState);
			}
			if (keyCode == SoftKeys.getSoftKey1(this)) {
				if (!soundOn) {
					soundOn = true;
					soundState = 1;
					soundManager.playLoop(lightningSound, -1, soundState);
				} else if (soundOn) {
					soundOn = false;
					soundState = 0;
					soundManager.playLoop(lightningSound, -1, soundState);
				}
			}
			if (keyCode == SoftKeys.getSoftKey2(this)) {
				soundManager.playLoop(lightningSound, -1, 0);
				gameState = 2;
				levelIndex = 0;
				world.removeAllBodies();
				resetRound();
				bodies.clear();
				world.removeAllBodies();
				CountdownTask.elapsedSeconds = 0;
				return;
			}
			break;
		case 4:
			// FIRE or the second soft key moves to the next level, going back to the menu after
			// level index 4.
			if (gameAction == FIRE || keyCode == SoftKeys.getSoftKey2(this)) {
				levelIndex++;
				gameState = 3;
				arrowsLeft = levelArrowCounts[levelIndex];
				resetRound();
				bodies.clear();
				world.removeAllBodies();
				createBodies();
				if (levelIndex > 0) {
					createFireBody();
				}
				CountdownTask.elapsedSeconds = 0;
				if (levelIndex > 4) {
					levelIndex = 0;
					gameState = 2;
					world.removeAllBodies();
					resetRound();
					bodies.clear();
					world.removeAllBodies();
				}
			}
			if (keyCode == SoftKeys.getSoftKey1(this)) {
				gameState = 2;
				levelIndex = 0;
				world.removeAllBodies();
				resetRound();
				bodies.clear();
				world.removeAllBodies();
				CountdownTask.elapsedSeconds = 0;
			}
			break;
		case 5:
			if (gameAction == FIRE || keyCode == SoftKeys.getSoftKey2(this)) {
				gameState = 3;
				arrowsLeft = levelArrowCounts[levelIndex];
				world.removeAllBodies();
				resetRound();
				bodies.clear();
				world.removeAllBodies();
				createBodies();
				CountdownTask.elapsedSeconds = 0;
				if (levelIndex > 0) {
					createFireBody();
				}
			}
			if (keyCode == SoftKeys.getSoftKey1(this)) {
				gameState = 2;
				soundManager.playLoop(lightningSound, -1, 0);
				levelIndex = 0;
				world.removeAllBodies();
				resetRound();
				bodies.clear();
				world.removeAllBodies();
				CountdownTask.elapsedSeconds = 0;
				return;
			}
			break;
		case 8:
			soundManager.playLoop(lightningSound, -1, soundState);
			gameState = 3;
			return;
		// Any key leaves the credits and restarts their scroll.
		case 9:
			gameState = 2;
			creditsScroll = 0.1F;
			creditsY = screenHeight;
			return;
		case 10:
			if (keyCode == SoftKeys.getSoftKey2(this)) {
				if (returnState == 2) {
					gameState = 2;
				}
				if (returnState == 1) {
					gameState = 3;
					return;
				}
			}
			break;
		default:
			break;
		}
	}

	public final void hideNotify() {
		// pause when the canvas is hidden during play
		if (gameState == 3) {
			// Pausing passes sound state 0 to the lightning loop; a key or touch release in state
			// 8 resumes play with the chosen sound state.
			gameState = 8;
			soundManager.playLoop(lightningSound, -1, 0);
		}
	}

	public final void showNotify() {
	}

	/**
	 * Loops forever: counts down the logo and splash screens, sleeps 8 ms, steps the physics by a
	 * fixed 1/60 s and asks for a repaint. The step ignores how much real time passed, and
	 * exceptions from sleep or step are swallowed so the loop keeps going.
	 */
	public final void run() {
		while (true) {
			if (gameState == 0) {
				logoTimer++;
			}
			// Each opening screen lasts 61 passes, at least 61 * 8 ms or about half a second,
			// before the next one.
			if (logoTimer > 60) {
				logoTimer = 0;
				gameState = 1;
			}
			if (gameState == 1) {
				splashTimer++;
			}
			if (splashTimer > 60) {
				splashTimer = 0;
				gameState = 2;
			}
			try {
				Thread.sleep(8L);
			} catch (Exception e) {
			}
			try {
				world.step(1.0F / 60);
			} catch (Exception e) {
			}
			// repaint only requests a paint; paint then runs the frame's game logic.
			repaint();
		}
	}
}
