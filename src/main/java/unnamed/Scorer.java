/*
 * Declares a single-method interface that maps any object to an int score.
 */
package unnamed;

public abstract interface Scorer {
    public abstract int score(Object value);
}
