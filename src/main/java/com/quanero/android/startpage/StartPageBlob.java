/*
 * A frame layout used as a labelled tile. It finds its text child once inflation completes and
 * exposes setText to change the label.
 */
package com.quanero.android.startpage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import se.quanero.android.R;

public class StartPageBlob extends FrameLayout {

    private TextView titleView;

    public StartPageBlob(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StartPageBlob(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation finishes; calling setText before this point would
        // hit a null titleView.
        titleView = findViewById(R.id.startpage_blob_text);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

}
