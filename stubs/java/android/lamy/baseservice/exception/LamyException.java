// Stands in for the DH board SDK's android.lamy.baseservice.exception.LamyException: a request the
// board's services could not carry out.
package android.lamy.baseservice.exception;

public class LamyException extends Exception {
    public LamyException(String message) {
        super(message);
    }
}
