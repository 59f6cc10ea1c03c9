/*
 * A text field that shows one typeface while it holds text and another while it is empty and the
 * hint is visible. Both typefaces are resolved once at construction from the view's XML attributes
 * and then swapped as the content changes: updateTypeface chooses by the current text, and
 * onTextChanged switches on every edit.
 */
package com.quanero.android.common.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import se.quanero.android.R;

public class CustomFontEditText extends AppCompatEditText {

    /**
     * Resolved from the first entry of the font attribute set, with a default of regular sans.
     */
    Typeface textTypeface;
    Typeface hintTypeface;

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypefaces(context, attrs);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypefaces(context, attrs);
    }

    private void initTypefaces(Context context, AttributeSet attrs) {
        textTypeface = CustomFontTextView.getTypefaceFromAttributes(context, attrs);
        hintTypeface = loadAttributeTypeface(attrs);
        updateTypeface();
    }

    public void updateTypeface() {
        setTypeface(getText().length() > 0 ? textTypeface : hintTypeface);
    }

    private Typeface loadAttributeTypeface(AttributeSet attrs) {
        // -1 matches no case in getTypefaceByStyle, so a missing attribute, or null attrs, gives
        // the regular sans face.
        int style = -1;
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.QuaneroFont, 0, 0);
            try {
                // Reads the second entry of the font attribute set, while the text typeface comes
                // from the first; recycling in finally returns the array even if the read throws.
                style = typedArray.getInt(1, -1);
            } finally {
                typedArray.recycle();
            }
        }
        return CustomFontTextView.getTypefaceByStyle(getContext(), style);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Runs on every edit, so the typeface follows the content without callers having to invoke
        // updateTypeface.
        if (text.length() > 0) {
            setTypeface(textTypeface);
        } else {
            setTypeface(hintTypeface);
        }
    }
}
