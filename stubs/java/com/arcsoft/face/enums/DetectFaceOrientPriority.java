// Stand-in for the ArcFace face engine SDK's face orientation priority (com.arcsoft.face.enums),
// which no registry serves: the orientations the detector is asked to look for.
package com.arcsoft.face.enums;

public enum DetectFaceOrientPriority {
    ASF_OP_0_ONLY(1),
    ASF_OP_ALL_OUT(5);

    private final int priority;

    DetectFaceOrientPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
