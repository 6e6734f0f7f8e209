package cah.pht.pipphotoframemaker.sticker;

import android.view.MotionEvent;

/**
 * What a touch on a BitmapStickerIcon does. The events come in StickerView coordinates.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
