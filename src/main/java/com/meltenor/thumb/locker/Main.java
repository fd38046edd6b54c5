/*
 * A settings screen for a lock screen. It edits a counter from 1 to 9, time and date colors, an
 * on/off flag for the lock screen and a background image, and keeps all of them in the private
 * SharedPreferences file named by Constant.SETTING_PREFERENCE. onCreate wires up the views and
 * listeners, then initialValue copies the stored values into them. Choosing an image takes two
 * activity results: the gallery pick returns a Uri, performCrop opens a crop screen, and the
 * cropped bitmap is stored as Base64 PNG text. The stored flag decides whether LockScreenService
 * is started or stopped, and onResume starts it again whenever the flag is set.
 */
package com.meltenor.thumb.locker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.meltenor.thumb.locker.constant.Constant;
import com.meltenor.thumb.locker.service.LockScreenService;

import java.io.ByteArrayOutputStream;

public class Main extends AppCompatActivity implements View.OnClickListener {

	private RelativeLayout lockLayout, imgLayout;

	private SharedPreferences prefs;

	private ImageView imgView;

	private Uri picUri;

	private CheckBox lockCheckBox;

	/**
	 * Request code for the gallery pick; onActivityResult branches on it.
	 */
	final int LIBRARY_PIC_REQUEST = 1;

	/**
	 * Request code for the crop screen launched by performCrop.
	 */
	final int PIC_CROP = 2;

	private TextView timeColorTxt, dateColorTxt;

	private Button timeColorBtn, dateColorBtn;
	
	private Button backBtn;

		private AdView mAdView;	
	//InterstialAd
	private InterstitialAd mInterstitialAd;
			
			
	/**
	 * In-memory copy of the value saved under SETTING_ANIMATION_COUNTER; the add and sub listeners
	 * keep it between 1 and 9.
	 */
	public int counter = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mainx);

		mAdView = (AdView) findViewById(R.id.madView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		prefs = getSharedPreferences(Constant.SETTING_PREFERENCE, MODE_PRIVATE);

		add = (Button) findViewById(R.id.addd);
		sub = (Button) findViewById(R.id.subbb);
		lockCountTxt = (TextView) findViewById(R.id.lockImg);

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Upper bound: from 8 a tap gives 9 and saves it, while at 9 the tap only shows
				// the toast and the value stays 9.
				if (counter < 9) {
					counter = counter + 1;
					lockCountTxt.setText(counter + "");

					// commit writes synchronously, so the stored value matches the label before
					// the next tap is handled.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(Constant.SETTING_ANIMATION_COUNTER,
							counter);
					editor.commit();

				} else {
					Toast.makeText(getApplicationContext(),
							"Limit is going to exceed.", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

		sub.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				// Lower bound: from 2 a tap gives 1 and saves it, while at 1 only the toast
				// appears.
				if (counter > 1) {

					counter = counter - 1;
					lockCountTxt.setText(counter + "");

					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(Constant.SETTING_ANIMATION_COUNTER,
							counter);
					editor.commit();

				} else {

					Toast.makeText(getApplicationContext(),
							"Limit is going to low.", Toast.LENGTH_LONG).show();

				}
			}

		});

		lockLayout = (RelativeLayout) findViewById(R.id.lockLayout);
		imgLayout = (RelativeLayout) findViewById(R.id.imgLayout);

		timeColorTxt = (TextView) findViewById(R.id.tv_timeColor);
		dateColorTxt = (TextView) findViewById(R.id.tv_DateColor);

		timeColorBtn = (Button) findViewById(R.id.timeColorBtn);
		dateColorBtn = (Button) findViewById(R.id.dateColorBtn);
		backBtn = (Button) findViewById(R.id.backBtn);

		lockCheckBox = (CheckBox) findViewById(R.id.lockCheckBoxz);

		imgView = (ImageView) findViewById(R.id.imgView);

		lockLayout.setOnClickListener(this);
		imgLayout.setOnClickListener(this);
		timeColorTxt.setOnClickListener(this);
		dateColorTxt.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		initialValue();
	}

	/**
	 * Missing keys fall back to defaults: count 1, green time color, red date color, lock screen
	 * off and no image.
	 */
	private void initialValue() {

		lockCountTxt.setText(prefs.getInt(Constant.SETTING_ANIMATION_COUNTER,
				1)
				+ "");
		timeColorBtn.setBackgroundColor(prefs.getInt(
				Constant.SETTING_TIME_COLOR_KEY, Color.GREEN));
		dateColorBtn.setBackgroundColor(prefs.getInt(
				Constant.SETTING_DATE_COLOR_KEY, Color.RED));
		lockCheckBox.setChecked(prefs.getBoolean(
				Constant.SETTING_LOCKSCREEN_STATUS, false));

		String encoded = prefs.getString(Constant.SETTING_IMAGE, null);
		// counter must be reloaded here, or the buttons would step from 1 instead of the saved
		// value.
		counter = prefs.getInt(Constant.SETTING_ANIMATION_COUNTER, 1);
		// A null string means no image has been stored, so imgView keeps whatever its layout gives
		// it.
		if (encoded != null) {
			imgView.setBackgroundDrawable(null);
			// This reverses the encoding done in onActivityResult: Base64 text becomes PNG bytes,
			// and then a Bitmap.
			byte[] imageAsBytes = Base64.decode(encoded, Base64.DEFAULT);
			imgView.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes,
					0, imageAsBytes.length));
		}
	}

	@Override
	public void onClick(View v) {
		// Handles only the views registered with this in onCreate; add and sub have their own
		// listeners.
		switch (v.getId()) {

		case R.id.backBtn:
			
			// Each press builds and loads a new interstitial, and the listener shows it only after
			// loading finishes.
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.interistitial_zim));
			// Create ad request.
			AdRequest intAdRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(intAdRequest);
			mInterstitialAd.setAdListener(new AdListener() {
				public void onAdLoaded() {
					showInterstitial();
				}
			});

			// finish is scheduled 1000 ms after the press whether or not the ad has loaded.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 1000);
			
			break;
		case R.id.lockLayout:
			turnOnOffLockScreen();
			break;

		case R.id.imgLayout:

			// The result comes back to onActivityResult with LIBRARY_PIC_REQUEST and the picked
			// image's Uri.
			Intent libraryIntent = new Intent(Intent.ACTION_PICK);
			libraryIntent.setType("image/*");
			startActivityForResult(libraryIntent, LIBRARY_PIC_REQUEST);

			break;

		case R.id.tv_timeColor:

			// Both color pickers start from the same initial value. The chosen color is shown on
			// the swatch button and saved under the time key.
			ColorPicker cpd = new ColorPicker(Main.this, -12285748,
					new ColorPicker.OnColorSelectedListener() {

						@Override
						public void colorSelected(Integer color) {
							timeColorBtn.setBackgroundColor(color);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt(Constant.SETTING_TIME_COLOR_KEY,
									color);
							editor.commit();
						}
					});
			cpd.setTitle("Pick Time color");
			cpd.show();
			break;

		case R.id.tv_DateColor:

			ColorPicker cpd1 = new ColorPicker(Main.this, -12285748,
					new ColorPicker.OnColorSelectedListener() {

						@Override
						public void colorSelected(Integer color) {
							// Same flow as the time picker, but the result goes to the date swatch
							// and the date key.
							dateColorBtn.setBackgroundColor(color);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt(Constant.SETTING_DATE_COLOR_KEY,
									color);
							editor.commit();
						}
					});

			cpd1.setTitle("Pick Date color");
			cpd1.show();
			break;

		}

	}

	/**
	 * The toggle reads the stored flag rather than the checkbox state, then updates checkbox,
	 * service and flag together so the three stay in step.
	 */
	public void turnOnOffLockScreen() {
		if (!prefs.getBoolean(Constant.SETTING_LOCKSCREEN_STATUS, false)) {
			lockCheckBox.setChecked(true);
			startService(new Intent(Main.this, LockScreenService.class));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(Constant.SETTING_LOCKSCREEN_STATUS, true);
			editor.commit();

		} else {
			lockCheckBox.setChecked(false);
			stopService(new Intent(Main.this, LockScreenService.class));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(Constant.SETTING_LOCKSCREEN_STATUS, false);
			editor.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("MakeMachine", "resultCode: " + resultCode);
		// Cancelled picks or crops leave the stored image untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == PIC_CROP) {

				// The bitmap arrives in the "data" extra because performCrop asked for
				// return-data.
				Bitmap thePic = data.getExtras().getParcelable("data");

				// The background is cleared before the bitmap is set, the same steps initialValue
				// takes for a stored image.
				imgView.setBackgroundDrawable(null);
				imgView.setImageBitmap(thePic);

				// save to sharepreference
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

				// PNG is lossless, so the quality argument of 100 does not change the output.
				thePic.compress(Bitmap.CompressFormat.PNG, 100,
						byteArrayOutputStream);
				byte[] byteArray = byteArrayOutputStream.toByteArray();
				// Stored as text because SharedPreferences cannot hold raw bytes; initialValue
				// decodes it on the next launch.
				String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(Constant.SETTING_IMAGE, encoded);
				editor.commit();
			} else if (requestCode == LIBRARY_PIC_REQUEST) {

				// The Uri is kept in a field because performCrop reads picUri rather than taking a
				// parameter.
				picUri = data.getData();

				performCrop();
			}
		}
	}

	private void performCrop() {
		// Asks for a 200 by 200 pixel crop, with the bitmap returned inside the result intent; the
		// answer comes back with PIC_CROP.
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(picUri, "image/*");
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("aspectX", 0);
		cropIntent.putExtra("aspectY", 0);
		cropIntent.putExtra("outputX", 200);
		cropIntent.putExtra("outputY", 200);
		cropIntent.putExtra("return-data", true);
		startActivityForResult(cropIntent, PIC_CROP);
	}

	@Override	
	public void onBackPressed() {
		super.onBackPressed();

	}
	
	@Override
	public void onResume() {

		// The banner is resumed here and paused in onPause, so its lifecycle follows the
		// activity's.
		mAdView.resume();
		// This read defaults to false, like initialValue and turnOnOffLockScreen, so with no
		// stored status the service stays off.
		if (prefs.getBoolean(Constant.SETTING_LOCKSCREEN_STATUS, false)) {
			// While the flag is set, each return to this screen calls startService again.
			startService(new Intent(Main.this, LockScreenService.class));

		}

		super.onResume();
	}

	TextView lockCountTxt;

	Button add, sub;

	Thread th;

	@Override
	public void onPause() {

		mAdView.pause();

		super.onPause();
	}

	int testing = 0;

	/**
	 * Called from onAdLoaded; the isLoaded check keeps show from running on an ad that has not
	 * finished loading.
	 */
	private void showInterstitial() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

}
