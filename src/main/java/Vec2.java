/**
 * A point or a vector in screen points, y growing down.
 */
public final class Vec2 {
	public float x;
	public float y;

	public Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vec2(Vec2 other) {
		this(other.x, other.y);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
