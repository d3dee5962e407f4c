/*
 * Receives failed Results from BaseHttpTask on the main thread.
 */
package selmelia.classbrand.android.interfaces;

import selmelia.classbrand.android.entity.Results;

public interface AsyncTaskFailCallback {
    void failCallback(Results result);
}
