import java.util.Vector;

/**
 * A world of boxes in screen points (y grows down) and seconds. step moves the bodies, tells the
 * contact listener once of each pair of boxes that overlap, and pushes the pairs apart in the given
 * number of passes. The game loop steps the world while the event thread adds and removes bodies,
 * so every method holds the world's lock; the listener may remove bodies from inside onContact.
 */
public final class PhysicsWorld {
	// Boxes that overlap by no more than this merely touch.
	private static final float SLOP = 0.01F;

	private Vec2 gravity;
	private int iterations;
	private WorldSettings settings;
	private Vector bodies = new Vector();
	private ContactListener contactListener;

	public PhysicsWorld(Vec2 gravity, int iterations, WorldSettings settings) {
		this.gravity = gravity;
		this.iterations = iterations;
		this.settings = settings;
	}

	public synchronized void setContactListener(ContactListener contactListener) {
		this.contactListener = contactListener;
	}

	public synchronized void addBody(Body body) {
		bodies.addElement(body);
	}

	public synchronized void removeBody(Body body) {
		bodies.removeElement(body);
	}

	public synchronized void removeAllBodies() {
		bodies.removeAllElements();
	}

	public synchronized void step(float dt) {
		for (int i = 0; i < bodies.size(); i++) {
			((Body) bodies.elementAt(i)).move(gravity, dt);
		}
		for (int pass = 0; pass < iterations; pass++) {
			Vector contacts = new Vector();
			Vector group = new Vector();
			for (int i = 0; i < bodies.size(); i++) {
				group.addElement(bodies.elementAt(i));
			}
			findContacts(group, 0, contacts);
			for (int i = 0; i < contacts.size(); i++) {
				Contact contact = (Contact) contacts.elementAt(i);
				if (pass == 0 && contactListener != null && inWorld(contact)) {
					contactListener.onContact(contact);
				}
				// the listener may have removed either body
				if (inWorld(contact)) {
					separate(contact.getFirstBody(), contact.getSecondBody());
				}
			}
		}
	}

	private boolean inWorld(Contact contact) {
		return bodies.contains(contact.getFirstBody()) && bodies.contains(contact.getSecondBody());
	}

	/**
	 * Lists each overlapping pair of the group once. A group of more than maxBodies is split in four
	 * at the centre of its bodies' positions, a body going to each quarter its box reaches, until
	 * maxLevels splits are made.
	 */
	private void findContacts(Vector group, int level, Vector contacts) {
		if (group.size() <= settings.getMaxBodies() || level >= settings.getMaxLevels()) {
			for (int i = 0; i < group.size(); i++) {
				for (int j = i + 1; j < group.size(); j++) {
					Body first = (Body) group.elementAt(i);
					Body second = (Body) group.elementAt(j);
					if (overlapX(first, second) > SLOP && overlapY(first, second) > SLOP
							&& !listed(contacts, first, second)) {
						contacts.addElement(new Contact(first, second));
					}
				}
			}
			return;
		}
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int i = 0; i < group.size(); i++) {
			Vec2 position = ((Body) group.elementAt(i)).getPosition();
			minX = Math.min(minX, position.x);
			maxX = Math.max(maxX, position.x);
			minY = Math.min(minY, position.y);
			maxY = Math.max(maxY, position.y);
		}
		float centreX = (minX + maxX) / 2;
		float centreY = (minY + maxY) / 2;
		for (int quarter = 0; quarter < 4; quarter++) {
			Vector part = new Vector();
			for (int i = 0; i < group.size(); i++) {
				Body body = (Body) group.elementAt(i);
				Vec2 position = body.getPosition();
				float halfWidth = body.getShape().getWidth() / 2;
				float halfHeight = body.getShape().getHeight() / 2;
				boolean inColumn = quarter % 2 == 0 ? position.x - halfWidth <= centreX : position.x + halfWidth >= centreX;
				boolean inRow = quarter < 2 ? position.y - halfHeight <= centreY : position.y + halfHeight >= centreY;
				if (inColumn && inRow) {
					part.addElement(body);
				}
			}
			findContacts(part, level + 1, contacts);
		}
	}

	private static boolean listed(Vector contacts, Body first, Body second) {
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = (Contact) contacts.elementAt(i);
			if (contact.getFirstBody() == first && contact.getSecondBody() == second
					|| contact.getFirstBody() == second && contact.getSecondBody() == first) {
				return true;
			}
		}
		return false;
	}

	private static float overlapX(Body first, Body second) {
		return (first.getShape().getWidth() + second.getShape().getWidth()) / 2
				- Math.abs(second.getPosition().x - first.getPosition().x);
	}

	private static float overlapY(Body first, Body second) {
		return (first.getShape().getHeight() + second.getShape().getHeight()) / 2
				- Math.abs(second.getPosition().y - first.getPosition().y);
	}

	/**
	 * Pushes two overlapping boxes apart along the axis they overlap least on, and stops each moving
	 * into the other. An immovable body stays; two movable ones share the push, the lighter moving
	 * more.
	 */
	private static void separate(Body first, Body second) {
		float overlapX = overlapX(first, second);
		float overlapY = overlapY(first, second);
		if (overlapX <= SLOP || overlapY <= SLOP) {
			return;
		}
		float firstShare = !first.isMovable() ? 0.0F
				: !second.isMovable() ? 1.0F : second.getMass() / (first.getMass() + second.getMass());
		float secondShare = second.isMovable() ? 1.0F - firstShare : 0.0F;
		Vec2 firstPosition = first.getPosition();
		Vec2 secondPosition = second.getPosition();
		Vec2 firstVelocity = first.getVelocity();
		Vec2 secondVelocity = second.getVelocity();
		if (overlapX < overlapY) {
			// the push on the first body, away from the second
			float push = firstPosition.x < secondPosition.x ? -overlapX : overlapX;
			firstPosition.x += push * firstShare;
			secondPosition.x -= push * secondShare;
			firstVelocity.x = stopInto(firstVelocity.x, push);
			secondVelocity.x = stopInto(secondVelocity.x, -push);
		} else {
			float push = firstPosition.y < secondPosition.y ? -overlapY : overlapY;
			firstPosition.y += push * firstShare;
			secondPosition.y -= push * secondShare;
			firstVelocity.y = stopInto(firstVelocity.y, push);
			secondVelocity.y = stopInto(secondVelocity.y, -push);
		}
	}

	/** A speed against the push out of an overlap, which is a speed into the other body, stops. */
	private static float stopInto(float speed, float push) {
		return speed * push < 0 ? 0.0F : speed;
	}
}
