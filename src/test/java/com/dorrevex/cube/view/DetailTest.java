/*
 * Opens the camera's screen, swipes it down to the detail page, and checks each control there
 * against the camera's own values. Touches are dispatched to the root view, and frames() calls
 * computeScroll on the pager in place of real drawing. cameraValue() reads settings straight from
 * the camera's Config.cgi, so each change the app sends is confirmed at the camera itself, not
 * only on screen. Tests also cover the status icons, the thumbnails, the explain screens, the
 * picture and name edits, and the settings menu with logout. Other tests cover the heads-up notice
 * and mobile-data handling for the shop and support pages. The answered set is the one piece of
 * state kept across radio() calls.
 */
package com.dorrevex.cube.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorrevex.cube.ChangePasswordActivity;
import com.dorrevex.cube.CameraRun;
import com.dorrevex.cube.Host;
import com.dorrevex.cube.LogoutActivity;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.VerticalViewPager;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.view.album.AlbumActivity;
import com.dorrevex.cube.view.alert.CellularDataOffActivity;
import com.dorrevex.cube.view.cameraviews.detail.BuzzerVolumePromptingActivity;
import com.dorrevex.cube.view.cameraviews.detail.CycleRecordingPromptingActivity;
import com.dorrevex.cube.view.cameraviews.detail.EditCameraInfoView;
import com.dorrevex.cube.view.cameraviews.detail.LightFreqPromptingActivity;
import com.dorrevex.cube.view.cameraviews.detail.TimestampPromptingActivity;
import com.dorrevex.cube.view.cameraviews.detail.VideoClipPromptingActivity;
import com.dorrevex.cube.view.firstuse.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/** The camera's detail page and its settings, reached by a swipe down from the viewfinder. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends CameraRun {

	/** The camera's screen, swiped down to its detail page. */
	private Activity detail() {
		// Each test starts from here, so every test pays for a fresh open and swipe.
		Activity main = Host.openCamera("CUBE+Camera");
		// The first-use overlay covers the page and would take the swipe, so it is dismissed first
		// when it shows.
		if (main.findViewById(R.id.show_page).getVisibility() == View.VISIBLE) {
			main.findViewById(R.id.show_page).performClick(); // the first-use overlay
		}
		swipeDown(main.findViewById(R.id.verticalviewpager));
		// The option window hides once the page is down; waiting on it stops assertions from
		// running mid-scroll.
		Host.until(() -> main.findViewById(R.id.option_window).getVisibility() == View.GONE);
		return main;
	}

	/** The user's finger swipes the pager down, from near its top. */
	private static void swipeDown(View pager) {
		// Every event shares this down time, with event times spaced 10 ms apart to match the
		// passes between them.
		long t = SystemClock.uptimeMillis();
		View root = pager.getRootView();
		// The touch starts at y 50, near the pager's top.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int i = 1; i <= 10; i++) {
			Host.pass(10);
			// Ten moves of 30 px each carry the finger from y 50 to y 350 over 100 ms, a drag of
			// 300 px.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 50 + 30 * i, 0));
		}
		// Lifting at t + 110, where the last move ended, lets the pager settle on the page below.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 350, 0));
		// The pager only ends its scroll when computeScroll runs, so the frames are needed before
		// the new page is read.
		frames(pager);
	}

	/** A second of the screen's frames: Robolectric draws none, and a pager ends its scroll as it draws. */
	private static void frames(View pager) {
		// Sixty passes of 16 make 960 ms, about the second the comment names.
		for (int i = 0; i < 60; i++) {
			Host.pass(16);
			pager.computeScroll();
		}
	}

	/** What the camera answers for key, as any client reads it. */
	private static String cameraValue(String key) {
		// Reading over plain HTTP bypasses the app's own requests and session, so the value is the
		// one the camera really holds.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(CameraAPI.IP_ADDRESS
				+ "/cgi-bin/Config.cgi?action=get&property=" + key).openStream(), "UTF-8"))) {
			// Only the reply's first line is read; the limit of 2 keeps any '=' inside the value.
			// A line without '=' throws here.
			return in.readLine().split("=", 2)[1];
		} catch (java.io.IOException e) {
			// Wrapping the IOException lets the method be called from a lambda that cannot throw
			// checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	private static void until(String key, String value) {
		// The order value.equals(...) keeps a null answer from throwing.
		Host.until(() -> value.equals(cameraValue(key)));
	}

	@Test
	public void showsBatterySpaceAndTheFourNewestFiles() {
		// Level 60 falls in the 51 to 75 band, which shows ico_battery_2.
		camera.setBatteryLevel(60);
		// 12345 MB is 12.345 GB, shown to one decimal as 12.3GB.
		camera.setSdRemaining(12345);
		Activity main = detail();
		assertTrue(Host.texts(main).contains("12.3GB"));
		ImageView battery = main.findViewById(R.id.battery_level);
		assertEquals(R.drawable.ico_battery_2, shadowOf(battery.getDrawable()).getCreatedFromResId());
		// The fourth thumbnail showing means all four files have loaded.
		Host.until(() -> main.findViewById(R.id.ImageView_thumbnail4).getVisibility() == View.VISIBLE);

		main.findViewById(R.id.ImageView_thumbnail1).performClick();
		Intent open = Host.opened(main);
		assertEquals(AlbumActivity.class.getName(), open.getComponent().getClassName());
		// The first thumbnail opens the album on the newest file, passed as the serializable ITEM
		// extra.
		assertEquals("P0006.JPG", ((FileInfo) open.getSerializableExtra("ITEM")).getName());
		main.findViewById(R.id.ImageView_thumbnail4).performClick();
		assertEquals("B0003.JPG", ((FileInfo) Host.opened(main).getSerializableExtra("ITEM")).getName());
		main.findViewById(R.id.view_all_button).performClick();
		open = Host.opened(main);
		assertEquals(AlbumActivity.class.getName(), open.getComponent().getClassName());
		// View all passes no extras, so the album opens without a chosen file.
		assertEquals(null, open.getExtras());
	}

	@Test
	public void theStatusShowsAsBatteryIconAndFreeSpace() {
		Activity main = detail();
		View pager = main.findViewById(R.id.verticalviewpager);
		ImageView battery = main.findViewById(R.id.battery_level);
		// Each row holds battery level, free megabytes and the expected icon. The pairs 25/26,
		// 50/51 and 75/76 pin the band edges: up to 25 shows icon 0, 26 to 50 icon 1, 51 to 75
		// icon 2, and 76 or more icon 3.
		int[][] status = {{25, 0, R.drawable.ico_battery_0}, {26, 999, R.drawable.ico_battery_1}, {51, 1050, R.drawable.ico_battery_2},
				{50, 1049, R.drawable.ico_battery_1}, {76, 64000, R.drawable.ico_battery_3}, {75, 5, R.drawable.ico_battery_2}};
		// Free space in MB divided by 1000 to one decimal: 999 gives 1.0, 1050 gives 1.1, 1049
		// gives 1.0, and 5 gives 0.0.
		String[] space = {"0.0GB", "1.0GB", "1.1GB", "1.0GB", "64.0GB", "0.0GB"};
		for (int i = 0; i < status.length; i++) {
			camera.setBatteryLevel(status[i][0]);
			camera.setSdRemaining(status[i][1]);
			// The page only shows new values after leaving and coming back, so each row goes up to
			// the viewfinder and down again.
			main.findViewById(R.id.slide_up_btn).performClick(); // up to the viewfinder and down again
			// The upward scroll has to finish before the next swipe, or the swipe starts
			// mid-scroll.
			frames(pager);
			swipeDown(pager);
			int icon = status[i][2];
			String free = space[i];
			Host.until(() -> shadowOf(battery.getDrawable()).getCreatedFromResId() == icon && Host.texts(main).contains(free));
		}
	}

	@Test
	public void quickSettingsSetTheCamera() {
		Activity main = detail();
		main.findViewById(R.id.light_frquence_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.f_50_hz).performClick();
		// Each change is confirmed at the camera before the next one, so one request can't overlap
		// or hide another.
		until("Camera.Menu.Flicker", "50Hz");
		((Spinner) main.findViewById(R.id.video_clip_spin)).setSelection(2); // the user picks "15 MIN"
		until("Camera.Menu.VideoClipTime", "15MIN");
		// The timestamp toggle starts on, so one tap sends 0.
		main.findViewById(R.id.timestamp_toggle_button).performClick();
		until("Camera.Timestamp.Enable", "0");
		main.findViewById(R.id.cycle_recording_toggle_button).performClick();
		// Turning cycle recording on sends a 5-minute loop.
		until("Camera.Menu.LoopingVideo", "5MIN");
		SeekBar volume = main.findViewById(R.id.volume_seekBar);
		volume.setProgress(30);
		// setProgress alone does not call onStopTrackingTouch, so the test calls it the way a
		// finger's release would, which sends the volume.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		until("Buzzer", "30");
		// The page must also show what was set, with flicker written with a space as "50 Hz".
		Host.until(() -> quickSettings(main).equals("50 Hz, 15 MIN, false, true, 30"));
	}

	/** The quick settings as the detail page shows them. */
	private static String quickSettings(Activity main) {
		Host.pass(0);
		return ((TextView) main.findViewById(R.id.light_frquence_button)).getText() + ", "
				+ ((TextView) ((Spinner) main.findViewById(R.id.video_clip_spin)).getSelectedView()).getText() + ", "
				+ ((ToggleButton) main.findViewById(R.id.timestamp_toggle_button)).isChecked() + ", "
				+ ((ToggleButton) main.findViewById(R.id.cycle_recording_toggle_button)).isChecked() + ", "
				+ ((SeekBar) main.findViewById(R.id.volume_seekBar)).getProgress();
	}

	/** Settings changed on the camera's own menu. */
	private void menu(String... keysAndValues) {
		// Arguments come as key, value pairs; an odd count throws on keysAndValues[i + 1].
		for (int i = 0; i < keysAndValues.length; i += 2) {
			camera.setSetting(keysAndValues[i], keysAndValues[i + 1]);
		}
	}

	@Test
	public void thePageShowsTheSettingsReadBackFromTheCamera() {
		// LoopingVideo OFF shows as an unchecked toggle, and Timestamp 0 shows as unchecked too.
		menu("Camera.Menu.Flicker", "50Hz", "Camera.Menu.VideoClipTime", "15MIN", "Camera.Timestamp.Enable", "0",
				"Camera.Menu.LoopingVideo", "OFF", "Buzzer", "20");
		assertEquals("50 Hz, 15 MIN, false, false, 20", quickSettings(detail()));

		// Settings changed while the app is closed must be read afresh when the page opens again.
		Host.closeAll(); // the user leaves, sets the camera on its own menu, and comes back
		menu("Camera.Menu.Flicker", "60Hz", "Camera.Menu.VideoClipTime", "OFF", "Camera.Timestamp.Enable", "1",
				"Camera.Menu.LoopingVideo", "10MIN", "Buzzer", "80");
		Activity main = detail();
		assertEquals("60 Hz, OFF, true, true, 80", quickSettings(main));

		// The tap turns the toggle off; with no camera to accept it, the toggle must return to the
		// last value read, which was on.
		camera.stop(); // with the camera gone, a changed setting falls back to the camera's value
		main.findViewById(R.id.timestamp_toggle_button).performClick();
		Host.until(() -> ((ToggleButton) main.findViewById(R.id.timestamp_toggle_button)).isChecked());
	}

	@Test
	public void eachExplainButtonOpensItsExplanation() {
		Activity main = detail();
		// Buttons, screens and titles are matched by index.
		int[] buttons = {R.id.lf_explain_btn, R.id.vc_explain_btn, R.id.ts_explain_btn, R.id.cr_explain_btn, R.id.bv_explain_btn};
		Class<?>[] screens = {LightFreqPromptingActivity.class, VideoClipPromptingActivity.class, TimestampPromptingActivity.class,
				CycleRecordingPromptingActivity.class, BuzzerVolumePromptingActivity.class};
		String[] titles = {"Light frequency", "Video clip length", "Timestamp", "Cycle recording", "Buzzer volume"};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Activity explain = Host.next(main);
			assertEquals(screens[i], explain.getClass());
			assertTrue(Host.texts(explain).contains(titles[i]));
			explain.findViewById(R.id.ok_btn).performClick();
			// OK must return to the same detail screen, not to a new one.
			assertEquals(main, Host.settle());
		}
	}

	@Test
	public void thePickedPictureBecomesTheCameraPicture() throws Exception {
		Activity main = detail();
		main.findViewById(R.id.user_imageView).performClick();
		Activity edit = Host.next(main);
		assertTrue(edit instanceof EditCameraInfoView);
		edit.findViewById(R.id.choose_picture_btn).performClick();
		// The pick goes out through startActivityForResult, so the test takes its intent from the
		// result queue instead of the started-activities queue.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		File picture = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// The picked image is 64 by 64, which sets the widths checked below.
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The picture is written to the app's save folder as userThumbnail.jpg before the screen
		// closes.
		assertTrue(new File(CubeApplication.SAVEFILE_DIR, "userThumbnail.jpg").length() > 0);
		assertEquals(main, Host.settle());
		// 64 divided by 4 is 16, because the page image is read back at a quarter of its size.
		assertEquals(16, width(main, R.id.user_imageView)); // read back at a quarter of its size
		main.findViewById(R.id.camera_ssid).performClick();
		// The edit view shows the saved picture at its full 64 px.
		assertEquals(64, width(main, R.id.edit_user_imageView));
	}

	private static int width(Activity main, int imageView) {
		Host.pass(0);
		// The cast holds only while the view shows a bitmap; any other drawable throws here.
		return ((BitmapDrawable) ((ImageView) main.findViewById(imageView)).getDrawable()).getBitmap().getWidth();
	}

	/** The user taps the camera's name and types name into the field. */
	private static EditText rename(Activity main, String name) {
		// The tap opens the editor; the field can only be found once it shows.
		main.findViewById(R.id.camera_ssid).performClick();
		Host.pass(0);
		EditText field = main.findViewById(R.id.edit_camera_ssid);
		field.setText(name);
		return field;
	}

	/** The camera's name on the detail page, once that shows. */
	private static String shownName(Activity main) {
		Host.pass(0);
		TextView name = main.findViewById(R.id.camera_ssid);
		// Null when the name view is not on screen, so callers can keep waiting instead of
		// throwing.
		return name == null ? null : name.getText().toString();
	}

	@Test
	public void renamingTheCameraRenamesItsWifi() {
		Activity main = detail();
		rename(main, "Shelf");
		// Cancel must keep the old name and send nothing.
		main.findViewById(R.id.ssid_cancel).performClick();
		assertEquals("CUBE+Camera", shownName(main));

		rename(main, "Desk");
		main.findViewById(R.id.ssid_ok).performClick();
		// Only "Desk" is typed, yet the camera's SSID becomes CUBE+Desk, so the app adds the
		// prefix itself.
		until("Net.WIFI_AP.SSID", "CUBE+Desk");
		Host.until(() -> "CUBE+Desk".equals(shownName(main)));

		// The Enter key submits the rename just as OK does.
		rename(main, "Shelf").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		until("Net.WIFI_AP.SSID", "CUBE+Shelf");
	}

	@Test
	public void settingsMenuPreferencesAboutPasswordAndLogout() {
		Activity main = detail();
		main.findViewById(R.id.setting_button).performClick();
		Host.pass(0);
		main.findViewById(R.id.preferences_button).performClick();
		Host.pass(0);
		// This preference makes the app open on the detail page, which the check after the restart
		// depends on.
		main.findViewById(R.id.set_detail_default_toggle_button).performClick();
		main.findViewById(R.id.preferences_back_button).performClick();
		Host.pass(0);
		main.findViewById(R.id.about_button).performClick();
		assertTrue(Host.texts(main).contains("App version"));
		main.findViewById(R.id.about_back_button).performClick();
		Host.pass(0);

		main.findViewById(R.id.change_password_button).performClick();
		Activity password = Host.next(main);
		assertTrue(password instanceof ChangePasswordActivity);
		((EditText) password.findViewById(R.id.new_password)).setText("newsecret1");
		((EditText) password.findViewById(R.id.confirm_password)).setText("newsecret1");
		password.findViewById(R.id.ok_btn).performClick();
		// The new password is confirmed as the camera's Wi-Fi key.
		until("Net.WIFI_AP.CryptoKey", "newsecret1");
		Host.until(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals(main, Host.settle());

		main.findViewById(R.id.logout_button).performClick();
		Activity logout = Host.next(main);
		assertTrue(logout instanceof LogoutActivity);
		logout.findViewById(R.id.ok_btn).performClick();
		// After logout, any further request must fail.
		assertTrue(Host.next(logout) instanceof HomeActivity);
		String[] reply = new String[1];
		CameraAPI.getInstance().setBuzzerVolume(10, r -> reply[0] = r, e -> reply[0] = "error");
		// A request after logout gets 712 from the camera instead of a normal answer.
		Host.until(() -> "712".equals(reply[0])); // the camera ended the session

		Host.closeAll(); // the app starts again: on the detail page now
		Activity again = Host.openCamera("CUBE+Camera");
		// Item 0 is the detail page here, because of the preference set above.
		assertEquals(0, ((VerticalViewPager) again.findViewById(R.id.verticalviewpager)).getCurrentItem());
	}

	/**
	 * Callbacks that have already been given onAvailable, so repeated radio() calls inside until()
	 * call each one once only.
	 */
	private final Set<ConnectivityManager.NetworkCallback> answered = new HashSet<>();

	/** The phone's radio, with active as its default network; while that is mobile data, it answers each network request. */
	private boolean radio(Activity main, NetworkInfo active) {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(active);
		for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
			// add returns false for a callback already answered, so it is skipped.
			if (active.getType() == ConnectivityManager.TYPE_MOBILE && answered.add(callback)) {
				callback.onAvailable(cm.getActiveNetwork());
			}
		}
		// Always true, so the call can sit in front of a condition joined with &&.
		return true;
	}

	/** Through the heads-up notice to the shop or support page; its WebView. */
	private static WebView headsUp(Activity main, int button, int webView) {
		main.findViewById(button).performClick();
		View notice = main.findViewById(R.id.heads_up_alert);
		assertEquals(View.VISIBLE, notice.getVisibility());
		((View) notice.getParent()).findViewById(R.id.continue_btn).performClick();
		Host.pass(0);
		return main.findViewById(webView);
	}

	@Test
	public void shopAndSupportOverMobileData() {
		Activity main = detail();
		main.findViewById(R.id.setting_button).performClick();
		Host.pass(0);
		NetworkInfo wifiOnly = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Wi-Fi only: the camera's network has no internet, so opening the shop must lead to the
		// cellular-data screen.
		radio(main, wifiOnly);
		WebView shop = headsUp(main, R.id.shop_button, R.id.shop_webview);
		Activity dataOff = Host.next(main);
		assertTrue(dataOff instanceof CellularDataOffActivity);
		dataOff.findViewById(R.id.ok_btn).performClick();
		assertEquals(main, Host.settle());

		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// the user turns mobile data on
		Host.until(() -> radio(main, mobile) && shadowOf(shop).getLastLoadedUrl() != null);
		// The page loads only after mobile data is offered, not at the tap.
		assertEquals("https://www.northwind.example/shop/", shadowOf(shop).getLastLoadedUrl());
		main.findViewById(R.id.shop_back_button).performClick();
		Host.pass(0);

		WebView support = headsUp(main, R.id.support_button, R.id.support_webview);
		// The same radio state serves the support page; each callback already answered is left
		// alone.
		Host.until(() -> radio(main, mobile) && shadowOf(support).getLastLoadedUrl() != null);
		assertEquals("https://www.northwind.example/support/faq/", shadowOf(support).getLastLoadedUrl());
		// With mobile data on, no cellular-data screen is started again.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
