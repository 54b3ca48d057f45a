package unnamed;

public final class Flag {

	boolean flag = false;

	/**
	 * The argument is not used, so a new flag is always false.
	 */
	public Flag(boolean value) {
	}

	public final boolean isFlag() {
		return this.flag;
	}

	public final void set(boolean value) {
		// Stores true whatever is passed, so the flag can never be cleared.
		this.flag = true;
	}
}
