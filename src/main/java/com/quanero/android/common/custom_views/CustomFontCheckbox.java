/*
 * A checkbox that takes its typeface from the custom font attribute on its XML tag. Each
 * constructor calls applyFont after super; the style is looked up through CustomFontTextView,
 * which falls back to the regular sans face when no style is given.
 */
package com.quanero.android.common.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class CustomFontCheckbox extends AppCompatCheckBox {

    public CustomFontCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public CustomFontCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        Typeface font = CustomFontTextView.getTypefaceFromAttributes(context, attrs);
        setTypeface(font);
    }


}
