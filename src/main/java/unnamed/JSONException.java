/*
 * Raised when JSON text cannot be parsed or a required member is missing.
 */
package unnamed;

public final class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable ex) {
        super(ex.getMessage());
    }
}
