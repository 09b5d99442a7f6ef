/*
 * Tests PhysicsWorld directly, without the emulator: each test places boxes 10 high with gravity
 * off, steps by 1/60 s and checks speeds, positions and the contacts that record() keeps as
 * "first-second" names.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules of the physics world that shooting, hitting and the fire rest on. */
public class PhysicsWorldTest {
	private static final float DT = 0.016666668F;
	/**
	 * Gravity 1000 down, ten separation passes, and a split once a space holds more than 20
	 * bodies.
	 */
	private PhysicsWorld world = new PhysicsWorld(new Vec2(0.0F, 1000.0F), 10, new WorldSettings(20, 5));
	private List<String> contacts = new ArrayList<String>();

	private Body add(String name, float x, float y, float width, float mass) {
		Body body = new Body(name, new BoxShape(width, 10), mass, (byte) 0);
		body.setPosition(x, y);
		body.setGravityEnabled(false);
		world.addBody(body);
		return body;
	}

	private void record() {
		world.setContactListener(contact -> contacts
				.add(contact.getFirstBody().getName() + "-" + contact.getSecondBody().getName()));
	}

	@Test
	public void velocityIsAPushOverTheNextStep() {
		Body arrow = add("arrow", 0, 0, 10, 100);
		arrow.setVelocity(new Vec2(1600000, -800000));
		world.step(DT);
		// 1600000 / mass 100 × dt gives 266.67, and the position moves 266.67 × dt, which is 4.44.
		assertEquals(266.67F, arrow.getVelocity().x, 0.01F);
		assertEquals(-133.33F, arrow.getVelocity().y, 0.01F);
		assertEquals(4.44F, arrow.getPosition().x, 0.01F);
		world.step(DT);
		assertEquals(266.67F, arrow.getVelocity().x, 0.01F);
		arrow.setVelocity(new Vec2(arrow.getVelocity()));
		world.step(DT);
		// Feeding the speed back as a push adds only 266.67 / 100 × dt, about 0.04.
		assertEquals(266.71F, arrow.getVelocity().x, 0.01F);
	}

	@Test
	public void gravityPullsMovableBodiesWithGravityOn() {
		Body falling = add("falling", 0, 0, 10, 1);
		falling.setGravityEnabled(true);
		Body floating = add("floating", 100, 0, 10, 1);
		Body fixed = add("fixed", 200, 0, 10, 1);
		fixed.setGravityEnabled(true);
		fixed.setMovable(false);
		fixed.setVelocity(new Vec2(1000, 1000));
		world.step(DT);
		assertEquals(1000 * DT, falling.getVelocity().y, 0.001F);
		assertEquals(0.0F, floating.getVelocity().y, 0.0F);
		assertEquals(200.0F, fixed.getPosition().x, 0.0F);
		assertEquals(0.0F, fixed.getPosition().y, 0.0F);
	}

	@Test
	public void overlapsAreReportedOnceAndPushedApart() {
		record();
		Body wall = add("wall", 20, 0, 10, 1);
		wall.setMovable(false);
		Body arrow = add("arrow", 9, 0, 10, 100);
		arrow.setVelocity(new Vec2(1200000, 0));
		world.step(DT);
		assertEquals(1, contacts.size());
		// The arrow moves 200 × dt to 12.33, overlapping the wall 2.33 in x against 10 in y, so it
		// takes the whole x push back to 10 and its speed into the wall stops.
		assertEquals(10.0F, arrow.getPosition().x, 0.01F);
		assertEquals(0.0F, arrow.getVelocity().x, 0.0F);
		assertEquals(20.0F, wall.getPosition().x, 0.0F);
		world.step(DT);
		// Edge to edge is within SLOP, so the pair is not reported again.
		assertEquals(1, contacts.size());
		Body heavy = add("heavy", 100, 0, 10, 300);
		Body light = add("light", 92, 0, 10, 100);
		world.step(DT);
		assertEquals(2, contacts.size());
		// Overlap 2; the heavy body moves the light one's share, 100 / 400 = 0.25 of it, and the
		// light one moves 0.75.
		assertEquals(100.5F, heavy.getPosition().x, 0.01F);
		assertEquals(90.5F, light.getPosition().x, 0.01F);
	}

	@Test
	public void listenerMayRemoveBodiesDuringTheStep() {
		Body first = add("first", 0, 0, 10, 1);
		Body second = add("second", 5, 0, 10, 1);
		add("third", 3, 0, 10, 1);
		world.setContactListener(contact -> {
			contacts.add(contact.getFirstBody().getName() + "-" + contact.getSecondBody().getName());
			world.removeBody(first);
			world.removeBody(second);
		});
		// The first contact, first-second, removes both bodies, so the other two pairs are neither
		// reported nor separated.
		world.step(DT);
		assertEquals(1, contacts.size());
		world.step(DT);
		assertEquals(1, contacts.size());
	}

	@Test
	public void crowdedWorldIsSplitAndFindsEachPairOnce() {
		record();
		for (int i = 0; i < 50; i++) {
			add("box" + i, i * 9, i % 2 * 5, 10, 1).setMovable(false);
		}
		world.step(DT);
		// Only neighbours, 9 apart, overlap; every box spans the centre line y = 2.5, so it lands
		// in an upper and a lower quarter, and listed drops the repeats.
		assertEquals(49, contacts.size());
		for (int i = 0; i < 49; i++) {
			assertTrue(contacts.contains("box" + i + "-box" + (i + 1)));
		}
	}
}
