package com.dorrevex.cube;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevex.cube.view.ShowBrandActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: the phone's Wi-Fi radio (as Robolectric's WifiManager
 * shadow gives it), the passing of time, and the screens that a screen opens.
 */
public final class Host {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/** The radio hears these access points, strongest first. */
	public static void scan(String... ssids) {
		List<ScanResult> results = new ArrayList<>();
		for (int i = 0; i < ssids.length; i++) {
			ScanResult result = new ScanResult();
			result.SSID = ssids[i];
			result.BSSID = String.format("02:00:00:00:00:%02x", i);
			result.level = -40 - 10 * i;
			result.capabilities = "[WPA2-PSK-CCMP][ESS]";
			results.add(result);
		}
		shadowOf(wifi()).setScanResults(results);
		broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	/** The phone joins ssid, and says so with the sticky network-state broadcast a phone keeps. */
	public static void connect(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid); // read back quoted, as a phone gives it
		shadowOf(info).setRssi(-50);
		shadowOf(wifi()).setConnectionInfo(info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		app().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
		pass(0);
	}

	/**
	 * Runs the app until done while the phone's mobile data is up: Android offers its cellular
	 * network to each request the app makes for one.
	 */
	public static void mobileData(BooleanSupplier done) {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
		shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
		for (int capability : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
				NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
				NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED, NetworkCapabilities.NET_CAPABILITY_NOT_BANDWIDTH_CONSTRAINED}) {
			shadowOf(cellular).addCapability(capability);
		}
		until(() -> {
			shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), cellular); // the shadow's active network is the mobile one
			return done.getAsBoolean();
		});
	}

	public static void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		pass(0);
	}

	/** Lets this much of the phone's time pass on the main looper. */
	public static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until done holds, while the app's threads talk to the camera. */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			pass(0);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The screens open in the task, the newest last, with the controllers that run their lifecycles. */
	private static final List<ActivityController<? extends Activity>> task = new ArrayList<>();

	/** Launches screen, as the launcher (or another app) would. */
	public static <A extends Activity> A start(Class<A> screen) {
		ActivityController<A> controller = Robolectric.buildActivity(screen).setup();
		task.add(controller);
		return controller.get();
	}

	/** The screen that from opened (or the application, for screens opened from it), once it opens. */
	public static Intent opened(Activity from) {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = from != null ? shadowOf(from).getNextStartedActivity() : null) != null
				|| (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Opens the screen that from opened, as the phone would: the screen below pauses, the new one
	 * comes up, then the one below stops, and is destroyed if it finished.
	 */
	public static Activity next(Activity from) {
		Intent intent = opened(from);
		ActivityController<? extends Activity> below = task.isEmpty() ? null : task.get(task.size() - 1);
		if (below != null) {
			below.pause();
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			closeAll();
			below = null;
		}
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			task.add(Robolectric.buildActivity(screen, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (below != null) {
			below.stop();
			if (below.get().isFinishing()) {
				below.destroy();
				task.remove(below);
			}
		}
		return task.get(task.size() - 1).get();
	}

	/** Closes the screens that finished on top of the task, and brings back the one below them. */
	public static Activity settle() {
		pass(0);
		boolean closed = false;
		while (!task.isEmpty() && task.get(task.size() - 1).get().isFinishing()) {
			ActivityController<? extends Activity> top = task.remove(task.size() - 1);
			top.pause().stop().destroy();
			closed = true;
		}
		if (task.isEmpty()) {
			return null;
		}
		if (closed) {
			task.get(task.size() - 1).restart().resume();
		}
		return task.get(task.size() - 1).get();
	}

	/** The user presses Home: the screen on top pauses and stops. */
	public static void home() {
		task.get(task.size() - 1).pause().stop();
	}

	/** The user comes back to the app: the screen on top restarts and resumes. */
	public static void reopen() {
		task.get(task.size() - 1).restart().resume();
		pass(0);
	}

	/** Ends the run: every screen still open is destroyed, as when the task is cleared. */
	public static void closeAll() {
		for (int i = task.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = task.get(i);
			if (i == task.size() - 1) {
				controller.pause();
			}
			controller.stop().destroy();
		}
		task.clear();
		shadowOf(wifi()).setScanResults(new ArrayList<>()); // the app's scan timer runs on: its scans then post nothing
	}

	/** From the app's start to the camera list, with the phone on ssid's Wi-Fi. */
	public static Activity cameraList(String ssid) {
		scan(ssid);
		connect(ssid);
		Activity splash = start(ShowBrandActivity.class);
		pass(1500);
		Activity home = next(splash);
		home.findViewById(R.id.home_start_btn).performClick();
		return next(home);
	}

	/** From the app's start to the camera's screen (MainContainerActivity), on ssid's Wi-Fi. */
	public static Activity openCamera(String ssid) {
		Activity list = cameraList(ssid);
		list.findViewById(R.id.cameraList_skip_button).performClick();
		return next(list);
	}

	/** The texts a screen shows, in order. */
	public static List<String> texts(Activity activity) {
		pass(0);
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
