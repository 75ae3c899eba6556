/*
 * Drives the firmware upgrade through the app's screens against a camera that reports version 99
 * at the start of each test. upgradeScreen reaches the upgrade activity from the camera list, step
 * reads which stage fragment fills the upgrade area, and reported asks the camera's config CGI
 * directly, so tests can check the camera's state apart from what the app shows. A test moves the
 * flash forward with Host.pass, then uses Host.until to wait until the app's next poll has seen
 * the change. Each upgrade test first waits for the camera's "prepare" stage, so timings count
 * from a known point.
 */
package com.dorrevex.cube.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ProgressBar;

import com.dorrevex.cube.CameraRun;
import com.dorrevex.cube.Host;
import com.dorrevex.cube.R;
import com.dorrevex.cube.UpdateSuccessActivity;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.view.alert.LowBatteryAlertActivity;
import com.dorrevex.cube.view.cameraviews.MainContainerActivity;
import com.dorrevex.cube.view.firmware.FirmwareUpgradeActivity;
import com.dorrevex.cube.view.firmware.FirmwareUpgradeReady;
import com.dorrevex.cube.view.firmware.FirmwareUpgradeRetry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Scanner;

/**
 * The firmware upgrade, from the app's start. The camera's flash runs on the clock Host.pass moves
 * (its package is instrumented here), so a run decides how far it has got when the app next asks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "standin")
public class FirmwareTest extends CameraRun {

	@Before
	public void olderFirmware() {
		// The version every test starts from; aCameraStillOlderAfterTheUpdateIsOfferedItAgain sets
		// it again after a flash to make the reconnect find older firmware.
		camera.setFirmwareVersion(99);
	}

	private static FragmentActivity upgradeScreen() {
		// Skipping from the camera list for this camera name leads to the upgrade screen; the cast
		// fails with ClassCastException if the next activity is not a FragmentActivity, which step
		// needs for its support fragments.
		Activity list = Host.cameraList("CUBE+Camera");
		list.findViewById(R.id.cameraList_skip_button).performClick();
		return (FragmentActivity) Host.next(list);
	}

	private static Fragment step(FragmentActivity upgrade) {
		// The stage shown, such as FirmwareUpgradeReady or FirmwareUpgradeRetry; null while no
		// fragment is attached there.
		return upgrade.getSupportFragmentManager().findFragmentById(R.id.upgrade_content);
	}

	/** What the camera reports for property, asked as a second client would. */
	private static String reported(String property) {
		try (Scanner in = new Scanner(new URL(CameraAPI.IP_ADDRESS + "/cgi-bin/Config.cgi?action=get&property=" + property).openStream())) {
			// Only the first line of the reply is read, and element 1 after splitting on '=' is
			// the value, so "Camera.FWupdate.Progress=prepare" gives "prepare"; a line without '='
			// throws ArrayIndexOutOfBoundsException.
			return in.nextLine().split("=")[1];
		} catch (IOException e) {
			// Rethrown unchecked so callers, including the until conditions, need no throws
			// clause.
			throw new UncheckedIOException(e);
		}
	}

	/** Taps upgrade and waits until the camera has the image and has begun flashing it. */
	private static FragmentActivity upgradeStarted() {
		FragmentActivity upgrade = upgradeScreen();
		upgrade.findViewById(R.id.upgrade_fw_btn).performClick();
		// Waits on the camera's own progress rather than on the screen, so timing in the tests
		// starts once flashing has begun.
		Host.until(() -> reported("Camera.FWupdate.Progress").equals("prepare"));
		return upgrade;
	}

	@Test
	public void upgradeUploadsAndFlashesTheImageThenBackLeaves() {
		camera.setBatteryLevel(25);
		FragmentActivity upgrade = upgradeStarted();
		ProgressBar bar = upgrade.findViewById(R.id.upload_progressBar);
		assertEquals(50, bar.getProgress()); // the upload fills the first half
		// 3500 ms on the camera's clock is enough in each test here for the flash to finish and
		// the app to open the success screen.
		Host.pass(3500);
		Activity success = Host.next(upgrade);
		assertTrue(success instanceof UpdateSuccessActivity);
		assertEquals(100, bar.getProgress());

		success.onBackPressed();
		// Back on the success screen finishes it instead of returning to the upgrade screen.
		assertTrue(success.isFinishing());
	}

	@Test
	public void aLowBatteryStopsBeforeTheUpgrade() {
		// One below the 25 the first test upgrades with, so the tap is refused and the low-battery
		// alert opens in place of the upload.
		camera.setBatteryLevel(24);
		FragmentActivity upgrade = upgradeScreen();
		upgrade.findViewById(R.id.upgrade_fw_btn).performClick();
		Activity alert = Host.next(upgrade);
		assertTrue(alert instanceof LowBatteryAlertActivity);

		alert.findViewById(R.id.ok_btn).performClick();
		// After OK the upgrade screen is in front again, still on its ready stage.
		assertEquals(upgrade, Host.settle());
		assertTrue(step(upgrade) instanceof FirmwareUpgradeReady);
		assertEquals("VIDEO", reported("Camera.Menu.UIMode"));

		assertTrue(upgrade.findViewById(R.id.upgrade_fw_btn).isEnabled()); // once charged, a tap upgrades again
	}

	@Test
	public void afterTheUpdateReconnectOpensTheCamera() {
		FragmentActivity upgrade = upgradeStarted();
		Host.pass(3500);
		Activity success = Host.next(upgrade);
		success.findViewById(R.id.reconnect_btn).performClick();
		assertTrue(Host.next(success) instanceof MainContainerActivity); // the camera now runs the app's version
	}

	@Test
	public void aCameraStillOlderAfterTheUpdateIsOfferedItAgain() {
		FragmentActivity upgrade = upgradeStarted();
		Host.pass(3500);
		Activity success = Host.next(upgrade);
		// Setting the version back after the success screen makes the camera look unchanged, so
		// reconnect offers the upgrade again and leaves the success screen open beneath it.
		camera.setFirmwareVersion(99);
		success.findViewById(R.id.reconnect_btn).performClick();
		assertTrue(Host.next(success) instanceof FirmwareUpgradeActivity);
		assertFalse(success.isFinishing());
	}

	@Test
	public void aFailedFlashOffersRetryWhichUpgradesAgain() {
		// Only the next flash fails, so the retry below flashes through to the success screen.
		camera.failNextFlash();
		FragmentActivity upgrade = upgradeStarted();
		Host.pass(1000); // the camera fails at verify
		Host.until(() -> step(upgrade) instanceof FirmwareUpgradeRetry);

		upgrade.findViewById(R.id.retry_fw_btn).performClick();
		Host.until(() -> reported("Camera.FWupdate.Progress").equals("prepare"));
		Host.pass(3500);
		assertTrue(Host.next(upgrade) instanceof UpdateSuccessActivity);
	}

	@Test
	public void prepareAndPercentsBelow96KeepPollingAnd96EndsIt() {
		FragmentActivity upgrade = upgradeStarted();
		ProgressBar bar = upgrade.findViewById(R.id.upload_progressBar);
		// A wall-clock deadline 2.6 s ahead, which gives the app time to poll while the camera
		// still reports "prepare"; the bar must then still read 50.
		long polled = System.currentTimeMillis() + 2600;
		Host.until(() -> System.currentTimeMillis() > polled); // the app asks while the camera prepares
		assertEquals(50, bar.getProgress());
		Host.pass(2000); // 40 %
		// 40 % of the flash fills 40 % of the bar's second half: 50 + 40 / 2 = 70.
		Host.until(() -> bar.getProgress() == 70);
		assertFalse(upgrade.isFinishing());
		// 2000 + 1400 = 3400 ms since "prepare" gives 96 %, and the app treats that as finished.
		Host.pass(1400); // 96 %, before the camera says succeed
		assertTrue(Host.next(upgrade) instanceof UpdateSuccessActivity);
	}

	@Test
	public void remindLaterOpensTheCamera() {
		FragmentActivity upgrade = upgradeScreen();
		// Remind later skips the upgrade and opens the camera screen on the older firmware.
		upgrade.findViewById(R.id.remind_later_btn).performClick();
		assertTrue(Host.next(upgrade) instanceof MainContainerActivity);
	}
}
