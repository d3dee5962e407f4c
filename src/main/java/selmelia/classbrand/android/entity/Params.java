package selmelia.classbrand.android.entity;

/**
 * One argument of a task: the URL, a save path or the map of form fields.
 */
public class Params {

    private Object object;

    public Params(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
