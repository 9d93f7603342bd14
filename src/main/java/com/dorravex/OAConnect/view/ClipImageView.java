/*
 * Shows a bitmap behind a fixed crop frame centred in the view. The frame keeps a left and right
 * margin and the clipWidth:clipHeight ratio. initMatrix fits the image once per layout or setting
 * change. Drags and pinches then post onto the same matrix, and fixBounds runs after each one so
 * the image still covers the frame. onDraw masks everything outside the frame. getClippedBitmap
 * redraws through the matrix to return the frame's contents.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁剪图片：可拖动、双指缩放，图片始终盖满中间的裁剪框；框外半透明遮罩
 */
public class ClipImageView extends ImageView {
    /**
     * Maps bitmap pixels to view coordinates. It is shared by display, gestures and
     * getClippedBitmap.
     */
    private final Matrix matrix = new Matrix();
    /**
     * The crop frame in view coordinates, rebuilt by initMatrix.
     */
    private final RectF frame = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private int borderDistance;
    /**
     * Only the ratio of clipWidth to clipHeight matters. The default of 1 and 1 gives a square
     * frame.
     */
    private int clipWidth = 1;
    private int clipHeight = 1;
    private float lastX, lastY;
    /**
     * False until initMatrix has fitted the image. While it is false, touches, the mask and
     * clipping are all skipped.
     */
    private boolean matrixReady;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(Color.parseColor("#99000000"));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(1));
        // Pinch scaling is applied about the fingers' focus point, then clamped by fixBounds.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                fixBounds();
                return true;
            }
        });
    }

    private int dp(int value) {
        // Converts dp to px, rounding to the nearest pixel.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 裁剪框左右边距 dp */
    public void setBorderDistance(int dp) {
        borderDistance = dp(dp);
        // Clearing the flag makes the next layout recompute the frame and refit the image.
        matrixReady = false;
        requestLayout();
    }

    /** 裁剪框边线宽 dp */
    public void setBorderWidth(int dp) {
        borderPaint.setStrokeWidth(dp(dp));
        invalidate();
    }

    /** 裁剪框宽高比 */
    public void setClipSize(int width, int height) {
        clipWidth = width;
        clipHeight = height;
        matrixReady = false;
        requestLayout();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        matrixReady = false;
        super.setImageBitmap(bm);
        // Fits at once when the view already has a size. Otherwise onLayout does it later.
        initMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A size change invalidates the frame, so the image is refitted to the new one.
        if (changed) {
            matrixReady = false;
        }
        initMatrix();
    }

    private void initMatrix() {
        // Nothing is fitted until a bitmap is set and the view has a width. Once fitted, the
        // user's zoom and pan survive later layouts that did not change the size.
        if (matrixReady || bitmap == null || getWidth() == 0) {
            return;
        }
        // Example: width 1000, height 1600, margin 50 and ratio 1:1 give a 900x900 frame with top
        // 350.
        float frameWidth = getWidth() - 2f * borderDistance;
        float frameHeight = frameWidth * clipHeight / clipWidth;
        float top = (getHeight() - frameHeight) / 2;
        frame.set(borderDistance, top, borderDistance + frameWidth, top + frameHeight);
        // Scale is the larger of the two ratios so the image covers the frame in both directions.
        // A 600x1200 bitmap gets scale max(1.5, 0.75) = 1.5 and becomes 900x1800.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        // Centres the scaled image on the frame. In the example it translates by (500 - 450, 800 -
        // 900) = (50, -100).
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(matrix);
        matrixReady = true;
    }

    /** 缩放不小于盖满裁剪框，平移不露出框内空白 */
    private void fixBounds() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        float minScale = Math.max(frame.width() / rect.width(), frame.height() / rect.height());
        // A minScale above 1 means the image has become smaller than the frame along some side.
        // Scaling about the frame centre restores cover, and the rect is then remapped for the pan
        // check.
        if (minScale > 1) {
            matrix.postScale(minScale, minScale, frame.centerX(), frame.centerY());
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
        }
        float dx = 0, dy = 0;
        // Each axis moves only enough to close a gap. For example, an image left edge at 80 with a
        // frame left at 50 shifts by -30.
        if (rect.left > frame.left) {
            dx = frame.left - rect.left;
        } else if (rect.right < frame.right) {
            dx = frame.right - rect.right;
        }
        if (rect.top > frame.top) {
            dy = frame.top - rect.top;
        } else if (rect.bottom < frame.bottom) {
            dy = frame.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before the image is fitted ignores the whole gesture, because no later
        // events of it are delivered.
        if (bitmap == null || !matrixReady) {
            return false;
        }
        // The detector sees every event first, so a pinch in progress can stop single-finger
        // panning below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no scale under way, so the image does not jump
                // when a pinch starts or ends.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    fixBounds();
                }
                // Updates the last position on every move, even when no pan happened, so the next
                // pan starts from the current finger position.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking moves to the other of the first two pointers.
                // Without this, the next move would be measured from the lifted finger and the
                // image would jump.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!matrixReady) {
            return;
        }
        // Four bands above, below, left and right of the frame form the mask without covering the
        // frame itself.
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
        canvas.drawRect(frame, borderPaint);
    }

    /** 裁剪框内的图片 */
    public Bitmap getClippedBitmap() {
        if (bitmap == null || !matrixReady) {
            return null;
        }
        // The output has the frame's size in view pixels, not the bitmap's own resolution.
        Bitmap result = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifting by the frame's top-left makes that corner the output's origin, and drawing
        // through the display matrix copies exactly what shows inside the frame.
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(bitmap, matrix, null);
        return result;
    }
}
