/*
 * Drives WiFiApLister and WiFiConnector through Robolectric's WifiManager shadow, with Host faking
 * scans, joins and broadcasts, and collects each WifiReceiveAction a listener hears in heard. The
 * connector is a singleton shared across tests, so each test that registers on it removes its
 * listener at the end to keep later tests from hearing it.
 */
package com.Jalvotro.smartphone.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.Jalvotro.smartphone.ApiConstant.WifiReceiveAction;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.WifiAP;
import com.dorrevex.cube.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The camera list's access points and the join, under Robolectric's Wi-Fi radio. */
@RunWith(RobolectricTestRunner.class)
public class WiFiTest {

	private Application app;
	private WifiManager wifi;
	private final List<WifiReceiveAction> heard = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	@Test
	public void listsCameraApsConnectedFirstThenStrongest() {
		Host.connect("CUBE+A");
		WiFiApLister lister = new WiFiApLister(app, true, false, "CUBE+", "cube+");
		lister.registerListener(heard::add);

		// Host.scan gives levels -40, -50, -60, -70 and -80 in order, so the expected list puts
		// the connected CUBE+A first, then cube+C at -50 ahead of CUBE+B at -60; the repeated
		// CUBE+B appears once and HomeNet, matching neither prefix, not at all.
		Host.scan("HomeNet", "cube+C", "CUBE+B", "CUBE+B", "CUBE+A"); // strongest first

		assertTrue(heard.contains(WifiReceiveAction.WIFI_RECEIVE_UPDATE_SCAN_CAMERA_AP_RESULTS));
		List<String> ssids = new ArrayList<>();
		for (WifiAP ap : lister.getCameraApList()) ssids.add(ap.getSSID());
		assertEquals(Arrays.asList("CUBE+A", "cube+C", "CUBE+B"), ssids);
		assertEquals(Constants.WIFI_AP_STATE.CONNECTED, lister.getCameraApList().get(0).getState());
		assertEquals(Constants.WIFI_AP_STATE.AVAILABLE, lister.getCameraApList().get(1).getState());
	}

	@Test
	public void reportsNoCameraWhenNoSsidHasThePrefix() {
		Host.connect("HomeNet");
		WiFiApLister lister = new WiFiApLister(app, true, false, "CUBE+", "");
		lister.registerListener(heard::add);

		Host.scan("HomeNet", "Cafe");

		assertTrue(heard.contains(WifiReceiveAction.WIFI_RECEIVE_NOT_FOUND_CAMERA_AP));
		assertTrue(lister.getCameraApList().isEmpty());
	}

	@Test
	public void joinsTheCameraApAndTellsWhetherItIsTheOneAskedFor() {
		WiFiConnector connector = WiFiConnector.getInstance();
		connector.updateContext(app);
		IWiFiConnectorListener listener = heard::add;
		connector.registerListener(listener);

		connector.connectCameraAP("CUBE+B", "1234567890");

		// Both SSID and key are stored in double quotes, the form WifiConfiguration uses for an
		// ASCII network name and passphrase.
		WifiConfiguration saved = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"CUBE+B\"", saved.SSID);
		assertEquals("\"1234567890\"", saved.preSharedKey);
		// The result comes from the network-state broadcast Host.connect sends: joining the SSID
		// asked for is reported as OK, and a different one as NG.
		Host.connect("CUBE+B");
		assertEquals(WifiReceiveAction.WIFI_RECEIVE_AP_CONNECTED_OK, heard.get(heard.size() - 1));
		Host.connect("HomeNet");
		assertEquals(WifiReceiveAction.WIFI_RECEIVE_AP_CONNECTED_NG, heard.get(heard.size() - 1));
		connector.removeListener(listener);
	}

	@Test
	public void aRejectedKeyIsReportedAsAWrongPassword() {
		WiFiConnector connector = WiFiConnector.getInstance();
		connector.updateContext(app);
		IWiFiConnectorListener listener = heard::add;
		connector.registerListener(listener);
		// The connection is put into DISCONNECTED before the authentication-error broadcast; with
		// that pair the connector is expected to report a wrong password.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(wifi).setConnectionInfo(info);

		Host.broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));

		assertTrue(heard.contains(WifiReceiveAction.WIFI_RECEIVE_WPA_PASS_ERROR));
		connector.removeListener(listener);
	}
}
