/*
 * Callbacks for an asynchronous face-feature request: either a failure, or a feature (possibly
 * null) tagged with its request id.
 */
package selmelia.classbrand.android.arcface.util.face;

import android.support.annotation.Nullable;

import com.arcsoft.face.FaceFeature;

public interface FaceListener {
          void onFail(Exception e);
          void onFaceFeatureInfoGet(@Nullable FaceFeature faceFeature, Integer requestId);
}
