// Stand-in for the ArcFace face engine SDK's version record (com.arcsoft.face), which no registry
// serves: filled by FaceEngine.getVersion.
package com.arcsoft.face;

public class VersionInfo {
    String version;

    @Override
    public String toString() {
        return "VersionInfo{version='" + version + "'}";
    }
}
