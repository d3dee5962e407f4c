// Stand-in for the ArcFace face engine SDK's liveness result (com.arcsoft.face), which no registry
// serves: 1 alive, 0 not alive, -1 unknown.
package com.arcsoft.face;

public class LivenessInfo {
    int liveness = -1;

    public int getLiveness() {
        return liveness;
    }
}
