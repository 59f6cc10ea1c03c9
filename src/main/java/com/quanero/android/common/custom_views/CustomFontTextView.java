/*
 * Maps a small integer font style, read from a custom XML attribute, to one of eight typefaces
 * bundled in the app's assets. The static helpers are shared: the other custom-font widgets call
 * getTypefaceFromAttributes or getTypefaceByStyle, and this text view applies the same lookup to
 * itself together with a fixed line-spacing multiplier. Each getter builds its Typeface from the
 * asset path on every call.
 */
package com.quanero.android.common.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import se.quanero.android.R;

@Deprecated
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        Typeface font = getTypefaceFromAttributes(context, attrs);
        // Keeps the current extra spacing but sets the multiplier to 1.2, so a 20 px line grows to
        // 24 px before the extra is added.
        setLineSpacing(getLineSpacingExtra(), 1.2f);
        setTypeface(font);
    }

    public static Typeface getTypefaceFromAttributes(Context context, AttributeSet attrs) {
        // 4 has no case in getTypefaceByStyle, so a view without the attribute reaches the default
        // branch and gets regular sans.
        int style = 4;

        if (attrs != null) {
            // Only the XML attributes, their style and the theme are consulted, because the
            // constructor's defStyleAttr is not passed on; finally recycles the array even when
            // the read fails.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.QuaneroFont, 0, 0);
            try {
                style = typedArray.getInt(0, 4);
            } finally {
                typedArray.recycle();
            }
        }

        return getTypefaceByStyle(context, style);
    }

    public static Typeface getTypefaceByStyle(Context context, int style) {
        // 0 to 3 select the oduda faces and 5 to 7 the sans variants; any other value, such as 4,
        // -1 or 9, falls through to regular sans.
        switch (style) {
            case 0:
                return getOdudaTypeface(context);
            case 1:
                return getOdudaBoldTypeface(context);
            case 2:
                return getOdudaSemiBoldTypeface(context);
            case 3:
                return getOdudaLightTypeface(context);
            case 5:
                return getMtgSansBoldTypeface(context);
            case 6:
                return getMtgSansBlackTypeface(context);
            case 7:
                return getMtgSansLightTypeface(context);
            default:
                return getMtgSansRegularTypeface(context);
        }
    }

    public static Typeface getOdudaTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/oduda.ttf");
    }

    public static Typeface getOdudaBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/oduda-bold.ttf");
    }

    public static Typeface getOdudaSemiBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/oduda-semi-bold.ttf");
    }

    public static Typeface getOdudaLightTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/oduda-light.ttf");
    }

    public static Typeface getMtgSansRegularTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/MTGSans-Regular.ttf");
    }

    public static Typeface getMtgSansBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/MTGSans-Bold.ttf");
    }

    public static Typeface getMtgSansBlackTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/MTGSans-Black.ttf");
    }

    public static Typeface getMtgSansLightTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/MTGSans-Light.ttf");
    }

    /**
     * Loads the bold oduda face from the given context and applies it to this view, leaving the
     * line spacing unchanged.
     */
    public void setOdudaBoldTypeface(Context context) {
        Typeface font = getOdudaBoldTypeface(context);
        setTypeface(font);
    }
}
