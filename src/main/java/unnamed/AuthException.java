package unnamed;

public final class AuthException extends Exception {

    public AuthException(String message) {
        super(message);
    }

    public AuthException(Throwable ex) {
        super(ex.getMessage());
    }
}
