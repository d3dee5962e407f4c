/*
 * Singleton face library that keeps an in-memory list of users beside UserDataUtil's store. init
 * creates the image-mode engine once and then reloads the list from the store; unInit releases the
 * engine and empties the list. register detects faces, extracts the feature of the face at index 0
 * and saves the user to both the store and the list. getTopOfFaceLib compares a feature with every
 * listed user and returns the best score. Every method that uses the engine or the list is
 * synchronized on the instance.
 */
package selmelia.classbrand.android.arcface.faceserver;

import android.content.Context;

import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.FaceSimilar;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import selmelia.classbrand.android.arcface.model.User;
import selmelia.classbrand.android.arcface.util.UserDataUtil;
import selmelia.classbrand.android.logger.Logger;

/**
 * 人脸库：注册人脸的特征与UserDataUtil/DataSource中的用户一起保存，搜索时用引擎逐一比对。
 * 引擎使用图片模式，每张注册照片只取其中最大的一张人脸。
 */
public class FaceServer {
    private static final String TAG = "FaceServer";

    /**
     * Created lazily by getInstance while holding the class lock, so two threads cannot create two
     * instances.
     */
    private static FaceServer faceServer = null;
    private FaceEngine faceEngine = null;
    /* 已注册的人脸，init时从数据库读取 */
    private List<User> faceRegisterInfoList = new ArrayList<>();

    public static synchronized FaceServer getInstance() {
        if (faceServer == null) {
            faceServer = new FaceServer();
        }
        return faceServer;
    }

    public synchronized void init(Context context) {
        if (faceEngine == null) {
            faceEngine = new FaceEngine();
            // Enables only recognition and detection, the two features that register and
            // getTopOfFaceLib call.
            int code = faceEngine.init(context, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_0_ONLY,
                    16, 1, FaceEngine.ASF_FACE_RECOGNITION | FaceEngine.ASF_FACE_DETECT);
            if (code != 0) {
                // A failed init leaves the engine null and the list unloaded, so register then
                // returns false and getTopOfFaceLib returns null.
                faceEngine = null;
                Logger.t(TAG).e("init failed, code is " + code);
                return;
            }
        }
        // Runs even when the engine already existed, and copies the returned list so later
        // additions and removals here do not change that list.
        faceRegisterInfoList = new ArrayList<>(UserDataUtil.getUserList());
    }

    public synchronized void unInit() {
        if (faceEngine != null) {
            faceEngine.unInit();
            faceEngine = null;
        }
        // Only the memory is cleared; the store keeps its users, and a later init refills the list
        // from it.
        faceRegisterInfoList.clear();
    }

    /**
     * Registers the largest face of an NV21 picture under faceId; false when the picture has no face
     * or its feature can't be extracted.
     */
    public synchronized boolean register(Context context, byte[] nv21, int width, int height, String faceId, String name) {
        // Without a successful init nothing can be detected, so register fails at once.
        if (faceEngine == null || nv21 == null) {
            return false;
        }
        List<FaceInfo> faceInfoList = new ArrayList<>();
        int code = faceEngine.detectFaces(nv21, width, height, FaceEngine.CP_PAF_NV21, faceInfoList);
        // A non-zero code means the engine failed; an empty list means no face was found.
        if (code != 0 || faceInfoList.isEmpty()) {
            Logger.t(TAG).e("register: no face in the picture of " + faceId + ", code is " + code);
            return false;
        }
        FaceFeature faceFeature = new FaceFeature();
        // Only the face at index 0 of the detection list is used; any other faces in the picture
        // are ignored.
        code = faceEngine.extractFaceFeature(nv21, width, height, FaceEngine.CP_PAF_NV21, faceInfoList.get(0), faceFeature);
        if (code != 0) {
            Logger.t(TAG).e("register: extract feature of " + faceId + " failed, code is " + code);
            return false;
        }
        User user = new User(faceId, name, faceFeature.getFeatureData());
        // Written to the store as well as the list, so a later init loads the user again.
        UserDataUtil.addDataSource(user);
        faceRegisterInfoList.add(user);
        return true;
    }

    /**
     * The registered face most similar to the feature, or null when the library is empty.
     */
    public synchronized CompareResult getTopOfFaceLib(FaceFeature faceFeature) {
        // Also returns null when there is no engine or no feature.
        if (faceEngine == null || faceFeature == null || faceRegisterInfoList.isEmpty()) {
            return null;
        }
        FaceSimilar faceSimilar = new FaceSimilar();
        User topUser = null;
        float maxSimilar = 0;
        // The first successful comparison always wins because topUser is null; after that a score
        // must be strictly higher, so ties keep the earlier user. Scores 0.4, 0.7, 0.7 pick the
        // second user.
        for (User user : faceRegisterInfoList) {
            // faceSimilar is reused and overwritten by each comparison, and comparisons that
            // return a non-zero code are skipped.
            if (faceEngine.compareFaceFeature(faceFeature, new FaceFeature(user.getFeature()), faceSimilar) == 0
                    && (topUser == null || faceSimilar.getScore() > maxSimilar)) {
                topUser = user;
                maxSimilar = faceSimilar.getScore();
            }
        }
        // Also null when every comparison failed; trackId is left at 0 for the caller to set.
        return topUser == null ? null : new CompareResult(topUser.getName(), maxSimilar);
    }

    /**
     * Removes matches from the in-memory list only; the store keeps them, so the next init brings
     * them back. A null set throws once the list has an entry.
     */
    public synchronized void deleteFromInfoList(Set<String> personIds) {
        Iterator<User> iterator = faceRegisterInfoList.iterator();
        while (iterator.hasNext()) {
            // Iterator.remove drops the entry during the loop; calling the list's own remove here
            // would make the iterator throw ConcurrentModificationException.
            if (personIds.contains(iterator.next().getServerPersonId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Counts the store rather than the list, so the result can differ from the searched library
     * after deleteFromInfoList or a failed init.
     */
    public int getFaceNumber(Context context) {
        return UserDataUtil.getUserCount();
    }

    /**
     * Deletes every registered face; returns how many there were.
     */
    public synchronized int clearAllFaces(Context context) {
        // Counted before clearDb, so the result is the number of users the store held when it was
        // cleared.
        int count = UserDataUtil.getUserCount();
        UserDataUtil.clearDb();
        faceRegisterInfoList.clear();
        return count;
    }
}
