// Stand-in for the ArcFace face engine SDK (com.arcsoft.face.FaceEngine, a native library that no
// registry serves). Plain but real: detectFaces finds the regions of an NV21 frame's luminance that
// stand out from its background, extractFaceFeature turns a face's pixels into a normalised grid of
// mean luminance, and compareFaceFeature gives their correlation as the similarity. activeOnline is
// the licence server's answer, and that server always refuses.
package com.arcsoft.face;

import android.content.Context;
import android.graphics.Rect;

import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaceEngine {
    public static final int CP_PAF_NV21 = 2050;
    public static final int ASF_FACE_DETECT = 1;
    public static final int ASF_FACE_RECOGNITION = 4;

    private static final int MOK = 0;
    private static final int MERR_INVALID_PARAM = 2;
    private static final int MERR_BAD_STATE = 5;
    private static final int MERR_NO_FEATURE = 81925;
    private static final int MERR_ACTIVATION_REFUSED = 90115;

    /* a pixel belongs to a face when its luminance differs from the background by more than this */
    private static final int FOREGROUND_DIFF = 24;
    /* a feature is GRID x GRID cells of mean luminance */
    private static final int GRID = 8;

    private int combinedMask;
    private int scale;
    private int maxFaceNum;

    /**
     * Asks the licence server to activate this device: it refuses every key.
     */
    public int activeOnline(Context context, String appId, String sdkKey) {
        return MERR_ACTIVATION_REFUSED;
    }

    public int init(Context context, DetectMode detectMode, DetectFaceOrientPriority orientPriority,
                    int scale, int maxFaceNum, int combinedMask) {
        if (context == null || detectMode == null || orientPriority == null || scale <= 0 || maxFaceNum <= 0) {
            return MERR_INVALID_PARAM;
        }
        this.scale = scale;
        this.maxFaceNum = maxFaceNum;
        this.combinedMask = combinedMask;
        return MOK;
    }

    public int unInit() {
        combinedMask = 0;
        return MOK;
    }

    public static int getVersion(VersionInfo versionInfo) {
        versionInfo.version = "stand-in";
        return MOK;
    }

    /**
     * The background is the frame's most common luminance; each 4-connected region of pixels apart
     * from it whose box is at least 1/scale of the frame's longer side is a face. The largest
     * maxFaceNum boxes are kept.
     */
    public int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList) {
        if ((combinedMask & ASF_FACE_DETECT) == 0) {
            return MERR_BAD_STATE;
        }
        if (!validFrame(data, width, height, format) || faceInfoList == null) {
            return MERR_INVALID_PARAM;
        }
        int[] histogram = new int[256];
        for (int i = 0; i < width * height; i++) {
            histogram[data[i] & 0xff]++;
        }
        int background = 0;
        for (int y = 1; y < 256; y++) {
            if (histogram[y] > histogram[background]) {
                background = y;
            }
        }
        int minSide = Math.max(width, height) / scale;
        boolean[] seen = new boolean[width * height];
        int[] stack = new int[width * height];
        List<Rect> rects = new ArrayList<>();
        for (int start = 0; start < width * height; start++) {
            if (seen[start] || Math.abs((data[start] & 0xff) - background) <= FOREGROUND_DIFF) {
                continue;
            }
            int left = width, top = height, right = 0, bottom = 0, size = 0;
            stack[size++] = start;
            seen[start] = true;
            while (size > 0) {
                int p = stack[--size];
                int x = p % width, y = p / width;
                left = Math.min(left, x);
                top = Math.min(top, y);
                right = Math.max(right, x + 1);
                bottom = Math.max(bottom, y + 1);
                int[] neighbours = {x > 0 ? p - 1 : -1, x < width - 1 ? p + 1 : -1, y > 0 ? p - width : -1, y < height - 1 ? p + width : -1};
                for (int n : neighbours) {
                    if (n >= 0 && !seen[n] && Math.abs((data[n] & 0xff) - background) > FOREGROUND_DIFF) {
                        seen[n] = true;
                        stack[size++] = n;
                    }
                }
            }
            if (right - left >= minSide && bottom - top >= minSide) {
                rects.add(new Rect(left, top, right, bottom));
            }
        }
        Collections.sort(rects, new Comparator<Rect>() {
            @Override
            public int compare(Rect a, Rect b) {
                return b.width() * b.height() - a.width() * a.height();
            }
        });
        faceInfoList.clear();
        for (int i = 0; i < rects.size() && i < maxFaceNum; i++) {
            faceInfoList.add(new FaceInfo(rects.get(i)));
        }
        return MOK;
    }

    /**
     * The face's box is cut into GRID x GRID cells; the feature is their mean luminance, less the
     * mean and scaled to unit length (GRID * GRID floats). A flat box has no feature.
     */
    public int extractFaceFeature(byte[] data, int width, int height, int format, FaceInfo faceInfo, FaceFeature feature) {
        if ((combinedMask & ASF_FACE_RECOGNITION) == 0) {
            return MERR_BAD_STATE;
        }
        if (!validFrame(data, width, height, format) || faceInfo == null || feature == null) {
            return MERR_INVALID_PARAM;
        }
        Rect rect = new Rect(faceInfo.getRect());
        if (!rect.intersect(0, 0, width, height) || rect.width() < GRID || rect.height() < GRID) {
            return MERR_INVALID_PARAM;
        }
        float[] cells = new float[GRID * GRID];
        float mean = 0;
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                int x0 = rect.left + gx * rect.width() / GRID, x1 = rect.left + (gx + 1) * rect.width() / GRID;
                int y0 = rect.top + gy * rect.height() / GRID, y1 = rect.top + (gy + 1) * rect.height() / GRID;
                long sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        sum += data[y * width + x] & 0xff;
                    }
                }
                cells[gy * GRID + gx] = (float) sum / ((x1 - x0) * (y1 - y0));
                mean += cells[gy * GRID + gx] / cells.length;
            }
        }
        double norm = 0;
        for (int i = 0; i < cells.length; i++) {
            cells[i] -= mean;
            norm += cells[i] * cells[i];
        }
        if (norm < 1e-6) {
            return MERR_NO_FEATURE;
        }
        ByteBuffer buffer = ByteBuffer.allocate(cells.length * 4);
        double length = Math.sqrt(norm);
        for (float cell : cells) {
            buffer.putFloat((float) (cell / length));
        }
        feature.featureData = buffer.array();
        return MOK;
    }

    /**
     * The similarity is the two features' correlation, below zero counted as zero.
     */
    public int compareFaceFeature(FaceFeature feature1, FaceFeature feature2, FaceSimilar faceSimilar) {
        if ((combinedMask & ASF_FACE_RECOGNITION) == 0) {
            return MERR_BAD_STATE;
        }
        if (feature1 == null || feature2 == null || faceSimilar == null || feature1.featureData == null
                || feature2.featureData == null || feature1.featureData.length != feature2.featureData.length) {
            return MERR_INVALID_PARAM;
        }
        ByteBuffer a = ByteBuffer.wrap(feature1.featureData), b = ByteBuffer.wrap(feature2.featureData);
        float dot = 0;
        while (a.hasRemaining()) {
            dot += a.getFloat() * b.getFloat();
        }
        faceSimilar.score = Math.max(0f, Math.min(1f, dot));
        return MOK;
    }

    private static boolean validFrame(byte[] data, int width, int height, int format) {
        return data != null && format == CP_PAF_NV21 && width > 0 && height > 0 && data.length >= width * height * 3 / 2;
    }
}
