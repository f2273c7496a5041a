/*
 * An image view whose whole display is driven by one Matrix. zoom is relative to the fitted size:
 * setZoom rebuilds the matrix from fitImage and scales it about the view center, pinches scale
 * about the finger focus, and zoomed drags translate it. Every change ends in applyMatrix, which
 * uses fixTranslation to keep the image covering the view or centered in it. canScrollHorizontally
 * reports whether the image can still move, so the parent pager gets swipes at zoom 1 and at the
 * image's edges.
 */
package de.pelsavia.framework.module.gallery.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Bildansicht mit Zoom (zwei Finger) und Verschieben. Ein einfacher Tipp löst den OnClickListener
 * aus. Ungezoomt gibt sie horizontale Wischbewegungen an den ViewPager ab.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * zoom stays between 1 (image fitted) and 4 (four times the fitted size).
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private final Matrix imageMatrix = new Matrix();
    /**
     * Reused buffer for Matrix.getValues, so no array is allocated per event.
     */
    private final float[] values = new float[9];
    private float zoom = 1f;
    private float lastX;
    private float lastY;
    /**
     * -1 means no finger is tracked.
     */
    private int activePointer = -1;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new zoom is clamped first, and the matrix is then scaled by the ratio. For
                // example, zoom 3.5 with factor 1.5 gives 5.25, clamped to 4, so the matrix scales
                // by 4/3.5 ≈ 1.143.
                float target = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = target / zoom;
                zoom = target;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap is reported as a click and returns the click result.
                return performClick();
            }
        });
    }

    /**
     * Setzt den Zoom um die Bildmitte; 1 zeigt das ganze Bild eingepasst.
     */
    public void setZoom(float scale) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        fitImage();
        // Scaling after fitting keeps the center fixed. For example, a 1000×800 view at zoom 2
        // scales about (500, 400), and applyMatrix then removes any gaps at the edges.
        imageMatrix.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // When this runs from the superclass constructor, field initializers have not run yet and
        // imageMatrix is still null. The call is then skipped.
        if (imageMatrix != null) {
            setZoom(zoom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fitted scale depends on the view size, so the matrix is rebuilt at the same zoom.
        setZoom(zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the manual panning below.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointer = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(activePointer);
                // Events for an untracked pointer are ignored.
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // Panning happens only when zoomed in and not pinching. lastX and lastY are still
                // updated, so the image does not jump once a pinch ends.
                if (!scaleDetector.isInProgress() && zoom > MIN_ZOOM) {
                    imageMatrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Der verbleibende Finger übernimmt das Verschieben
                int up = event.getActionIndex();
                if (event.getPointerId(up) == activePointer) {
                    // With two fingers down, the other index is the remaining finger: lifting
                    // index 0 hands over to 1, any other index hands over to 0.
                    int other = up == 0 ? 1 : 0;
                    activePointer = event.getPointerId(other);
                    lastX = event.getX(other);
                    lastY = event.getY(other);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointer = -1;
                break;
            default:
                break;
        }
        // Every touch is consumed, so the view always receives the rest of the gesture.
        return true;
    }

    /**
     * Gezoomt kann das Bild in die Richtung verschoben werden, solange sein Rand nicht erreicht
     * ist; ungezoomt nie, damit der ViewPager wischt.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (zoom <= MIN_ZOOM || getDrawable() == null) {
            return false;
        }
        imageMatrix.getValues(values);
        float transX = values[Matrix.MTRANS_X];
        // The displayed width is the intrinsic width times the uniform scale.
        float imageWidth = getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X];
        if (imageWidth <= getWidth()) {
            return false;
        }
        if (direction < 0) {
            // A 1px tolerance absorbs rounding. For example, with view width 1000 and image width
            // 2000, transX -500 allows both directions, 0 blocks left and -1000 blocks right.
            return transX < -1f;
        }
        return transX + imageWidth > getWidth() + 1f;
    }

    /** Bild eingepasst und zentriert (Zoom 1). */
    private void fitImage() {
        imageMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Without a drawable, a measured view or a positive intrinsic size, the matrix stays the
        // identity.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio makes the whole image fit. For example, a 1000×800 view and a
        // 2000×1000 image give min(0.5, 0.8) = 0.5, a 1000×500 image and an offset of (0, 150).
        float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(), (float) viewHeight / drawable.getIntrinsicHeight());
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f,
                (viewHeight - drawable.getIntrinsicHeight() * scale) / 2f);
    }

    /** Hält das Bild im Sichtbereich (kleinere Seite zentriert) und setzt die Matrix. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            imageMatrix.getValues(values);
            // Scaling is uniform, so MSCALE_X also serves the vertical axis.
            float scale = values[Matrix.MSCALE_X];
            float dx = fixTranslation(values[Matrix.MTRANS_X], getWidth(), drawable.getIntrinsicWidth() * scale);
            float dy = fixTranslation(values[Matrix.MTRANS_Y], getHeight(), drawable.getIntrinsicHeight() * scale);
            imageMatrix.postTranslate(dx, dy);
        }
        // The matrix is applied even without a drawable, so the view always shows the current
        // state.
        setImageMatrix(imageMatrix);
    }

    private float fixTranslation(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            // Smaller content is centered. For example, view 800, content 500 and trans 0 give a
            // shift of 150.
            return (viewSize - contentSize) / 2f - trans;
        }
        // A gap at the left or top edge is closed by moving back to 0.
        if (trans > 0) {
            return -trans;
        }
        // A gap at the right or bottom edge is closed. For example, view 1000, content 2000 and
        // trans -1200 are shifted by 200 to the minimum of -1000.
        if (trans < viewSize - contentSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }
}
