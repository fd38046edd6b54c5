/*
 * Robolectric tests drive the settings activity, the lock screen and the service through clicks,
 * activity results, broadcasts and a stepped main-looper clock. Settings written through one
 * start() are read back through the same preference file, either by a later start() or by
 * LockScreen. This is how the tests check that settings are restored. Helpers open the colour
 * dialogs, feed a picked and cropped image back as activity results, and read a view's colour or
 * top-left pixel.
 */
package com.meltenor.thumb.locker;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.*;

import com.meltenor.thumb.locker.constant.Constant;
import com.meltenor.thumb.locker.service.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final ShadowApplication shadowApp = shadowOf(app);

	/**
	 * Mode 0 is MODE_PRIVATE on the same file that LockScreen opens, so the test sees exactly what
	 * the app stored.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences(Constant.SETTING_PREFERENCE, 0);

	/**
	 * Checks that the package's launcher intent resolves to Main, then runs it through setup() to
	 * a resumed, visible state.
	 */
	private Main start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(Main.class, launch).setup().get();
	}

	private static int color(Activity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	/**
	 * Each helper bitmap is one solid colour, so the top-left pixel stands for the whole image.
	 */
	private static int pixel(Activity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	private static boolean locked(Main main) {
		return ((CheckBox) main.findViewById(R.id.lockCheckBoxz)).isChecked();
	}

	/**
	 * Opens the time dialog and then the date dialog, tapping swatch 3 and then swatch 4. With the
	 * initial colour at index 0, these are blue and yellow, so time becomes blue and date becomes
	 * yellow.
	 */
	private static void pickColours(Main main) {
		String[] titles = { "Pick Time color", "Pick Date color" };
		int[] labels = { R.id.tv_timeColor, R.id.tv_DateColor };
		for (int i = 0; i < 2; i++) {
			main.findViewById(labels[i]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(titles[i], shadowOf(dialog).getTitle());
			((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3 + i).performClick();
			assertFalse(dialog.isShowing());
		}
	}

	/**
	 * Runs the two-step image flow. The content URI from the pick result must be handed to the
	 * next started activity, whose result carries an 8 by 8 bitmap of one colour in the data
	 * extra.
	 */
	private static void pickImage(Main main, int cropResult, int color) {
		ShadowActivity shadow = shadowOf(main);
		main.findViewById(R.id.imgLayout).performClick();
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri picked = Uri.parse("content://media/1");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivity();
		assertEquals(picked, crop.getData());
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		shadow.receiveResult(crop, cropResult, new Intent().putExtra("data", bitmap));
	}

	@Test
	public void startShowsDefaults() {
		Main main = start();
		assertEquals("1", ((TextView) main.findViewById(R.id.lockImg)).getText().toString());
		assertEquals(Color.GREEN, color(main, R.id.timeColorBtn));
		assertEquals(Color.RED, color(main, R.id.dateColorBtn));
		assertFalse(locked(main));
		assertNull(((ImageView) main.findViewById(R.id.imgView)).getDrawable());
	}

	@Test
	public void counterStepsWithinOneToNineAndIsStored() {
		Main main = start();
		// At the default of 1, minus is refused with a toast and nothing is written.
		main.findViewById(R.id.subbb).performClick();
		assertEquals("Limit is going to low.", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains(Constant.SETTING_ANIMATION_COUNTER));
		// Starting from 1, eight presses reach 9. The ninth press is refused with the other toast,
		// and 9 stays stored.
		for (int i = 1; i <= 9; i++) {
			main.findViewById(R.id.addd).performClick();
		}
		assertEquals("Limit is going to exceed.", ShadowToast.getTextOfLatestToast());
		assertEquals(9, prefs.getInt(Constant.SETTING_ANIMATION_COUNTER, 0));
		// A fresh launch picks up the stored 9, so one minus stores 8.
		start().findViewById(R.id.subbb).performClick();
		assertEquals(8, prefs.getInt(Constant.SETTING_ANIMATION_COUNTER, 0));
	}

	@Test
	public void pickedColoursAreShownStoredAndRestored() {
		Main main = start();
		pickColours(main);
		assertEquals(Color.BLUE, color(main, R.id.timeColorBtn));
		assertEquals(Color.YELLOW, color(start(), R.id.dateColorBtn));
	}

	@Test
	public void croppedImageIsShownStoredAndRestored() {
		Main main = start();
		// A cancelled crop must leave no image key behind.
		pickImage(main, Activity.RESULT_CANCELED, Color.RED);
		assertFalse(prefs.contains(Constant.SETTING_IMAGE));
		pickImage(main, Activity.RESULT_OK, Color.BLUE);
		assertEquals(Color.BLUE, pixel(main, R.id.imgView));
		assertEquals(Color.BLUE, pixel(start(), R.id.imgView));
	}

	@Test
	public void backFinishesAfterOneSecond() {
		Main main = start();
		main.findViewById(R.id.backBtn).performClick();
		// The finish lands exactly 1000 ms after the click: it has not happened at 999 ms and has
		// happened one millisecond later.
		idleMainLooper(999, MILLISECONDS);
		assertFalse(main.isFinishing());
		idleMainLooper(1, MILLISECONDS);
		assertTrue(main.isFinishing());
	}

	@Test
	public void lockToggleFlipsStatusBoxAndService() {
		Main main = start();
		assertNull(shadowApp.getNextStartedService());
		main.findViewById(R.id.lockLayout).performClick();
		// One click checks the box, stores true and starts the service. A second click reverses
		// all three.
		assertTrue(locked(main) && prefs.getBoolean(Constant.SETTING_LOCKSCREEN_STATUS, false));
		assertNotNull(shadowApp.getNextStartedService());
		main.findViewById(R.id.lockLayout).performClick();
		assertFalse(locked(main) || prefs.getBoolean(Constant.SETTING_LOCKSCREEN_STATUS, true));
		assertNotNull(shadowApp.getNextStoppedService());
		// Relaunching with the status stored as false must not start the service again.
		start();
		assertNull(shadowApp.getNextStartedService());
	}

	@Test
	public void serviceOpensLockScreenOnScreenOffUntilDestroyed() {
		start().findViewById(R.id.lockLayout).performClick();
		Intent started = shadowApp.getNextStartedService();
		assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
		// The service is built from the very intent the settings screen started, so its receiver
		// is really registered.
		ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class, started)
				.create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idleMainLooper();
		Intent opened = shadowApp.getNextStartedActivity();
		assertEquals(LockScreen.class.getName(), opened.getComponent().getClassName());
		// Exact equality means NEW_TASK is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
		// Destroying the service unregisters the receiver, so the next screen-off opens nothing.
		service.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idleMainLooper();
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void lockScreenShowsStoredSettingsAndUnlocksAfterLastScan() {
		Main main = start();
		pickColours(main);
		// Two presses from the default of 1 give three scans.
		main.findViewById(R.id.addd).performClick();
		main.findViewById(R.id.addd).performClick();
		pickImage(main, Activity.RESULT_OK, Color.MAGENTA);
		LockScreen lock = Robolectric.buildActivity(LockScreen.class).setup().get();
		assertEquals(Color.BLUE, ((TextView) lock.findViewById(R.id.lockTime)).getCurrentTextColor());
		assertEquals(Color.YELLOW, ((TextView) lock.findViewById(R.id.lockDate)).getCurrentTextColor());
		assertEquals(Color.MAGENTA, pixel(lock, R.id.lockBackground));
		// Frames now come one a clock step; the first starts three scans of 500 ms.
		ShadowChoreographer.setPaused(true);
		lock.findViewById(R.id.thumbBtn).performClick();
		// The animation starts on the frame at 100 ms, and three 500 ms fades end at 1600 ms. So
		// at 1500 ms the activity is still open, and at 1600 ms it is finishing.
		idleMainLooper(100, MILLISECONDS);
		idleMainLooper(1400, MILLISECONDS);
		assertFalse(lock.isFinishing());
		idleMainLooper(100, MILLISECONDS);
		assertTrue(lock.isFinishing());
	}
}
