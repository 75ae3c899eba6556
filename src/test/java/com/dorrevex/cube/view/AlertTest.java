package com.dorrevex.cube.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;
import android.webkit.WebView;

import com.dorrevex.cube.AboutActivity;
import com.dorrevex.cube.CameraRun;
import com.dorrevex.cube.Host;
import com.dorrevex.cube.LostConnectionActivity;
import com.dorrevex.cube.R;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.view.album.AlbumActivity;
import com.dorrevex.cube.view.alert.HotAlertActivity;
import com.dorrevex.cube.view.alert.LowBatteryAlertActivity;
import com.dorrevex.cube.view.alert.NoSdCardActivity;
import com.dorrevex.cube.view.alert.SdCardErrorActivity;
import com.dorrevex.cube.view.alert.SdCardFullActivity;
import com.dorrevex.cube.view.cameraviews.MainContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The app's watch over the camera: its alerts, a lost connection and the reconnect, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest extends CameraRun {

	/** The camera raises bits; the screen the next keep-alive opens. */
	private Activity alert(int bits) {
		camera.setAlertBits(bits);
		Host.pass(15000);
		return Host.next(null);
	}

	/** One keep-alive period, until the app has the camera's answer or its miss (it logs each). */
	private static void poll() {
		int before = answers();
		Host.pass(15000);
		Host.until(() -> answers() > before);
	}

	private static int answers() {
		return (int) ShadowLog.getLogsForTag("dh").stream().filter(log -> log.msg.startsWith("keepSettingProcess ")).count();
	}

	@Test
	public void anSdCardAlertsFilesButtonOpensTheAlbum() {
		Host.openCamera("CUBE+Camera");
		Activity alert = alert(0x40);
		assertTrue(alert instanceof SdCardErrorActivity);
		alert.findViewById(R.id.file_btn).performClick();
		assertTrue(Host.next(alert) instanceof AlbumActivity);
	}

	@Test
	public void eachAlertBitOpensItsScreenInTurn() {
		Host.openCamera("CUBE+Camera");
		// One screen a poll, by bit order; a full card (0x01) and a warning (0x20) show once.
		int[] bits = {0x01, 0x20, 0x40 | 0x01, 0x10 | 0x40};
		Class<?>[] screens = {SdCardFullActivity.class, SdCardFullActivity.class, SdCardErrorActivity.class, NoSdCardActivity.class};
		for (int i = 0; i < bits.length; i++) {
			Activity alert = alert(bits[i]);
			assertEquals(screens[i], alert.getClass());
			alert.findViewById(R.id.ok_btn).performClick();
			assertTrue(Host.settle() instanceof MainContainerActivity);
		}
		// Heat and a low battery close the camera's screens; their OK offers the reconnect.
		Activity hot = alert(0x02 | 0x40);
		assertTrue(hot instanceof HotAlertActivity);
		hot.findViewById(R.id.ok_btn).performClick();
		Activity lost = Host.next(hot);
		lost.findViewById(R.id.reconnect_btn).performClick();
		assertTrue(Host.next(lost) instanceof MainContainerActivity);
		Activity low = alert(0x80 | 0x10 | 0x02);
		assertTrue(low instanceof LowBatteryAlertActivity);
		low.findViewById(R.id.ok_btn).performClick();
		assertTrue(Host.next(low) instanceof LostConnectionActivity);
	}

	@Test
	public void fourMissesInARowLoseTheCameraAndBackLeaves() throws Exception {
		Activity main = Host.openCamera("CUBE+Camera");
		camera.stop();
		for (int i = 0; i < 3; i++) {
			poll();
		}
		camera.start(CameraAPI.CAMERA_HOST); // it answers before a fourth miss: the count starts over
		poll();
		Host.connect("HomeNet"); // the phone leaves the camera's Wi-Fi, which takes the camera out of reach
		camera.stop();
		for (int i = 0; i < 3; i++) {
			poll();
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		Host.pass(15000);
		Activity lost = Host.next(null);
		assertTrue(lost instanceof LostConnectionActivity);
		assertTrue(main.isDestroyed());

		lost.onBackPressed();
		assertTrue(lost.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid())); // not before the camera's logout is answered
		Host.until(() -> ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void theLostConnectionScreenReconnectsAndOpensShopSupportAndAbout() {
		Host.openCamera("CUBE+Camera");
		Activity low = alert(0x80);
		camera.setAlertBits(0);
		low.findViewById(R.id.ok_btn).performClick();
		Activity lost = Host.next(low);

		int[] buttons = {R.id.shopButton, R.id.supportButton};
		int[] pages = {R.id.shop_webview, R.id.support_webview};
		String[] urls = {"https://www.camera-vendor.example/shop/", "https://www.camera-vendor.example/support/faq/"};
		for (int i = 0; i < buttons.length; i++) {
			lost.findViewById(buttons[i]).performClick();
			WebView page = Host.next(lost).findViewById(pages[i]);
			Host.mobileData(() -> shadowOf(page).getLastLoadedUrl() != null);
			assertEquals(urls[i], shadowOf(page).getLastLoadedUrl());
			page.getRootView().findViewById(i == 0 ? R.id.shop_back_button : R.id.support_back_button).performClick();
			assertEquals(lost, Host.settle());
		}
		lost.findViewById(R.id.aboutButton).performClick();
		Activity about = Host.next(lost);
		assertTrue(about instanceof AboutActivity && Host.texts(about).contains("1.0"));
		about.findViewById(R.id.about_back_button).performClick();
		Host.settle();

		camera.setAdminPassword("changed"); // the login is refused: the saved session key stands in
		lost.findViewById(R.id.reconnect_btn).performClick();
		assertTrue(Host.next(lost) instanceof MainContainerActivity);
	}
}
