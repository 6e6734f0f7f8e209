// Replacement for com.vansuita.gaussianblur.GaussianBlur, which no registry serves: a Gaussian
// blur in plain Java on the bitmap's pixels (RenderScript cannot run here). The work is done at
// most size() pixels on the longest side and scaled back to the source size; the source is kept.
package com.vansuita.gaussianblur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class GaussianBlur {
    private int size;
    private int radius;

    public static GaussianBlur with(Context context) {
        return new GaussianBlur();
    }

    public GaussianBlur size(int size) {
        this.size = size;
        return this;
    }

    public GaussianBlur radius(int radius) {
        this.radius = radius;
        return this;
    }

    public void put(Bitmap source, ImageView imageView) {
        imageView.setImageBitmap(render(source));
    }

    public Bitmap render(BitmapDrawable drawable) {
        return render(drawable.getBitmap());
    }

    public Bitmap render(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (radius < 1) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        float scale = size > 0 ? Math.min(1f, (float) size / Math.max(w, h)) : 1f;
        int sw = Math.max(1, Math.round(w * scale));
        int sh = Math.max(1, Math.round(h * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, sw, sh, true);
        int[] pixels = new int[sw * sh];
        small.getPixels(pixels, 0, sw, 0, 0, sw, sh);

        // Same kernel as a blur intrinsic of this radius: sigma = 0.4 * radius + 0.6.
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * radius + 1];
        float sum = 0;
        for (int i = -radius; i <= radius; i++) {
            kernel[i + radius] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + radius];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] tmp = new int[sw * sh];
        blurRows(pixels, tmp, sw, sh, kernel, radius);
        blurRows(tmp, pixels, sh, sw, kernel, radius);

        Bitmap out = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, sw, 0, 0, sw, sh);
        return (sw == w && sh == h) ? out : Bitmap.createScaledBitmap(out, w, h, true);
    }

    // Blurs each row of src (w wide, h high) and writes the result transposed into dst.
    private static void blurRows(int[] src, int[] dst, int w, int h, float[] kernel, int r) {
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, green = 0, blue = 0;
                for (int i = -r; i <= r; i++) {
                    int p = src[row + Math.min(w - 1, Math.max(0, x + i))];
                    float k = kernel[i + r];
                    a += k * (p >>> 24);
                    red += k * ((p >> 16) & 0xff);
                    green += k * ((p >> 8) & 0xff);
                    blue += k * (p & 0xff);
                }
                dst[x * h + y] = (Math.min(255, Math.round(a)) << 24) | (Math.min(255, Math.round(red)) << 16)
                        | (Math.min(255, Math.round(green)) << 8) | Math.min(255, Math.round(blue));
            }
        }
    }
}
