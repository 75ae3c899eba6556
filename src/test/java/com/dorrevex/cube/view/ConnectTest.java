/*
 * Drives the app's camera list from its start: which scanned networks it shows and in what order,
 * what tapping a row does, and what the skip button does. Each test sets up the inherited camera
 * and the phone's current network through Host, then checks the result the user would see. Results
 * are read from the list's adapter, the screen's texts, WifiManager's saved configurations, the
 * "dh" log tag and the latest toast. A test passes only if the app reaches the expected screen, or
 * stays on the list.
 */
package com.dorrevex.cube.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.dorrevex.cube.CameraRun;
import com.dorrevex.cube.Host;
import com.dorrevex.cube.R;
import com.dorrevex.cube.view.cameraviews.MainContainerActivity;
import com.dorrevex.cube.view.firmware.FirmwareUpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Finding, joining and connecting to the camera stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends CameraRun {

	@Test
	public void listsTheCameraApsConnectedFirst() {
		// The argument is the network the phone is on when the list opens; here it is one of the
		// cameras.
		Activity list = Host.cameraList("CUBE+Desk");
		// Three networks are scanned, but the home network is not a camera's, so only two rows
		// must appear.
		Host.scan("HomeNet", "CUBE+Shelf", "CUBE+Desk");

		ListView rows = list.findViewById(R.id.camera_list);
		assertEquals(2, rows.getAdapter().getCount());
		List<String> texts = Host.texts(list);
		assertTrue(texts.contains("We've found (2) cameras."));
		// The connected camera comes first even though it was scanned after the other one.
		assertTrue(texts.indexOf("CUBE+Desk") < texts.indexOf("CUBE+Shelf"));

		Host.connect("HomeNet");
		// A fresh scan without the cameras must empty the list and set the count in its message to
		// zero.
		Host.scan("HomeNet"); // the cameras are gone
		assertEquals(0, rows.getAdapter().getCount());
		assertTrue(Host.texts(list).contains("We've found (0) cameras."));
	}

	@Test
	public void tappingACameraJoinsItsWifiAndConnects() {
		Activity list = Host.cameraList("HomeNet");
		Host.scan("HomeNet", "CUBE+Shelf");
		ListView rows = list.findViewById(R.id.camera_list);
		// performItemClick needs the row's view, so the adapter builds the view for position 0.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

		WifiManager wifi = (WifiManager) list.getSystemService(Context.WIFI_SERVICE);
		// WifiManager keeps SSIDs and keys in double quotes, hence the escaped quotes in the
		// expected values.
		assertEquals("\"CUBE+Shelf\"", wifi.getConfiguredNetworks().get(0).SSID);
		assertEquals("\"1234567890\"", wifi.getConfiguredNetworks().get(0).preSharedKey); // the factory password: no login is saved
		Host.connect("CUBE+Shelf");
		Activity main = Host.next(list);
		assertTrue(main instanceof MainContainerActivity);
		assertTrue(Host.texts(main).contains("CUBE+Shelf"));
		// The login leaves this exact log line; a count of one shows that a single tap logs in
		// once.
		assertEquals(1, ShadowLog.getLogsForTag("dh").stream().filter(log -> log.msg.equals("onResponse:get cookie ok")).count()); // one tap, one login
	}

	@Test
	public void skipConnectsOverTheCurrentWifiAndShowsTheCamera() {
		// Clock 0 puts the camera's time far from the phone's, so the wait on the last line can
		// only pass once the app sets it.
		camera.setClock(0);
		// Level 40 falls in the 26 to 50 band, which shows ico_battery_1.
		camera.setBatteryLevel(40);
		Activity main = Host.openCamera("CUBE+Camera");
		assertTrue(main instanceof MainContainerActivity);
		Host.pass(1000);
		List<String> texts = Host.texts(main);
		assertTrue(texts.contains("CUBE+Camera"));
		assertTrue(texts.contains("1080")); // Camera.Menu.VideoRes 1080P30
		// Megabytes divided by 1000 give the shown gigabytes: 3000 becomes 3.0GB.
		assertTrue(texts.contains("3.0GB")); // Camera.MBytes.Remaining 3000
		assertEquals(R.drawable.ico_battery_1, shadowOf(((android.widget.ImageView) main.findViewById(R.id.battery_level)).getDrawable()).getCreatedFromResId());
		Host.until(() -> Math.abs(camera.now() - System.currentTimeMillis()) < 5000); // TimeSettings
	}

	@Test
	public void anOlderFirmwareOpensTheUpgrade() {
		// Version 99 must count as older than the app expects, so skip leads to the upgrade
		// instead of the camera's screen.
		camera.setFirmwareVersion(99);
		Activity list = Host.cameraList("CUBE+Camera");
		list.findViewById(R.id.cameraList_skip_button).performClick();

		assertEquals(FirmwareUpgradeActivity.class.getName(), Host.opened(list).getComponent().getClassName());
	}

	@Test
	public void aRefusedOrSilentCameraLeavesTheUserOnTheList() {
		camera.setAdminPassword("changed");
		Activity list = Host.cameraList("CUBE+Camera");
		list.findViewById(R.id.cameraList_skip_button).performClick();
		// A refused password produces a toast carrying the camera's ERROR reply.
		Host.until(() -> "login fail:ERROR".equals(ShadowToast.getTextOfLatestToast()));

		camera.stop();
		list.findViewById(R.id.cameraList_skip_button).performClick();
		// String.valueOf turns a missing toast into "null", so the check can't throw before a
		// toast appears.
		Host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("login fail 2"));
		// Neither failure may start a screen or close the list.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		assertTrue(!list.isFinishing());
	}
}
