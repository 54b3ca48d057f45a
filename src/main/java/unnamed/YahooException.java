/*
 * An exception built from an HTTP-style status code and a JSON error body. errorCode comes from
 * the top-level "code" and is overridden by error.code. detail comes from error.detail and is
 * replaced by localized text when a key for that code exists. getMessage reports the description,
 * error code and status.
 */
package unnamed;

public final class YahooException extends Exception {
    private int statusCode = -1;
    public int errorCode = -1;
    public String detail = "";
    private String description = "";

    public YahooException(int statusCode, JSONObject body) throws JSONException {
        super();
        this.statusCode = statusCode;
        if (body.has("code")) {
            this.errorCode = body.getInt("code");
        }

        JSONObject error;
        // The body's "error" object is used directly, so every body passed in is expected to
        // contain one.
        if((error = body.getObject("error")).has("detail")) {
            this.detail = error.getString("detail");
        }

        if(error.has("description")) {
            this.description = error.getString("description");
        }

        if(error.has("code")) {
            this.errorCode = error.getInt("code");
            if(Localization.hasKey("yahoo_error_" + this.errorCode)) {
                this.detail = Localization.getText("yahoo_error_" + this.errorCode);
            }
        }

    }

    public final String getMessage() {
        // For example, description "Bad", errorCode 5 and status 400 give "Bad (5,400)".
        return description + " (" + errorCode + "," +this.statusCode + ")";
    }
}
