/*
 * Builds the lock screen from stored settings: the time and date text colours, an optional
 * background image and a scan count. Tapping the thumb button fades it from full to 0.2 alpha once
 * per scan, 500 ms each. The activity finishes when the last fade ends.
 */
package com.meltenor.thumb.locker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltenor.thumb.locker.constant.Constant;

public class LockScreen extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen);

		SharedPreferences prefs = getSharedPreferences(Constant.SETTING_PREFERENCE, MODE_PRIVATE);
		((TextView) findViewById(R.id.lockTime)).setTextColor(prefs.getInt(
				Constant.SETTING_TIME_COLOR_KEY, Color.GREEN));
		((TextView) findViewById(R.id.lockDate)).setTextColor(prefs.getInt(
				Constant.SETTING_DATE_COLOR_KEY, Color.RED));
		// The image is kept as a Base64 string. With no stored string, the layout's own background
		// stays.
		String encoded = prefs.getString(Constant.SETTING_IMAGE, null);
		if (encoded != null) {
			byte[] imageAsBytes = Base64.decode(encoded, Base64.DEFAULT);
			((ImageView) findViewById(R.id.lockBackground)).setImageBitmap(BitmapFactory
					.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
		}
		final int counter = prefs.getInt(Constant.SETTING_ANIMATION_COUNTER, 1);

		findViewById(R.id.thumbBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ObjectAnimator scan = ObjectAnimator.ofFloat(v, "alpha", 1f, 0.2f);
				scan.setDuration(500);
				// The repeat count is runs minus one, so the default of 1 gives a single 500 ms
				// fade and a count of 3 gives three fades ending at 1500 ms.
				scan.setRepeatCount(counter - 1);
				scan.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						finish();
					}
				});
				scan.start();
			}
		});
	}
}
