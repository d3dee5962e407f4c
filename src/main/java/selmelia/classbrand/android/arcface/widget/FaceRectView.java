/*
 * Draws a stroked green rectangle for each DrawInfo and, when a name is set, fills the name in
 * text just above the box's top-left corner. Rects must already be in this view's coordinates;
 * DrawHelper converts them and calls clearFaceInfo then addFaceInfo for each frame.
 */
package selmelia.classbrand.android.arcface.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import selmelia.classbrand.android.arcface.model.DrawInfo;

/**
 * 覆盖在预览上的人脸框：每个DrawInfo画一个框，框上写名字。Faces are set from the camera thread, so
 * the list is thread-safe and the view redraws through postInvalidate.
 */
public class FaceRectView extends View {
    /**
     * CopyOnWriteArrayList lets onDraw iterate a snapshot while the camera thread clears and adds
     * entries.
     */
    private List<DrawInfo> drawInfoList = new CopyOnWriteArrayList<>();
    private Paint paint = new Paint();

    public FaceRectView(Context context) {
        this(context, null);
    }

    public FaceRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4);
        paint.setTextSize(30);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawInfo drawInfo : drawInfoList) {
            // The style is set again for each item because drawing a name switches the paint to
            // FILL.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(drawInfo.getRect(), paint);
            if (drawInfo.getName() != null) {
                paint.setStyle(Paint.Style.FILL);
                // The text baseline sits 10 px above the box, so a box at the very top puts its
                // name above the visible area.
                canvas.drawText(drawInfo.getName(), drawInfo.getRect().left, drawInfo.getRect().top - 10, paint);
            }
        }
    }

    public void clearFaceInfo() {
        drawInfoList.clear();
        // postInvalidate may be called from any thread; it schedules onDraw on the UI thread.
        postInvalidate();
    }

    public void addFaceInfo(List<DrawInfo> faceInfoList) {
        // Appends to what is shown; callers clear first to replace the whole set.
        drawInfoList.addAll(faceInfoList);
        postInvalidate();
    }
}
