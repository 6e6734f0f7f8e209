/*
 * Shrinks or grows the text so it fits the view's inner box, searching for the largest whole pixel
 * size between a minimum and a maximum. adjustTextSize measures the box. efficientTextSizeSearch
 * then either reuses a size cached under the current text length or runs binarySearch, which asks
 * the anonymous SizeTester whether a candidate size fits. Changes to text, view size, line limits
 * or size bounds all lead back to adjustTextSize, and the chosen size is applied through the
 * superclass in pixels. _maxLines mirrors the line limit so the tester can read it.
 */
package cah.pht.pipphotoframemaker.sticker.textsticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

public class AutoResizeTextView extends TextViewEditor
{
    /**
     * Sentinel for _maxLines meaning any number of lines; the tester skips its line-count check
     * when it sees this value.
     */
    private static final int NO_LINE_LIMIT = -1;
    private final RectF _availableSpaceRect = new RectF();
    /**
     * Fitted pixel sizes keyed by text length; a lookup that returns 0 is treated as a miss.
     */
    private final SparseIntArray _textCachedSizes = new SparseIntArray();
    private float _spacingMult = 1.0f;
    private float _spacingAdd = 0.0f;
    private boolean _enableSizeCache = true;
    private boolean _initiallized = false;
    /**
     * Lower bound of the search: 12 sp converted to pixels for this display, because the whole
     * search works in pixels.
     */
    private float _minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    /**
     * Upper bound of the search in pixels, starting from the text size the view had when its
     * fields were initialized.
     */
    private float _maxTextSize = getTextSize();
    /**
     * Inner width set by adjustTextSize and read by the tester as the StaticLayout wrapping width,
     * so the tester relies on adjustTextSize having set it first.
     */
    private int _widthLimit;
    private int _maxLines;

    public AutoResizeTextView(Context context)
    {
        this(context, null, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // A limit still at zero here is replaced by NO_LINE_LIMIT; with zero, every multi-line
        // layout would count as having more lines than allowed.
        if (_maxLines == 0)
        {
            _maxLines = NO_LINE_LIMIT;

        }

        _sizeTester = new SizeTester()
        {
            final RectF textRect = new RectF();
            // Trial sizes are set on a copy of the view's paint, so measuring never changes the
            // size the view draws with.
            final TextPaint paint = new TextPaint(getPaint());

            @SuppressLint("NewApi")
            @Override
            public int onTestSize(int suggestedSize, RectF availableSpace)
            {
                // Text is measured 20% larger than the candidate, so a candidate only passes with
                // room to spare; for a candidate of 50 the trial paint uses 60 px.
                paint.setTextSize(suggestedSize * 1.2f);

                String text = getText().toString();
                boolean singleline = getMaxLines() == 1;
                if (singleline)
                {
                    // A single line is as tall as the font spacing and as wide as the measured
                    // text, with no wrapping.
                    textRect.bottom = paint.getFontSpacing();
                    textRect.right = paint.measureText(text);
                }
                else
                {
                    final StaticLayout layout = new StaticLayout(text, paint, _widthLimit, Layout.Alignment.ALIGN_NORMAL, _spacingMult, _spacingAdd, true);

                    // More lines than the limit counts as too big, which pushes the search toward
                    // smaller sizes.
                    if (getMaxLines() != NO_LINE_LIMIT && layout.getLineCount() > getMaxLines())
                    {
                        return 1;
                    }

                    textRect.bottom = layout.getHeight();
                    int maxWidth = -1;
                    for (int i = 0; i < layout.getLineCount(); i++)
                    {
                        if (maxWidth < layout.getLineWidth(i))
                        {
                            maxWidth = (int) layout.getLineWidth(i);
                        }
                    }
                    textRect.right = maxWidth;
                }

                // Both rectangles start at the origin, so contains compares only width and height;
                // -1 means the size fits and 1 means it is too big.
                textRect.offsetTo(0, 0);
                if (availableSpace.contains(textRect))
                {
                    return -1;
                }

                return 1;
            }
        };

        // Set last so that adjustTextSize does nothing for overrides such as onTextChanged, which
        // can run from the superclass constructor before _sizeTester is assigned.
        _initiallized = true;
    }

    @Override
    public void setTextSize(float size)
    {
        // The raw value becomes the pixel upper bound of the search, not the displayed size; the
        // displayed size is whatever fits below it.
        _maxTextSize = size;
        _textCachedSizes.clear();
        adjustTextSize();
    }

    @Override
    public void setMaxLines(int maxlines)
    {
        super.setMaxLines(maxlines);
        _maxLines = maxlines;
        reAdjust();
    }

    @Override
    public int getMaxLines()
    {
        return _maxLines;
    }

    @Override
    public void setSingleLine()
    {
        super.setSingleLine();
        _maxLines = 1;
        reAdjust();
    }

    @Override
    public void setSingleLine(boolean singleLine)
    {
        super.setSingleLine(singleLine);

        if (singleLine)
        {
            _maxLines = 1;
        }
        else
        {
            _maxLines = NO_LINE_LIMIT;
        }
        reAdjust();
    }

    @Override
    public void setLines(int lines)
    {
        super.setLines(lines);
        _maxLines = lines;
        reAdjust();
    }

    @Override
    public void setTextSize(int unit, float size)
    {
        Context c = getContext();
        Resources r;

        if (c == null)
        {
            r = Resources.getSystem();
        }
        else
        {
            r = c.getResources();
        }

        // Converts the unit to pixels before storing the upper bound, falling back to the system
        // display metrics when there is no context.
        _maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        _textCachedSizes.clear();
        adjustTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult)
    {
        // Stored for the tester's StaticLayout; this does not refit the text by itself.
        super.setLineSpacing(add, mult);
        _spacingMult = mult;
        _spacingAdd = add;
    }

    public void setMinTextSize(float minTextSize)
    {
        _minTextSize = minTextSize;
        reAdjust();
    }

    public void reAdjust()
    {
        adjustTextSize();
    }

    private void adjustTextSize()
    {
        if (!_initiallized)
        {
            return;
        }

        int startSize = (int) _minTextSize;
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        _widthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before measurement the padding can leave no width at all; the size change refits it.
        if (_widthLimit < 0)
        {
            return;
        }
        // Left and top stay 0, so the available rectangle is simply the inner width by the inner
        // height.
        _availableSpaceRect.right = _widthLimit;
        _availableSpaceRect.bottom = heightLimit;
        // Applied through super in pixel units, so the override above is not re-entered; that
        // override would otherwise replace _maxTextSize and clear the cache.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                efficientTextSizeSearch(startSize, (int) _maxTextSize, _sizeTester, _availableSpaceRect));
    }

    public void setEnableSizeCache(boolean enable)
    {
        _enableSizeCache = enable;
        _textCachedSizes.clear();
        adjustTextSize();
    }

    private int efficientTextSizeSearch(int start, int end, SizeTester sizeTester, RectF availableSpace)
    {
        if (!_enableSizeCache)
        {
            return binarySearch(start, end, sizeTester, availableSpace);
        }

        // Keyed only by character count, so two different texts of the same length share one
        // fitted size until the cache is cleared.
        String text = getText().toString();
        int key = text == null ? 0 : text.length();
        int size = _textCachedSizes.get(key);
        if (size != 0)
        {
            return size;
        }

        size = binarySearch(start, end, sizeTester, availableSpace);
        _textCachedSizes.put(key, size);

        return size;
    }

    /**
     * Searches start to end - 1 for the largest size the tester accepts. Example with start 12 and
     * end 20: lo is 12 and hi is 19. Mid 15 fits, so lastBest becomes 12 and lo 16. Mid 17 is too
     * big, so hi and lastBest become 16. Mid 16 fits, so lastBest is set from lo to 16 again and
     * lo becomes 17. The loop then ends and 16 is returned.
     */
    private int binarySearch(int start, int end, SizeTester sizeTester, RectF availableSpace)
    {
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid = 0;
        while (lo <= hi)
        {
            mid = (lo + hi) >>> 1;
            int midValCmp = sizeTester.onTestSize(mid, availableSpace);
            if (midValCmp < 0)
            {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0)
            {
                hi = mid - 1;
                lastBest = hi;
            } else
            {
                return mid;
            }
        }

        return lastBest;

    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after)
    {
        super.onTextChanged(text, start, before, after);
        reAdjust();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Cached sizes depend on the box, so they are dropped on every size callback; the refit
        // runs only when the width or height actually changed.
        _textCachedSizes.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
        {
            reAdjust();
        }
    }

    @Override
    public void setSelection(int index)
    {
        super.setSelection(index);
    }

    @Override
    public TextPaint getPaint()
    {
        return super.getPaint();
    }

    /**
     * Returns a negative number when the text fits at the suggested size and a positive one when
     * it does not; zero would end the search at that size.
     */
    private interface SizeTester
    {
        public int onTestSize(int suggestedSize, RectF availableSpace);
    }

    /**
     * Assigned once in the constructor; adjustTextSize must not use it before then, which
     * _initiallized ensures.
     */
    private final SizeTester _sizeTester;
}
