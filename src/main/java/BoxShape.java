/**
 * A box of the given size centred on its body's position.
 */
public final class BoxShape {
	private float width;
	private float height;

	public BoxShape(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * The four corners, turned by rotation (radians) about the position: top-left, top-right,
	 * bottom-right and bottom-left when unturned.
	 */
	public Vec2[] getVertices(Vec2 position, float rotation) {
		float cos = (float) Math.cos(rotation);
		float sin = (float) Math.sin(rotation);
		float[] cornersX = { -width / 2, width / 2, width / 2, -width / 2 };
		float[] cornersY = { -height / 2, -height / 2, height / 2, height / 2 };
		Vec2[] vertices = new Vec2[4];
		for (int i = 0; i < 4; i++) {
			vertices[i] = new Vec2(position.x + cornersX[i] * cos - cornersY[i] * sin,
					position.y + cornersX[i] * sin + cornersY[i] * cos);
		}
		return vertices;
	}
}
