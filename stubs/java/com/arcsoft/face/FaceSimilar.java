// Stand-in for the ArcFace face engine SDK's comparison result (com.arcsoft.face), which no registry
// serves: the similarity FaceEngine.compareFaceFeature computes, from 0 to 1.
package com.arcsoft.face;

public class FaceSimilar {
    float score;

    public float getScore() {
        return score;
    }
}
