/*
 * Orders name and key pairs without regard to case, by name first and by key only when the names
 * are equal.
 */
package unnamed;

public final class SortableName implements Scorer {
    public String name;
    public String key;

    public SortableName(String name, String key) {
        super();
        this.name = "";
        this.key = "";
        this.name = name;
        this.key = key;
    }

    public final int score(Object other) {
        if(!(other instanceof SortableName)) {
            // A String is compared with the name alone, and any other type scores -1.
            return other instanceof String?this.name.toLowerCase().compareTo(((String)other).toLowerCase()):-1;
        }
        else {
            int result;
            // For example, ("bob", "2") against ("Bob", "1") has equal names, so the keys decide
            // and "2" after "1" gives a positive result.
            if((result = this.name.toLowerCase().compareTo(((SortableName)other).name.toLowerCase())) == 0) {
                result = this.key.toLowerCase().compareTo(((SortableName)other).key.toLowerCase());
            }

            return result;
        }
    }
}
