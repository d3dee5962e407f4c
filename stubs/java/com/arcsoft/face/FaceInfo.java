// Stand-in for the ArcFace face engine SDK's detected face (com.arcsoft.face), which no registry
// serves: the face's box in the frame.
package com.arcsoft.face;

import android.graphics.Rect;

public class FaceInfo {
    private final Rect rect;

    FaceInfo(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }
}
