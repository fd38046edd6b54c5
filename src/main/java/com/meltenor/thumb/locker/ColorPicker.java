/*
 * Shows a row of seven colour swatches, each 96 by 96 pixels, in a light dialog. Tapping a swatch
 * passes its colour to the listener and closes the dialog.
 */
package com.meltenor.thumb.locker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPicker extends Dialog {

	public interface OnColorSelectedListener {
		void colorSelected(Integer color);
	}

	public ColorPicker(Context context, int initialColor,
			final OnColorSelectedListener listener) {
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
		LinearLayout swatches = new LinearLayout(context);
		// The caller's initial colour comes first at index 0, so the fixed colours sit at indexes
		// 1 to 6, with blue at index 3 and yellow at index 4.
		for (final int color : new int[] { initialColor, Color.GREEN, Color.RED,
				Color.BLUE, Color.YELLOW, Color.CYAN, Color.BLACK }) {
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.colorSelected(color);
					dismiss();
				}
			});
			swatches.addView(swatch, 96, 96);
		}
		setContentView(swatches);
	}
}
