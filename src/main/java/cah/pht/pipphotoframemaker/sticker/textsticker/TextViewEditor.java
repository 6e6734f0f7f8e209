package cah.pht.pipphotoframemaker.sticker.textsticker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with the text effects of a text sticker: a vertical gradient over the glyphs, an outer
 * shadow and an outer stroke.
 */
public class TextViewEditor extends EditText {
    private int[] gradientColors;
    private float strokeWidth;
    private int strokeColor = Color.TRANSPARENT;
    private boolean frozen;

    public TextViewEditor(Context context) {
        super(context);
    }

    public TextViewEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Fills the text with a top to bottom gradient, or with the text colour when all are transparent. */
    public void setGradient(int color1, int color2, int color3) {
        if (color1 == Color.TRANSPARENT && color2 == Color.TRANSPARENT && color3 == Color.TRANSPARENT) {
            gradientColors = null;
        } else {
            gradientColors = new int[]{color1, color2, color3};
        }
        invalidate();
    }

    public void addOuterShadow(float radius, float dx, float dy, int color) {
        setShadowLayer(radius, dx, dy, color);
    }

    public void clearOuterShadows() {
        setShadowLayer(0, 0, 0, Color.TRANSPARENT);
    }

    /** Draws a stroke of the given width round the glyphs, or none when the colour is transparent. */
    public void setOuterStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        Shader shader = gradientColors == null ? null
                : new LinearGradient(0, 0, 0, getHeight(), gradientColors, null, Shader.TileMode.CLAMP);
        if (strokeColor != Color.TRANSPARENT) {
            // The stroke pass goes first so the fill covers its inner half.
            ColorStateList colors = getTextColors();
            frozen = true;
            setTextColor(strokeColor);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(colors);
            frozen = false;
        }
        paint.setShader(shader);
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        // Colour swaps during onDraw must not schedule another draw.
        if (!frozen) {
            super.invalidate();
        }
    }
}
