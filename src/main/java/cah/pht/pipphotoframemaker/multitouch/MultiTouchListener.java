/*
 * Moves, scales and turns the touched view through its translation, scale and rotation properties.
 * Every touch point is first mapped into the parent's coordinates, so the gesture stays steady
 * while the view itself turns and grows under the fingers. A down, or a second finger landing,
 * records a starting state; each move compares the new points with it, and a finger lifting moves
 * the drag anchor onto the finger that stays so the view does not jump.
 */
package cah.pht.pipphotoframemaker.multitouch;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that moves its view with one finger and scales and rotates it with two, through
 * the view's translation, scale and rotation.
 */
public class MultiTouchListener implements View.OnTouchListener {
    /**
     * Bounds for the pinch scale: below 0.2 the view could all but vanish, above 10 it grows
     * without limit.
     */
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 10f;

    /**
     * Drag anchor in parent coordinates, either the one finger or the midpoint of two; each move
     * translates by the change since it.
     */
    private float lastX;
    private float lastY;
    /**
     * Taken when the second finger lands, so scale and angle are worked out from these fixed
     * starting values rather than step by step.
     */
    private float startDistance;
    private float startAngle;
    private float startScale;
    private float startRotation;

    public MultiTouchListener(Activity activity) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setLast(view, event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    float[] p = parentPoints(view, event);
                    startDistance = distance(p);
                    startAngle = angle(p);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                    // Starting the anchor at the midpoint keeps the first two-finger move from
                    // jumping the view.
                    lastX = (p[0] + p[2]) / 2;
                    lastY = (p[1] + p[3]) / 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float[] p = parentPoints(view, event);
                float x = p[0];
                float y = p[1];
                if (event.getPointerCount() >= 2) {
                    x = (p[0] + p[2]) / 2;
                    y = (p[1] + p[3]) / 2;
                    if (startDistance > 0) {
                        // Example: fingers 100 px apart at the start with scale 1, now 300 px
                        // apart, gives 3; at 5 px apart it would give 0.05, raised to 0.2.
                        float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * distance(p) / startDistance));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    // Example: fingers at 0 degrees at the start and 45 now add 45 degrees to the
                    // starting rotation.
                    view.setRotation(startRotation + angle(p) - startAngle);
                }
                view.setTranslationX(view.getTranslationX() + x - lastX);
                view.setTranslationY(view.getTranslationY() + y - lastY);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Index example: if pointer 0 lifts, 1 - 0 keeps pointer 1 as the anchor.
                if (event.getPointerCount() == 2) {
                    // Go on dragging with the finger that stays.
                    setLast(view, event, 1 - event.getActionIndex());
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    private void setLast(View view, MotionEvent event, int index) {
        float[] p = parentPoints(view, event);
        lastX = p[index * 2];
        lastY = p[index * 2 + 1];
    }

    /** The first two pointers in the parent's coordinates: x0, y0, x1, y1. */
    private static float[] parentPoints(View view, MotionEvent event) {
        int count = Math.min(2, event.getPointerCount());
        float[] p = new float[4];
        for (int i = 0; i < count; i++) {
            p[i * 2] = event.getX(i);
            p[i * 2 + 1] = event.getY(i);
        }
        // The view's matrix applies its own scale, rotation and translation; adding left and top
        // then gives parent coordinates, and with one finger the unused slots map from (0, 0).
        view.getMatrix().mapPoints(p);
        for (int i = 0; i < 4; i += 2) {
            p[i] += view.getLeft();
            p[i + 1] += view.getTop();
        }
        return p;
    }

    private static float distance(float[] p) {
        return (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
    }

    private static float angle(float[] p) {
        // atan2 gives the angle of the line from the first to the second finger, here between -180
        // and 180 degrees.
        return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
    }
}
