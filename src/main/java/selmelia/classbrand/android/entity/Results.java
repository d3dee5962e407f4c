package selmelia.classbrand.android.entity;

/**
 * Outcome of a task: success flag, message and the data parsed from the reply. failure marks a
 * network error, work a rejection sent by the server.
 */
public class Results {

    private boolean success;
    private String message;
    private Object object;
    private boolean failure;
    private boolean work;

    public Results(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Results(boolean success, String message, Object object) {
        this.success = success;
        this.message = message;
        this.object = object;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getObject() {
        return object;
    }

    public void setFailure(boolean failure) {
        this.failure = failure;
    }

    public void setWork(boolean work) {
        this.work = work;
    }

    @Override
    public String toString() {
        return "Results{success=" + success + ", message=" + message + ", object=" + object
                + ", failure=" + failure + ", work=" + work + "}";
    }
}
