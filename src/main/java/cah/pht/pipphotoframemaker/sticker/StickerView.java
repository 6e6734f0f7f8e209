/*
 * Draws its stickers over its child views and moves them by touch. A down that lands on a corner
 * icon of the current sticker, or on any sticker, is taken from the children and picks a mode. The
 * down also records the sticker's matrix and centre, and each later move rebuilds the matrix from
 * that record plus the offset since the down. Lifting the finger reports a drag, a click or a
 * double tap to the listener. Stickers draw in list order, so later ones are drawn on top and are
 * hit first.
 */
package cah.pht.pipphotoframemaker.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameLayout that draws its stickers over its children. A touch on a sticker or on an icon of
 * the current sticker is handled here; any other touch goes to the children.
 */
public class StickerView extends FrameLayout {
    /**
     * The mode picked at each down decides what moves and ups do; in MODE_NONE they are ignored.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ICON = 2;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * downMatrix holds the sticker's matrix at the down; moveMatrix is rebuilt from it on every
     * move, so changes do not compound from frame to frame.
     */
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    private final int touchSlop;
    /**
     * Centre of the current sticker in view coordinates at the down; rotation and zoom turn and
     * scale about it.
     */
    private PointF midPoint = new PointF();
    private Sticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener onStickerOperationListener;
    private boolean locked;
    private boolean constrained;
    private boolean showBorder = true;
    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    /**
     * The last click and its time, used to spot a second click on the same sticker within the
     * double-tap timeout.
     */
    private long lastTapTime;
    private Sticker lastTapSticker;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so stickers cover them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (showBorder && currentSticker != null) {
            float[] c = currentSticker.getMappedCorners();
            // The corners come as top left, top right, bottom left, bottom right, so the lines run
            // 0-1, 1-3, 3-2, 2-0 to close the outline even when the sticker is turned.
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                    c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
            for (BitmapStickerIcon icon : icons) {
                // Icons are placed again on every draw because the sticker may have moved since
                // the last one.
                icon.moveTo(c);
                icon.draw(canvas);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down is taken; once it is, the rest of the gesture comes to onTouchEvent, while
        // touches that miss every sticker and icon go on to the children.
        return !locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            // When locked, touches are handled as by a plain FrameLayout.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event);
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_ICON) {
                    // currentIcon was set at the down, so in MODE_ICON it is not null.
                    currentIcon.onActionMove(this, event);
                } else if (mode == MODE_DRAG) {
                    moveMatrix.set(downMatrix);
                    // Example: down at (100, 100) and finger now at (130, 90) puts the sticker 30
                    // px right and 10 px up from where it was at the down.
                    moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.setMatrix(moveMatrix);
                    if (constrained) {
                        // Runs after setMatrix because it shifts the matrix just set.
                        constrainSticker(currentSticker);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel drops the mode without any listener call.
                mode = MODE_NONE;
                break;
        }
        return true;
    }

    private boolean onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        currentIcon = findIcon(downX, downY);
        if (currentIcon != null) {
            mode = MODE_ICON;
            // findIcon returns an icon only while there is a current sticker, so recordDownState
            // has one to read.
            recordDownState();
            currentIcon.onActionDown(this, event);
        } else {
            Sticker sticker = findSticker(downX, downY);
            if (sticker == null) {
                mode = MODE_NONE;
                // Returning false leaves the down unhandled, so the rest of this gesture does not
                // come here.
                return false;
            }
            mode = MODE_DRAG;
            currentSticker = sticker;
            recordDownState();
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerTouchedDown(sticker);
            }
        }
        invalidate();
        return true;
    }

    private void onTouchUp(MotionEvent event) {
        if (mode == MODE_ICON) {
            currentIcon.onActionUp(this, event);
        } else if (mode == MODE_DRAG && onStickerOperationListener != null) {
            // Movement beyond the touch slop counts as a drag, within it as a click; with a slop
            // of 8 px, a 5 px move is a click.
            if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                onStickerOperationListener.onStickerDragFinished(currentSticker);
            } else {
                onStickerOperationListener.onStickerClicked(currentSticker);
                // A second click on the same sticker within the timeout is a double tap; clearing
                // lastTapSticker makes a third click start a new pair, and all of this runs only
                // while a listener is set.
                if (lastTapSticker == currentSticker
                        && event.getEventTime() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                    onStickerOperationListener.onStickerDoubleTapped(currentSticker);
                    lastTapSticker = null;
                } else {
                    lastTapSticker = currentSticker;
                    lastTapTime = event.getEventTime();
                }
            }
        }
        mode = MODE_NONE;
        currentIcon = null;
        invalidate();
    }

    private void recordDownState() {
        downMatrix.set(currentSticker.getMatrix());
        midPoint = currentSticker.getMappedCenterPoint();
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (!showBorder || currentSticker == null) {
            return null;
        }
        float[] corners = currentSticker.getMappedCorners();
        for (BitmapStickerIcon icon : icons) {
            icon.moveTo(corners);
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        // Searching from the end matches the draw order, so the sticker drawn on top wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /** Moves the sticker back so that its centre lies inside the view. */
    private void constrainSticker(Sticker sticker) {
        PointF center = sticker.getMappedCenterPoint();
        // Clamps the centre into the view; a centre at x -20 in a 500 px wide view gives dx 20.
        float dx = Math.max(0, Math.min(getWidth(), center.x)) - center.x;
        float dy = Math.max(0, Math.min(getHeight(), center.y)) - center.y;
        sticker.getMatrix().postTranslate(dx, dy);
    }

    /** Turns the current sticker about its centre so that it follows the finger since the down. */
    public void rotateSticker(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        // Both angles are measured from the centre recorded at the down. Example: a down straight
        // right of the centre (0) and a finger now straight below it (90, as y grows downward)
        // turn the sticker 90 degrees clockwise.
        double downAngle = Math.atan2(downY - midPoint.y, downX - midPoint.x);
        double angle = Math.atan2(event.getY() - midPoint.y, event.getX() - midPoint.x);
        moveMatrix.set(downMatrix);
        moveMatrix.postRotate((float) Math.toDegrees(angle - downAngle), midPoint.x, midPoint.y);
        currentSticker.setMatrix(moveMatrix);
        invalidate();
    }

    /** Scales the current sticker by the finger's distance from its centre against the down's. */
    void zoomSticker(MotionEvent event) {
        // Example: a down 50 px from the centre and a finger now 100 px away give scale 2; a down
        // on the centre itself gives no ratio, so nothing changes.
        double downDistance = Math.hypot(downX - midPoint.x, downY - midPoint.y);
        if (currentSticker == null || downDistance == 0) {
            return;
        }
        float scale = (float) (Math.hypot(event.getX() - midPoint.x, event.getY() - midPoint.y) / downDistance);
        moveMatrix.set(downMatrix);
        moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        currentSticker.setMatrix(moveMatrix);
        invalidate();
    }

    void removeCurrentSticker() {
        // The listener hears of the removal only after the sticker is out of the list and a redraw
        // is requested.
        Sticker sticker = currentSticker;
        if (sticker == null) {
            return;
        }
        stickers.remove(sticker);
        currentSticker = null;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(sticker);
        }
    }

    /** Adds the sticker centred in the view and makes it the current one. */
    public void addSticker(Sticker sticker) {
        // setTranslate drops any earlier transform. Example: a 1000 x 800 view and a 200 x 100
        // sticker give a translation of (400, 350).
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
    }

    /** Puts the sticker in the current sticker's place, with its position, scale and angle. */
    public void replace(Sticker sticker) {
        // Replacing a sticker with itself does nothing; setMatrix copies the old sticker's values,
        // so the two stickers do not share one matrix.
        if (currentSticker == null || currentSticker == sticker) {
            return;
        }
        sticker.setMatrix(currentSticker.getMatrix());
        // The new sticker takes the old one's list slot, keeping its place in the draw order.
        stickers.set(stickers.indexOf(currentSticker), sticker);
        currentSticker = sticker;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        // The caller's list is copied, so later changes to it do not reach the view.
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void showborder() {
        showBorder = true;
        invalidate();
    }

    public void hideborder() {
        showBorder = false;
        invalidate();
    }

    public void removeIconsAndBorder() {
        // After this, showborder brings back only the border; icons need setIcons again.
        icons.clear();
        hideborder();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        onStickerOperationListener = listener;
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
