/*
 * Holder for one touch report, filled through setters. Nothing checks that the point count matches
 * the size of the list. The list is stored and returned as given and stays null until it is set.
 */
package com.renvivex.sdk.touch;

import android.graphics.Point;

import java.util.List;

/**
 * One touch report: the number of points, the action type and the points themselves.
 */
public class TouchData {
    private int mTouchPointCount;
    private int mTouchActionType;
    /**
     * Holds android.graphics.Point values, each with both x and y.
     */
    private List<Point> mTouchCoordinateX;

    public int getTouchPointCount() {
        return mTouchPointCount;
    }

    public void setTouchPointCount(int touchPointCount) {
        mTouchPointCount = touchPointCount;
    }

    public int getTouchActionType() {
        return mTouchActionType;
    }

    public void setTouchActionType(int touchActionType) {
        mTouchActionType = touchActionType;
    }

    public List<Point> getTouchCoordinateX() {
        return mTouchCoordinateX;
    }

    public void setTouchCoordinateX(List<Point> touchCoordinateX) {
        mTouchCoordinateX = touchCoordinateX;
    }
}
