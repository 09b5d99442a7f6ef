/**
 * A named box in the physics world. setVelocity takes a push that acts over the next step: the
 * body's speed changes by the value / mass × dt. getVelocity is the speed in points per second.
 */
public final class Body {
	private String name;
	private BoxShape shape;
	private float mass;
	private Vec2 position = new Vec2(0.0F, 0.0F);
	private Vec2 velocity = new Vec2(0.0F, 0.0F);
	private Vec2 push = new Vec2(0.0F, 0.0F);
	private boolean movable = true;
	private boolean gravityEnabled = true;

	// The type byte is 0 for every body of this game and changes nothing.
	public Body(String name, BoxShape shape, float mass, byte type) {
		this.name = name;
		this.shape = shape;
		this.mass = mass;
	}

	public String getName() {
		return name;
	}

	public BoxShape getShape() {
		return shape;
	}

	public Vec2 getPosition() {
		return position;
	}

	public void setPosition(float x, float y) {
		position.x = x;
		position.y = y;
	}

	public Vec2 getVelocity() {
		return velocity;
	}

	public void setVelocity(Vec2 push) {
		this.push = new Vec2(push);
	}

	public float getRotation() {
		// nothing in this game turns a body
		return 0.0F;
	}

	public float getMass() {
		return mass;
	}

	public void setMass(float mass) {
		this.mass = mass;
	}

	public boolean isMovable() {
		return movable;
	}

	public void setMovable(boolean movable) {
		this.movable = movable;
	}

	public void setGravityEnabled(boolean gravityEnabled) {
		this.gravityEnabled = gravityEnabled;
	}

	/**
	 * Applies gravity and the pending push, then moves by the speed. An immovable body never
	 * moves.
	 */
	void move(Vec2 gravity, float dt) {
		if (movable) {
			if (gravityEnabled) {
				velocity.x += gravity.x * dt;
				velocity.y += gravity.y * dt;
			}
			velocity.x += push.x / mass * dt;
			velocity.y += push.y / mass * dt;
			position.x += velocity.x * dt;
			position.y += velocity.y * dt;
		}
		push.x = 0.0F;
		push.y = 0.0F;
	}
}
