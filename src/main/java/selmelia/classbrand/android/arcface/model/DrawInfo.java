/*
 * Holds one face box and its name; DrawHelper overwrites the box with its canvas coordinates
 * through setRect before FaceRectView draws it.
 */
package selmelia.classbrand.android.arcface.model;

import android.graphics.Rect;

/**
 * FaceRectView上画出的一个人脸框及其名字。
 */
public class DrawInfo {
    private Rect rect;
    private String name;

    public DrawInfo(Rect rect, int sex, int age, int liveness, String name) {
        this.rect = rect;
        this.name = name;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public String getName() {
        return name;
    }
}
