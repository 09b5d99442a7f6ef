/**
 * Two bodies whose boxes overlap.
 */
public final class Contact {
	/**
	 * findContacts puts first the body standing earlier in the world's list; the tests' name
	 * checks depend on that order.
	 */
	private Body firstBody;
	private Body secondBody;

	public Contact(Body firstBody, Body secondBody) {
		this.firstBody = firstBody;
		this.secondBody = secondBody;
	}

	public Body getFirstBody() {
		return firstBody;
	}

	public Body getSecondBody() {
		return secondBody;
	}
}
