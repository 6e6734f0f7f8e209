/*
 * Shows one bitmap scaled to cover the whole view, lets the user drag and pinch it, and can return
 * the visible region as a new bitmap. Touch handling changes panX, panY and scale, and onDraw
 * clamps them so the image never leaves a gap, then draws it and applies an optional mask on top.
 * onSizeChanged and setImageBitmap set needsFit, so the next draw recomputes the cover scale and
 * centres the image. getCroppedBitmap reads the same pan and scale fields to find the visible
 * region.
 */
package cah.pht.pipphotoframemaker.custom_image_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class CustomPanZoomViewPipPhoto extends View {

    public static final String TAG = CustomPanZoomViewPipPhoto.class.getCanonicalName();
    private static final int INVALID_POINTER_ID = -1;
    private Bitmap image;
    private float lastX;
    private float lastY;
    /**
     * Id of the pointer whose movement drives panning; it is INVALID_POINTER_ID between gestures.
     */
    private int activePointerId = INVALID_POINTER_ID;
    /**
     * panX and panY are in unscaled image pixels and are applied twice in onDraw, so the image
     * sits at 2*pan; onDraw keeps each between its negative limit and 0.
     */
    private float panX;
    private float panY;
    private float scale = 1.f;
    private float viewHeight;
    private float viewWidth;
    private boolean needsFit = true;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    /**
     * Cover scale from the last fit; it stays 0 until the first fit, and onDraw never lets scale
     * drop below it.
     */
    private float minFitScale;
    Bitmap mask = null;
    float canvasHeight;
    float canvasWidth;
    boolean isTouchEnable = true;
    private ScaleGestureDetector scaleDetector;

    public CustomPanZoomViewPipPhoto(Context context) {
        super(context);
        setup();
    }

    public CustomPanZoomViewPipPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CustomPanZoomViewPipPhoto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        // The software layer gives the view its own offscreen bitmap, so the DST_IN mask in onDraw
        // acts on this view's pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        resetZoom();
        resetPan();
        // The zoom and pan resets alone don't fit the image; needsFit makes the next onDraw
        // compute the cover scale and centre it.
        needsFit = true;
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return image;
    }

    public Bitmap getBitmap() {
        return getImageBitmap();
    }

    public void resetZoom() {
        scale = 1.f;
    }

    public void resetPan() {
        panX = 0.f;
        panY = 0.f;
    }

    public void setImageDrawable(Drawable drawable) {
        // Only a BitmapDrawable is accepted; any other Drawable type fails the cast with
        // ClassCastException.
        Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
        setImageBitmap(bmp);
    }

    public BitmapDrawable getImageDrawable() {
        return new BitmapDrawable(getContext().getResources(), image);
    }

    public BitmapDrawable getDrawable() {
        return getImageDrawable();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (image == null) {
            super.onDraw(canvas);
            return;
        }
        if (needsFit && image.getHeight() > 0 && image.getWidth() > 0) {
            // Example: a 1080x1920 view and a 2000x1000 image give max(0.54, 1.92) = 1.92, so the
            // height fills the view and the width overflows.
            minFitScale = Math.max(viewWidth / image.getWidth(), viewHeight / image.getHeight());
            scale = minFitScale;
            panY = 0;
            panX = 0;
        }
        // A pinch can push scale below the fit; this raises it back, so the 0.1 floor in
        // ScaleListener only matters when minFitScale is lower.
        scale = Math.max(scale, minFitScale);
        canvasHeight = canvas.getHeight();
        canvasWidth = canvas.getWidth();

        canvas.save();
        // Lowest allowed pan offsets so the image keeps covering the view
        int halfWidth = (int) ((viewWidth / scale - image.getWidth()) / 2.0f);
        int halfHeight = (int) ((viewHeight / scale - image.getHeight()) / 2.0f);

        // With the example, 1080 / 1.92 = 562.5 and (562.5 - 2000) / 2 truncates to -718, so panX
        // stays in [-718, 0].
        if (panX > 0) panX = 0;
        if (panX < halfWidth) panX = halfWidth;
        if (panY > 0) panY = 0;
        if (panY < halfHeight) panY = halfHeight;
        canvas.scale(scale, scale);
        if (needsFit) {
            // Halving again centres the image: panX -359 gives an offset of 2 * -359 = -718 image
            // pixels, half of the 1437 overflow.
            panX = halfWidth / 2;
            panY = halfHeight / 2;
            needsFit = false;
        }
        canvas.translate(panX, panY);
        super.onDraw(canvas);
        // Drawing at panX after translating by panX doubles the offset, which is why the limits
        // and the touch deltas are halved.
        canvas.drawBitmap(image, panX, panY, null);
        canvas.restore();

        if (mask == null) {
            return;
        }

        // The mask is drawn after restore, so it is unscaled and in view coordinates at 0,0;
        // DST_IN keeps the drawn pixels only where the mask has alpha, weighted by it.
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setAntiAlias(true);
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
    }

    public void setMask(Bitmap maskBitmap) {
        mask = maskBitmap;
    }

    public void setTouchEnable(boolean isTouchEnable) {
        this.isTouchEnable = isTouchEnable;
    }

    public boolean getTouchEnable() {
        return isTouchEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture unconsumed so other handlers can receive it.
        if (!isTouchEnable) return false;
        // The detector sees every event first, so isInProgress is current when ACTION_MOVE decides
        // whether to pan.
        if (zoomEnabled) scaleDetector.onTouchEvent(ev);
        if (panEnabled) {
            final int act = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (act) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = ev.getX();
                    final float y = ev.getY();
                    lastX = x;
                    lastY = y;
                    activePointerId = ev.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    activePointerId = INVALID_POINTER_ID;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = INVALID_POINTER_ID;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // If the lifted pointer was the active one, panning switches to the other of
                    // the first two pointers and its position is taken as the new start, so the
                    // image doesn't jump.
                    final int pi = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pid = ev.getPointerId(pi);
                    if (pid == activePointerId) {
                        final int ni = pi == 0 ? 1 : 0;
                        lastX = ev.getX(ni);
                        lastY = ev.getY(ni);
                        activePointerId = ev.getPointerId(ni);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final int pi = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pi);
                    final float y = ev.getY(pi);
                    // While pinching, panning is skipped but lastX and lastY still update below,
                    // so the first move after the pinch starts from the current finger position.
                    if (!scaleDetector.isInProgress()) {
                        final float dx = x - lastX;
                        final float dy = y - lastY;
                        // Dividing by 2 * scale makes the image follow the finger: dx 40 at scale
                        // 2 adds 10, and the drawn shift is 2 * 10 * 2 = 40 screen pixels.
                        // Clamping waits for the next onDraw.
                        float divX = dx / (scale * 2);
                        float divY = dy / (scale * 2);
                        panX += divX;
                        panY += divY;
                        Log.v(TAG, "moving by " + divX + "," + divY + " flscl: " + scale);

                        invalidate();
                    }

                    // Remember this touch position for the next move event
                    lastX = x;
                    lastY = y;
                    break;
                }
            }
        }
        return true;
    }

    public boolean isPanEnabled() {
        return panEnabled;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public Bitmap getCroppedBitmap() {
        return getCroppedBitmap(0, 0);
    }

    public Bitmap getCroppedBitmap(int outputWidth, int outputHeight) {
        // panX is cast to int before negation; with the example, panX -359 gives origX 718 and
        // width 562, covering columns 718 to 1279 of the 2000.
        int origX = ((int) panX * -1) * 2;
        int origY = ((int) panY * -1) * 2;
        int width = (int) (viewWidth / scale);
        int height = (int) (viewHeight / scale);

        Log.e(TAG, "origX: " + origX + " origY: " + origY + " width: " + width + " height: " + height + " outputWidth: " + outputWidth + " outputHeight: " + outputHeight + "getLayoutParams().width: " + getLayoutParams().width + " getLayoutParams().height: " + getLayoutParams().height);
        Bitmap ret = Bitmap.createBitmap(image, origX, origY, width, height);
        // Scaling happens only when both sizes are positive; the no-argument overload passes 0, 0
        // and gets the region at image resolution.
        if (outputWidth > 0 && outputHeight > 0) {
            ret = Bitmap.createScaledBitmap(ret, outputWidth, outputHeight, true);
        }
        return ret;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit in onDraw depends on these values, so a new size asks for a new fit.
        viewHeight = h;
        viewWidth = w;
        needsFit = true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale changes multiply, so repeated small factors compound; onDraw applies the
            // minFitScale floor on the next draw.
            scale *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scale = Math.max(0.1f, Math.min(scale, 5.0f));
            invalidate();
            return true;
        }
    }

}
