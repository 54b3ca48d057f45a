/*
 * An ItemCanvas subclass that adds nothing to its parent.
 */
package unnamed;

public final class UpdateEvent extends ItemCanvas {}
