// Stand-in for the ArcFace face engine SDK's detect mode (com.arcsoft.face.enums), which no registry
// serves: video mode for camera frames, image mode for still pictures.
package com.arcsoft.face.enums;

public enum DetectMode {
    ASF_DETECT_MODE_VIDEO,
    ASF_DETECT_MODE_IMAGE
}
