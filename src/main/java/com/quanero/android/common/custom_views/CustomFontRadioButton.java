/*
 * A radio button that takes its typeface from the same custom font attribute used by the other
 * widgets here. Both constructors resolve it through CustomFontTextView after super, with regular
 * sans as the default when the attribute is absent.
 */
package com.quanero.android.common.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class CustomFontRadioButton extends AppCompatRadioButton {

    public CustomFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        Typeface font = CustomFontTextView.getTypefaceFromAttributes(context, attrs);
        setTypeface(font);
    }

}
