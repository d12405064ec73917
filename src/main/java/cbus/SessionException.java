/*
 * Checked exception wrapping another exception, reusing its message and keeping it for
 * getException.
 */
package cbus;

public class SessionException extends Exception {

    private Exception ex;

    public SessionException(Exception ex) {
        super(ex.getMessage());
        this.ex = ex;
    }

    public Exception getException() {
        return ex;
    }
}
