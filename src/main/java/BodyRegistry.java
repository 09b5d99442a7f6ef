import java.util.Vector;

/**
 * The bodies that paint draws. The physics thread removes bodies while paint walks the list, so an
 * index that has just gone past the end gives null.
 */
public final class BodyRegistry {
	private Vector bodies = new Vector();

	public synchronized void add(Body body) {
		bodies.addElement(body);
	}

	public synchronized void remove(Body body) {
		bodies.removeElement(body);
	}

	public synchronized void clear() {
		bodies.removeAllElements();
	}

	public synchronized int size() {
		return bodies.size();
	}

	public synchronized Body get(int index) {
		return index < bodies.size() ? (Body) bodies.elementAt(index) : null;
	}
}
