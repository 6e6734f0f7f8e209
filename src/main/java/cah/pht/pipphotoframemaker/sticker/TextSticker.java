/*
 * Sticker showing one line of text, sized from its paint: the width is the measured text and the
 * height is the font spacing, both rounded up to whole pixels.
 */
package cah.pht.pipphotoframemaker.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

/**
 * A sticker showing one line of text.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    public TextSticker(String text, float textSize, int color) {
        this.text = text;
        paint.setTextSize(textSize);
        paint.setColor(color);
    }

    @Override
    public int getWidth() {
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getHeight() {
        return (int) Math.ceil(paint.getFontSpacing());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // ascent is negative, so a baseline at -ascent puts the tops of the tallest glyphs at y 0;
        // an ascent of -30 gives a baseline of 30.
        canvas.drawText(text, 0, -paint.ascent(), paint);
    }
}
