/**
 * The limits of the world's broad phase: a space holding more than maxBodies bodies is split in
 * four before its bodies are tested pairwise, down to at most maxLevels splits.
 */
public final class WorldSettings {
	private int maxBodies;
	private int maxLevels;

	public WorldSettings(int maxBodies, int maxLevels) {
		this.maxBodies = maxBodies;
		this.maxLevels = maxLevels;
	}

	public int getMaxBodies() {
		return maxBodies;
	}

	public int getMaxLevels() {
		return maxLevels;
	}
}
