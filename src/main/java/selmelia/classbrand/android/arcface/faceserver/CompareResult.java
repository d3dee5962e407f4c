/*
 * Fixed name and score of one search hit, plus a settable trackId that stays 0 until setTrackId
 * ties the hit to a tracked face.
 */
package selmelia.classbrand.android.arcface.faceserver;

/**
 * 人脸库搜索结果：最相似的人员姓名、相似度，以及显示时所属的trackId。
 */
public class CompareResult {
    private String userName;
    private float similar;
    private int trackId;

    public CompareResult(String userName, float similar) {
        this.userName = userName;
        this.similar = similar;
    }

    public String getUserName() {
        return userName;
    }

    public float getSimilar() {
        return similar;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }
}
