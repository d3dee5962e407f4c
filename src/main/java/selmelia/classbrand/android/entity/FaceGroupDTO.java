package selmelia.classbrand.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The face library of the device's group, as face/pictures/url sends it (read with Gson) and as
 * CurrentFaces.json reports it back, with the faces whose registration failed.
 */
public class FaceGroupDTO {

    private String groupId;
    private boolean isCleanAll;
    private List<FaceInfo> currentFaceInfos = new ArrayList<FaceInfo>();
    private List<FaceInfo> failedFaceInfos = new ArrayList<FaceInfo>();
    private String lastLowerTime;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean getIsCleanAll() {
        return isCleanAll;
    }

    public void setIsCleanAll(boolean isCleanAll) {
        this.isCleanAll = isCleanAll;
    }

    public List<FaceInfo> getCurrentFaceInfos() {
        return currentFaceInfos;
    }

    public void setCurrentFaceInfos(List<FaceInfo> currentFaceInfos) {
        this.currentFaceInfos = currentFaceInfos;
    }

    public List<FaceInfo> getFailedFaceInfos() {
        return failedFaceInfos;
    }

    public void setFailedFaceInfos(List<FaceInfo> failedFaceInfos) {
        this.failedFaceInfos = failedFaceInfos;
    }

    public String getLastLowerTime() {
        return lastLowerTime;
    }

    public void setLastLowerTime(String lastLowerTime) {
        this.lastLowerTime = lastLowerTime;
    }

    /**
     * One face: its id and name, the path of its picture on the server, whether the picture changed,
     * and the client's note (set when registration fails).
     */
    public static class FaceInfo {
        private String faceId;
        private String faceName;
        private String faceUrl;
        private boolean isUpdate;
        private String clientTag;

        public String getFaceId() {
            return faceId;
        }

        public String getFaceName() {
            return faceName;
        }

        public String getFaceUrl() {
            return faceUrl;
        }

        public boolean getIsUpdate() {
            return isUpdate;
        }

        public void setClientTag(String clientTag) {
            this.clientTag = clientTag;
        }
    }
}
