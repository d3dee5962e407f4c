/*
 * Receives successful Results from BaseHttpTask on the main thread.
 */
package selmelia.classbrand.android.interfaces;

import selmelia.classbrand.android.entity.Results;

public interface AsyncTaskSuccessCallback {
    void successCallback(Results result);
}
