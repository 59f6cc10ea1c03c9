/*
 * Binds the upsell fragment's promo image, related-format container and category name to its
 * fields. Clicks on the image, the name and the see-all button are routed to onGotoThemepageClick.
 * The three clicked views are kept in fields so unbind can detach their listeners and drop every
 * reference to the fragment's views.
 */
package com.quanero.android.formatpage;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import se.quanero.android.R;

public class ThemeUpsellFragment_ViewBinding implements Unbinder {
  private ThemeUpsellFragment target;

  private View promoImageView;

  private View categoryNameView;

  private View seeAllButton;

  public ThemeUpsellFragment_ViewBinding(final ThemeUpsellFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.theme_upsell_image, "field 'mPromoImage' and method 'onGotoThemepageClick'");
    target.mPromoImage = Utils.castView(view, R.id.theme_upsell_image, "field 'mPromoImage'", ImageView.class);
    promoImageView = view;
    // ButterKnife's debouncing listener collapses rapid repeat clicks into one call, so a double
    // tap does not open the theme page twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGotoThemepageClick();
      }
    });
    target.mRelatedFormatsContainer = Utils.findRequiredViewAsType(source, R.id.theme_upsell_related_container, "field 'mRelatedFormatsContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.theme_upsell_category_name, "field 'mCategoryName' and method 'onGotoThemepageClick'");
    target.mCategoryName = Utils.castView(view, R.id.theme_upsell_category_name, "field 'mCategoryName'", TextView.class);
    categoryNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGotoThemepageClick();
      }
    });
    // The see-all button has no field of its own and is looked up only to attach the click
    // listener. It is still required, so a layout without it throws.
    view = Utils.findRequiredView(source, R.id.theme_upsell_see_all_btn, "method 'onGotoThemepageClick'");
    seeAllButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGotoThemepageClick();
      }
    });
  }

  @Override
  public void unbind() {
    ThemeUpsellFragment target = this.target;
    // Calling unbind twice throws, because the first call sets target to null before clearing the
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPromoImage = null;
    target.mRelatedFormatsContainer = null;
    target.mCategoryName = null;

    promoImageView.setOnClickListener(null);
    promoImageView = null;
    categoryNameView.setOnClickListener(null);
    categoryNameView = null;
    seeAllButton.setOnClickListener(null);
    seeAllButton = null;
  }
}
