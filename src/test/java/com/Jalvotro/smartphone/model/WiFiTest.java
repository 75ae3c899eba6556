package com.Jalvotro.smartphone.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.Jalvotro.smartphone.ApiConstant.WifiReceiveAction;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.WifiAP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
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
		connectedTo("CUBE+A", NetworkInfo.State.CONNECTED);
		shadowOf(wifi).setScanResults(Arrays.asList(ap("HomeNet", -30), ap("CUBE+B", -60), ap("cube+C", -40),
				ap("CUBE+B", -80), ap("CUBE+A", -70)));
		WiFiApLister lister = new WiFiApLister(app, true, false, "CUBE+", "cube+");
		lister.registerListener(heard::add);

		broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		assertTrue(heard.contains(WifiReceiveAction.WIFI_RECEIVE_UPDATE_SCAN_CAMERA_AP_RESULTS));
		List<String> ssids = new ArrayList<>();
		for (WifiAP ap : lister.getCameraApList()) ssids.add(ap.getSSID());
		assertEquals(Arrays.asList("CUBE+A", "cube+C", "CUBE+B"), ssids);
		assertEquals(Constants.WIFI_AP_STATE.CONNECTED, lister.getCameraApList().get(0).getState());
		assertEquals(Constants.WIFI_AP_STATE.AVAILABLE, lister.getCameraApList().get(1).getState());
	}

	@Test
	public void reportsNoCameraWhenNoSsidHasThePrefix() {
		connectedTo("HomeNet", NetworkInfo.State.CONNECTED);
		shadowOf(wifi).setScanResults(Arrays.asList(ap("HomeNet", -30), ap("Cafe", -50)));
		WiFiApLister lister = new WiFiApLister(app, true, false, "CUBE+", "");
		lister.registerListener(heard::add);

		broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		assertTrue(heard.contains(WifiReceiveAction.WIFI_RECEIVE_NOT_FOUND_CAMERA_AP));
		assertTrue(lister.getCameraApList().isEmpty());
	}

	@Test
	public void joinsTheCameraApAndTellsWhetherItIsTheOneAskedFor() {
		WiFiConnector connector = WiFiConnector.getInstance();
		connector.updateContext(app);
		connector.registerListener(heard::add);

		connector.connectCameraAP("CUBE+B", "1234567890");

		WifiConfiguration saved = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"CUBE+B\"", saved.SSID);
		assertEquals("\"1234567890\"", saved.preSharedKey);
		connectedTo("CUBE+B", NetworkInfo.State.CONNECTED);
		assertEquals(WifiReceiveAction.WIFI_RECEIVE_AP_CONNECTED_OK, heard.get(heard.size() - 1));
		connectedTo("HomeNet", NetworkInfo.State.CONNECTED);
		assertEquals(WifiReceiveAction.WIFI_RECEIVE_AP_CONNECTED_NG, heard.get(heard.size() - 1));
		connector.removeListener(heard::add);
	}

	@Test
	public void aRejectedKeyIsReportedAsAWrongPassword() {
		WiFiConnector connector = WiFiConnector.getInstance();
		connector.updateContext(app);
		IWiFiConnectorListener listener = heard::add;
		connector.registerListener(listener);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(wifi).setConnectionInfo(info);

		broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));

		assertTrue(heard.contains(WifiReceiveAction.WIFI_RECEIVE_WPA_PASS_ERROR));
		connector.removeListener(listener);
	}

	private void connectedTo(String ssid, NetworkInfo.State state) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid); // read back quoted, as a phone gives it
		shadowOf(info).setRssi(-70);
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, state);
		broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
	}

	private void broadcast(Intent intent) {
		// the phone's network state is sticky, as Android keeps it
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) app.sendStickyBroadcast(intent);
		else app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ScanResult ap(String ssid, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = "00:11:22:33:44:" + Math.abs(ssid.hashCode() % 90 + 10);
		result.level = level;
		return result;
	}
}
