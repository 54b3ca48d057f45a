/*
 * Mutable boolean holder, so several objects can share one flag.
 */
package unnamed;

public final class Flag {

	boolean flag = false;

	public Flag(boolean value) {
		this.flag = value;
	}

	public final boolean isFlag() {
		return this.flag;
	}

	public final void set(boolean value) {
		this.flag = value;
	}
}
