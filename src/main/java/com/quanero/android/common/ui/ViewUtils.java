/*
 * View helpers for layout spacing, scroll-driven toolbar tinting and hiding empty text views. Each
 * method works only on the views passed in and keeps no state.
 */
package com.quanero.android.common.ui;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import se.quanero.android.R;

public class ViewUtils {
    /**
     * Reads the horizontal spacing dimension for the current configuration. At 0 the shadow views
     * are hidden. Above 0 they are shown and placed inside the padding, and the wrapper gets
     * padding on both sides.
     */
    public static void applySpacing(Context context, View wrapper, View shadowLeft, View shadowRight) {
        int horizontalSpacing = (int) context.getResources().getDimension(R.dimen.format_horizontal_spacing);
        // If spacing is 0 but either shadow is null, nothing is changed.
        if (horizontalSpacing == 0 && shadowLeft != null && shadowRight != null) {
            shadowLeft.setVisibility(View.GONE);
            shadowRight.setVisibility(View.GONE);
        } else if (horizontalSpacing > 0) {
            if (shadowLeft != null && shadowRight != null) {
                shadowLeft.setVisibility(View.VISIBLE);
                shadowRight.setVisibility(View.VISIBLE);
                // Shadows are inset by the spacing minus the shadow width: spacing 16 px and
                // shadow 4 px give 12 px margins, so each shadow ends at the padded content edge.
                int shadowMarginLR = (int) (horizontalSpacing - context.getResources().getDimension(R.dimen.format_horizontal_shadow));
                ((ViewGroup.MarginLayoutParams) shadowLeft.getLayoutParams()).setMargins(shadowMarginLR, 0, 0, 0);
                ((ViewGroup.MarginLayoutParams) shadowRight.getLayoutParams()).setMargins(0, 0, shadowMarginLR, 0);
            }
            // Padding is applied even when the shadows are null, as long as spacing is positive.
            wrapper.setPadding(horizontalSpacing, 0, horizontalSpacing, 0);
        }
    }

    /**
     * Blends the toolbar and title from transparent (0) toward the end colors as offset moves from
     * 0 to total, and moves the logo down by half the offset. With total 200 and offset 50, the
     * blend is 0.25 and the logo shift is 25 px. Outside that range the colors are clamped and the
     * shift is 0.
     */
    public static void applyScrollTint(Toolbar toolbar, TextView title, ImageView logo, int bgEndColor, int titleEndColor, final int total, final int offset) {
        final int bgStartColor = 0;
        final int titleStartColor = 0;

        title.setVisibility(View.VISIBLE);

        float percent;
        int newColor, newTitleColor;
        float tParallax = 0f;

        // With total 0 this gives NaN, but in that case either offset <= 0 or offset >= total
        // always holds, so the NaN is never passed to ArgbEvaluator.
        percent = offset / (float) total;
        if (offset <= 0) { // Before start
            newColor = bgStartColor;
            newTitleColor = titleStartColor;
        } else if (offset >= total) { // After end
            newColor = bgEndColor;
            newTitleColor = titleEndColor;
        } else {
            newColor = (int) new ArgbEvaluator().evaluate(percent, 0, bgEndColor);
            newTitleColor = (int) new ArgbEvaluator().evaluate(percent, 0, titleEndColor);
            tParallax = .5f * offset;

        }
        toolbar.setBackgroundColor(newColor);
        logo.setTranslationY(tParallax);
        title.setTextColor(newTitleColor);
    }

    /**
     * Null and empty text both hide the view. Otherwise the view is shown again, which undoes an
     * earlier hide.
     */
    public static void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
