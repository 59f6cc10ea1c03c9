/*
 * Lays out items in a three-column grid whose span lookup picks each item's width on every layout
 * pass. It asks DeviceUtils about the device through BaseApplication.getInstance() on each call,
 * so the application instance must exist before layout runs. Phones always get full-width rows.
 */
package com.quanero.android.common.section;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

import com.quanero.android.BaseApplication;
import com.quanero.android.common.ui.DeviceUtils;

/**
 * Three-column grid that stretches every item across the full width on phones. On tablets only the first item is
 * stretched, and only when there is no leading header.
 */

public class FeatureboxLayoutManager extends GridLayoutManager {

	/**
	 * When true, position 0 is laid out like any other item on tablets. Only the (Context,
	 * boolean) constructor sets it, so the XML constructor leaves it false.
	 */
	private boolean leadingHeader;

	public FeatureboxLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		configureSpanLookup();
	}

	public FeatureboxLayoutManager(Context context, boolean leadingHeader) {
		super(context, 3);
		this.leadingHeader = leadingHeader;
		configureSpanLookup();
	}

	private void configureSpanLookup() {
		setSpanSizeLookup(new SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// On a tablet with leadingHeader false, position 0 returns 3 and positions 1, 2
				// and 3 return 1 each: one full-width row, then rows of three.
				if (DeviceUtils.isTablet(BaseApplication.getInstance()))
					if (position == 0 && !leadingHeader) {
						return 3;
					} else {
						return 1;
					}
				else {
					return 3;
				}
			}
		});
	}
}
