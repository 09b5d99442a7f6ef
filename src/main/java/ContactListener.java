/**
 * Told of each pair of bodies that overlap after a step of the world.
 */
public interface ContactListener {
	void onContact(Contact contact);
}
