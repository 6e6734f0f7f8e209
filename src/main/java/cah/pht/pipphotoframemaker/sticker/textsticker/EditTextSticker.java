/*
 * Builds a movable text sticker: a FrameLayout inflated from R.layout.text_art that holds an
 * AutoResizeTextView and a set of control buttons, and positions itself inside a parent
 * FrameLayout through its layout margins. Touching the text drags the sticker, the scale button
 * resizes it evenly about its centre, and the rotate button turns it about its centre. Each of
 * these touch handlers records a base point in the shared mBaseX and mBaseY fields on ACTION_DOWN,
 * then works from it on ACTION_MOVE. The font, colour and edit buttons only pass the sticker to
 * the OnButtonClickListner, and text styling goes through settextEffects.
 */
package cah.pht.pipphotoframemaker.sticker.textsticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cah.pht.pipphotoframemaker.R;

public class EditTextSticker extends FrameLayout
{
    public AutoResizeTextView textViewArt;
    public LayoutInflater mInflater;
    public int getteg;
    OnButtonClickListner onButtonClickListner;
    private FrameLayout mRelativeLayoutGroup;
    private Button mButtonRemove;
    private Button mButtonScale;
    private Button btnChangeFont;
    private Button btnEdit;
    /**
     * Base point of the current gesture, which the three touch handlers share with different
     * meanings: the finger's offset from the margins when dragging, the raw down point when
     * scaling, and the vector from the centre when rotating. Each handler rewrites it on
     * ACTION_DOWN.
     */
    private int mBaseY;
    private int mBaseX;
    private int mBaseHeight;
    private int mBaseWidth;
    /**
     * Sticker centre in parent coordinates, recorded on the rotate ACTION_DOWN and used as the
     * pivot while moving.
     */
    private int pivx;
    private int pivy;
    private Button mButtonRotate;
    /**
     * Rotation the sticker had when the rotate gesture began; move events add the swept angle to
     * this value rather than to the current rotation.
     */
    private float startDegree;
    /**
     * Margins at the scale ACTION_DOWN; each move shifts from these by half the size change, so
     * successive steps do not build on each other.
     */
    private float mMarginTop;
    private float mMarginLeft;
    private FrameLayout mRelativeLayoutBackground;
    private Context mActivity;
    private int textColor = Color.BLACK;
    private int textShadowColor = Color.TRANSPARENT;
    private int textStrokeColor = Color.TRANSPARENT;
    private int textShadowXoffset = 5;
    private int textShadowYoffset= 5;
    private int color1 = Color.TRANSPARENT;
    private int color2 = Color.TRANSPARENT;
    private int color3 = Color.TRANSPARENT;
    private float textStrokeWidth = 1;
    /**
     * While true, the drag, scale and rotate handlers consume touches without acting, and the
     * remove button does nothing.
     */
    private boolean isFree = false;
    private int textStrokeColorinner = Color.TRANSPARENT;
    private boolean innerstroke;
    private Button mButtonRound;
    private Button btnChangeFontColor;
    private OnCloseListener mOnCloseListener;
    private DoubleTapListener mDoubleTaplistener;
    private int textInnerShadowColor = Color.TRANSPARENT;

    @SuppressLint("ClickableViewAccessibility")
    public EditTextSticker(final Context context, OnButtonClickListner onButtonClickListner)
    {
        super(context);

        mActivity = context;
        mRelativeLayoutGroup = this;
        mBaseX = 0;
        mBaseY = 0;
        pivx = 0;
        pivy = 0;
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.text_art, this, true);
        // Initial box of 490 by 300 pixels; the text fits itself inside it.
        mRelativeLayoutGroup.setLayoutParams(new LayoutParams(490, 300));
        textViewArt = findViewById(R.id.textviewart);
        textViewArt.setText("Double Tap To Enter Text");
        textViewArt.setTextColor(textColor);
        textViewArt.setGravity(Gravity.CENTER);
        textViewArt.setEnableSizeCache(true);
        // 1200 is only the pixel upper bound of the auto-fit search, so the text grows to the
        // largest size the box allows.
        textViewArt.setTextSize(1200.0f);
        mButtonRemove = findViewById(R.id.close);
        mButtonRotate = findViewById(R.id.rotate);
        mButtonScale = findViewById(R.id.zoom);
        mButtonRound = findViewById(R.id.outring);
        btnChangeFont = findViewById(R.id.btnChangeFont);
        btnEdit = findViewById(R.id.btnEdit);
        btnChangeFontColor = findViewById(R.id.btnChangeFontColor);

        textViewArt.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returning false leaves editor actions to the default handling.
                return false;
            }
        });

        textViewArt.setOnTouchListener(new OnTouchListener()
        {
            final GestureDetector gestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onDoubleTap(MotionEvent e)
                {
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (isFree)
                {
                    return isFree;
                }

                LayoutParams layoutParams = (LayoutParams) mRelativeLayoutGroup.getLayoutParams();

                // While the text has focus, the touch is left to the text view for editing and the
                // sticker is not dragged.
                if (textViewArt.isFocused())
                {
                    return false;
                }

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Touch down selects the sticker: it tells the listener and shows all
                        // seven control buttons.
                        mRelativeLayoutGroup.performClick();
                        onButtonClickListner.onTouch();
                        mButtonRemove.setVisibility(VISIBLE);
                        mButtonRotate.setVisibility(VISIBLE);
                        mButtonScale.setVisibility(VISIBLE);
                        mButtonRound.setVisibility(VISIBLE);
                        btnChangeFont.setVisibility(VISIBLE);
                        btnEdit.setVisibility(VISIBLE);
                        btnChangeFontColor.setVisibility(VISIBLE);
                        // Stores the finger's offset from the current margins, so a move sets each
                        // margin to the raw position minus this offset and the sticker stays under
                        // the finger instead of jumping.
                        mBaseX = (int) (event.getRawX() - layoutParams.leftMargin);
                        mBaseY = (int) (event.getRawY() - layoutParams.topMargin);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        // The parent is cast to FrameLayout, so the sticker must sit directly
                        // inside one.
                        mRelativeLayoutBackground = (FrameLayout) getParent();
                        // A new left margin is accepted only while at least a third of the sticker
                        // stays inside the parent. Example: a width of 490 and a parent width of
                        // 1080 give 2 * 490 / 3 = 326 and 490 / 3 = 163, so the margin must lie
                        // strictly between -326 and 917. Outside that range the old margin is
                        // kept, and the vertical check works the same way on its own axis.
                        if (x - mBaseX > -(2 * mRelativeLayoutGroup.getWidth() / 3) && x - mBaseX < ((mRelativeLayoutBackground.getWidth() - (mRelativeLayoutGroup.getWidth() / 3)))) {
                            layoutParams.leftMargin = x - mBaseX;
                        }

                        if (y - mBaseY > -(2 * mRelativeLayoutGroup.getHeight() / 3) && y - mBaseY < mRelativeLayoutBackground.getHeight() - (mRelativeLayoutGroup.getHeight() / 3)) {
                            layoutParams.topMargin = y - mBaseY;
                        }

                        // Large negative right and bottom margins keep those margins from cutting
                        // into the space the parent FrameLayout gives the sticker near its right
                        // and bottom edges.
                        layoutParams.rightMargin = -1000;
                        layoutParams.bottomMargin = -1000;

                        mRelativeLayoutGroup.setLayoutParams(layoutParams);
                        break;
                }
                mRelativeLayoutGroup.invalidate();
                // The return value decides whether the text view's own touch handling still sees
                // the event; the detector's double-tap callback returns false.
                return gestureDetector.onTouchEvent(event);
            }
        });

        mButtonScale.setOnTouchListener(new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (isFree)
                {
                    return isFree;
                }

                LayoutParams layoutParams = (LayoutParams) mRelativeLayoutGroup.getLayoutParams();
                mRelativeLayoutBackground = (FrameLayout) getParent();
                int[] location = new int[2];
                mRelativeLayoutBackground.getLocationOnScreen(location);
                event.getRawX();
                int locationX = location[0];
                event.getRawY();
                int locationY = location[1];

                int x = 0;
                int y = 0;
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        // Scaling measures finger travel from this raw down point, against the
                        // width, height and margins captured at the same moment.
                        mBaseX = x;
                        mBaseY = y;
                        mBaseWidth = mRelativeLayoutGroup.getWidth();
                        mBaseHeight = mRelativeLayoutGroup.getHeight();
                        int[] location1 = new int[2];
                        mRelativeLayoutGroup.getLocationOnScreen(location1);
                        mMarginLeft = layoutParams.leftMargin;
                        mMarginTop = layoutParams.topMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        // Direction of the drag from the down point, folded into the range 0 to
                        // 360 degrees.
                        float newRotation = (float) Math.toDegrees(Math.atan2(y - mBaseY, x - mBaseX));
                        if (newRotation < 0) {
                            newRotation += 360;
                        }
                        int xdif = x - mBaseX;
                        int ydif = y - mBaseY;
                        int ydifSquared = ydif * ydif;

                        // Half of the size change on each axis; the view grows equally on both sides
                        int halfWidthToAdd = (int) (Math.sqrt((xdif * xdif) + ydifSquared) * Math.cos(Math.toRadians(newRotation - mRelativeLayoutGroup.getRotation())));
                        int halfHeightToAdd = (int) (Math.sqrt((xdif * xdif) + ydifSquared) * Math.sin(Math.toRadians(newRotation - mRelativeLayoutGroup.getRotation())));

                        // Example with no rotation: a drag 30 px straight right has angle 0, so
                        // the width half-change is 30 and the height half-change is 0. Width 490
                        // becomes 550 and the left margin moves 30 left, which keeps the centre in
                        // place. Subtracting the sticker's rotation first measures the drag along
                        // its own turned axes.
                        int newWidth = halfWidthToAdd * 2 + mBaseWidth;
                        int newHeight = halfHeightToAdd * 2 + mBaseHeight;

                        // Each axis changes only while its new size stays above 150 px, so
                        // shrinking stops separately on each axis.
                        if(newWidth>150) {
                            layoutParams.width = newWidth;
                            layoutParams.leftMargin = (int) (mMarginLeft - halfWidthToAdd);
                        }

                        if(newHeight>150) {
                            layoutParams.height = newHeight;
                            layoutParams.topMargin = (int) (mMarginTop - halfHeightToAdd);
                        }

                        mRelativeLayoutGroup.setLayoutParams(layoutParams);

                        mRelativeLayoutGroup.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting the finger fires a long click on the sticker, so a long-click
                        // listener set on it learns when a resize ends.
                        mRelativeLayoutGroup.performLongClick();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        break;
                    default:
                        break;


                }
                mRelativeLayoutGroup.invalidate();
                // Every event refits the text to the box as it currently stands.
                textViewArt.reAdjust();
                textViewArt.invalidate();
                invalidate();
                return true;
            }
        });

        mButtonRotate.setOnTouchListener(new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (isFree)
                {
                    return isFree;
                }

                LayoutParams layoutParams = (LayoutParams) mRelativeLayoutGroup.getLayoutParams();
                mRelativeLayoutBackground = (FrameLayout) getParent();
                int[] location = new int[2];
                mRelativeLayoutBackground.getLocationOnScreen(location);
                int x = 0;
                int y = 0;
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Positions are taken relative to the parent's top-left on screen, the
                        // same space as the margins, so they can be compared with the centre.
                        x = (int) event.getRawX() - location[0];
                        y = (int) event.getRawY() - location[1];
                        startDegree = mRelativeLayoutGroup.getRotation();
                        // getWidth and getHeight belong to this sticker, which is also
                        // mRelativeLayoutGroup, so the pivot is the sticker's own centre.
                        pivx = layoutParams.leftMargin + getWidth() / 2;
                        pivy = layoutParams.topMargin + getHeight() / 2;
                        mBaseX = x - pivx;
                        // The y axis is flipped so that atan2 measures angles counterclockwise,
                        // with y pointing up.
                        mBaseY = pivy - y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = (int) event.getRawX() - location[0];
                        y = (int) event.getRawY() - location[1];
                        y = pivy - y;
                        x = x - pivx;
                        double a = Math.toDegrees(Math.atan2(mBaseY, mBaseX));
                        double b = Math.toDegrees(Math.atan2(y, x));

                        // Start angle minus current angle is the clockwise sweep, which matches
                        // setRotation, where positive turns clockwise. Example: pressing 100 px
                        // right of centre gives 0 degrees, and moving to 100 px below centre gives
                        // -90, so angle is 90 and the sticker turns a quarter clockwise from
                        // startDegree.
                        int angle = (int) (a - b);
                        mRelativeLayoutGroup.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        // The modulo keeps the rotation between -360 and 360; the int cast above
                        // drops fractions of a degree.
                        mRelativeLayoutGroup.setRotation((startDegree + angle) % 360);

                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }

                mRelativeLayoutGroup.invalidate();
                textViewArt.invalidate();
                textViewArt.reAdjust();

                return true;
            }
        });


        btnChangeFontColor.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onButtonClickListner.onClickChangeFontColorSticker(EditTextSticker.this);
            }
        });

        mButtonRemove.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if (isFree)
                {
                    return;
                }

                // The close listener runs before the sticker leaves its parent, and the parent
                // also receives a click before the removal.
                if (mOnCloseListener != null)
                {
                    mOnCloseListener.close();
                }

                mRelativeLayoutBackground = (FrameLayout) getParent();
                mRelativeLayoutBackground.performClick();
                mRelativeLayoutBackground.removeView(mRelativeLayoutGroup);
            }
        });

        btnChangeFont.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onButtonClickListner.onClickFontChangeSticker(EditTextSticker.this);
            }
        });

        btnEdit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onButtonClickListner.onClickEditText(EditTextSticker.this);
            }
        });

    }

    public void setTypeface(Typeface font)
    {
        // A new typeface changes glyph widths, so the text is refitted after it is set.
        textViewArt.setTypeface(font);
        mRelativeLayoutGroup.invalidate();
        textViewArt.invalidate();
        textViewArt.reAdjust();
    }


    public void setTextColor(int color)
    {
        textViewArt.setTextColor(color);
    }

    public void setstring(String text)
    {
        textViewArt.setText(text);
    }

    public void disableAll()
    {
        // Hides every control and makes the text unfocusable, unclickable and cursorless. The next
        // touch down on the text shows the controls again, and because the text can no longer take
        // focus, the focus check never blocks dragging.
        mButtonRemove.setVisibility(INVISIBLE);
        mButtonRotate.setVisibility(INVISIBLE);
        mButtonScale.setVisibility(INVISIBLE);
        mButtonRound.setVisibility(INVISIBLE);
        btnChangeFont.setVisibility(INVISIBLE);
        btnEdit.setVisibility(INVISIBLE);
        btnChangeFontColor.setVisibility(INVISIBLE);

        textViewArt.setFocusable(false);
        textViewArt.setFocusableInTouchMode(false);
        textViewArt.setClickable(false);
        textViewArt.setSelected(false);
        textViewArt.setCursorVisible(false);

    }

    public void setColorText(int color)
    {
        // Choosing a plain colour clears the three gradient colours before the effects are
        // reapplied; the colour is then set after settextEffects, so it is the last text colour
        // call.
        color1 = Color.TRANSPARENT;
        color2 = Color.TRANSPARENT;
        color3 = Color.TRANSPARENT;
        textColor = color;
        settextEffects();
        textViewArt.setTextColor(textColor);
    }

    public void settextEffects()
    {
        // Reapplies every stored effect from the fields at once: the gradient from color1 to
        // color3, an outer shadow at the stored offsets only when a shadow colour is set
        // (otherwise shadows are cleared), and the outer stroke.
        textViewArt.setGradient(color1, color2, color3);
        if (textShadowColor != Color.TRANSPARENT) {
            textViewArt.addOuterShadow(10, textShadowXoffset, textShadowYoffset, textShadowColor);
        } else {
            textViewArt.clearOuterShadows();
        }

        textViewArt.setOuterStroke(textStrokeWidth, textStrokeColor);
        mRelativeLayoutGroup.invalidate();
        textViewArt.invalidate();
        // Effects can change the drawn text's size, so it is refitted to the box.
        textViewArt.reAdjust();
        this.invalidate();
    }

    /**
     * Callback run by the remove button before the sticker is taken out of its parent.
     */
    public interface OnCloseListener
    {
        void close();
    }

    public interface DoubleTapListener
    {
        void onDoubleTap();
    }

    /**
     * Receives the sticker from the font, font colour and edit buttons, while onTouch fires on
     * each touch down that starts a drag. It must be set, because the handlers call it without a
     * null check.
     */
    public interface OnButtonClickListner
    {
        void onClickFontChangeSticker(EditTextSticker editTextSticker);

        void onClickChangeFontColorSticker(EditTextSticker editTextSticker);

        void onClickEditText(EditTextSticker editTextSticker);

        void onTouch();
    }

}
