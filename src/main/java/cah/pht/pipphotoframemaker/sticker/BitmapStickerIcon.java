package cah.pht.pipphotoframemaker.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * An icon drawn centred on one corner of the current sticker: position 0 top left, 1 top right,
 * 2 bottom left, 3 bottom right. Touches on it go to its icon event.
 */
public class BitmapStickerIcon implements StickerIconEvent {
    private final Drawable drawable;
    private final int position;
    private StickerIconEvent iconEvent;
    private float x;
    private float y;

    public BitmapStickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    /** Places the icon on its corner of the given corners, as Sticker.getMappedCorners returns. */
    void moveTo(float[] corners) {
        x = corners[position * 2];
        y = corners[position * 2 + 1];
    }

    void draw(Canvas canvas) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds((int) x - w / 2, (int) y - h / 2, (int) x - w / 2 + w, (int) y - h / 2 + h);
        drawable.draw(canvas);
    }

    boolean contains(float px, float py) {
        float radius = Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) / 2f;
        return Math.hypot(px - x, py - y) <= radius;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionDown(stickerView, event);
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionMove(stickerView, event);
        }
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionUp(stickerView, event);
        }
    }
}
