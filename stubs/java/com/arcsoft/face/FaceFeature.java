// Stand-in for the ArcFace face engine SDK's face feature (com.arcsoft.face), which no registry
// serves: the bytes FaceEngine.extractFaceFeature computes from a face's pixels.
package com.arcsoft.face;

public class FaceFeature {
    byte[] featureData;

    public FaceFeature() {
    }

    public FaceFeature(byte[] featureData) {
        this.featureData = featureData;
    }

    public byte[] getFeatureData() {
        return featureData;
    }
}
