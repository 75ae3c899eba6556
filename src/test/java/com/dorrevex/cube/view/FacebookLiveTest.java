package com.dorrevex.cube.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.dh.research.rtmp.service.RtmpPusherService;
import com.dorrevex.cube.Display;
import com.dorrevex.cube.CameraRun;
import com.dorrevex.cube.Host;
import com.dorrevex.cube.LostConnectionActivity;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.view.cameraviews.MainContainerActivity;
import com.dorrevex.cube.view.firstuse.HomeActivity;
import com.dorrevex.cube.view.live.FacebookLoginActivity;
import com.dorrevex.cube.view.live.LiveStreamConnectionActivity;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sample.dh.mobilenetworkbridge.IRtmpInterface;

/** Facebook Live: sign in, reconnect, and push the camera's live view over RTMP, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FacebookLiveTest.App.class)
public class FacebookLiveTest extends CameraRun {
	/** The app as Android runs it: each binding of its own RtmpPusherService (the first at its start) gets the service's binder. */
	public static class App extends CubeApplication {
		@Override
		public void onCreate() {
			Intent intent = new Intent(this, RtmpPusherService.class);
			shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
					Robolectric.buildService(RtmpPusherService.class, intent).create().get().onBind(intent));
			super.onCreate();
		}
	}

	private Ingest ingest;

	/** The RTMP server the live video's stream URL names: it reads the FLV tags the muxer sends. */
	private static final class Ingest extends Thread {
		final ServerSocket server;
		/** Each tag: its type (8 audio, 9 video), then its body. */
		final List<byte[]> tags = new CopyOnWriteArrayList<>();
		volatile boolean ended;

		Ingest() throws IOException {
			server = new ServerSocket(0, 1, InetAddress.getByName(CameraAPI.CAMERA_HOST));
			start();
		}

		@Override
		public void run() {
			try (ServerSocket s = server; Socket pushed = s.accept(); DataInputStream in = new DataInputStream(pushed.getInputStream())) {
				in.readFully(new byte[13]); // FLV header, PreviousTagSize0
				for (int type; (type = in.read()) >= 0; in.readInt()) {
					byte[] header = new byte[10];
					in.readFully(header);
					byte[] tag = new byte[1 + ((header[0] & 0xff) << 16 | (header[1] & 0xff) << 8 | header[2] & 0xff)];
					tag[0] = (byte) type;
					in.readFully(tag, 1, tag.length - 1);
					tags.add(tag);
				}
			} catch (IOException e) {
				// the muxer closed mid-tag
			}
			ended = true;
		}
	}

	@Before
	public void start() throws Exception {
		ingest = new Ingest();
		System.setProperty(GraphRequest.RTMP_HOST_PROPERTY, CameraAPI.CAMERA_HOST + ":" + ingest.server.getLocalPort());
	}

	@After
	public void stop() throws IOException {
		Host.closeAll();
		ingest.server.close();
		CubeApplication.RTMP_URL = null;
		AccessToken.setCurrentAccessToken(null);
	}

	/** From the app's start on a new camera: the viewfinder's Facebook button, sign-in and Continue. */
	private static Activity signIn() {
		Activity main = Host.openCamera("cube+Camera");
		main.findViewById(R.id.facebook_setting_btn).performClick();
		Activity login = Host.next(main);
		assertTrue(login instanceof FacebookLoginActivity);
		login.findViewById(R.id.login_button).performClick();
		login.findViewById(R.id.continue_btn).performClick();
		Host.mobileData(() -> CubeApplication.RTMP_URL != null);
		return Host.next(login);
	}

	/** Signs in, then reconnects to the camera once the connection screen lets it. */
	private static Activity liveMode() {
		Activity connection = signIn();
		assertFalse(connection.findViewById(R.id.reconnect_btn).isEnabled());
		Host.pass(5000);
		connection.findViewById(R.id.reconnect_btn).performClick();
		return Host.next(connection);
	}

	/** Waits for the live view, turns the live toggle on, and waits until the push is up. */
	private Activity goLive() {
		Activity main = liveMode();
		Display.show(main.findViewById(R.id.surfacePreview));
		Host.until(() -> camera.playing().size() == 1);
		main.findViewById(R.id.facebook_stop_live_button).performClick();
		Host.until(() -> ingest.tags.size() > 20);
		return main;
	}

	@Test
	public void signingInCreatesALiveVideoAndOpensTheConnectionScreen() {
		Activity connection = signIn();

		assertTrue(connection instanceof LiveStreamConnectionActivity);
		assertEquals("rtmp://" + System.getProperty(GraphRequest.RTMP_HOST_PROPERTY) + "/rtmp/" + CubeApplication.VIDEO_ID,
				CubeApplication.RTMP_URL);
		assertTrue(CubeApplication.TOKEN.contains("\"userId\":\"1000\""));
	}

	@Test
	public void anOldCameraAsksForFirmwareAndTheLostConnectionScreenSignsInToo() {
		Activity main = Host.openCamera("CUBE+Camera");
		main.findViewById(R.id.facebook_setting_btn).performClick();
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		assertEquals("Please upgrade firmware!", message.getText().toString());

		Host.connect("cube+Camera"); // the phone joins a new camera's Wi-Fi
		camera.setAlertBits(0x80); // a low battery closes the camera's screens; OK offers the reconnect
		Host.pass(15000);
		Activity low = Host.next(null);
		low.findViewById(R.id.ok_btn).performClick();
		Activity lost = Host.next(low);
		// Cancel, then back, return from the sign-in to the lost connection screen
		for (int i = 0; i < 2; i++) {
			lost.findViewById(R.id.facebook_setting_btn).performClick();
			Activity login = Host.next(lost);
			assertTrue(login instanceof FacebookLoginActivity);
			if (i == 0) {
				login.findViewById(R.id.cancel_btn).performClick();
			} else {
				login.onBackPressed();
			}
			lost = Host.next(login);
			assertTrue(lost instanceof LostConnectionActivity);
		}
	}

	@Test
	public void reconnectOpensTheCameraInLiveMode() {
		Activity main = liveMode();

		assertTrue(main instanceof MainContainerActivity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		assertEquals(View.VISIBLE, main.findViewById(R.id.facebook_stop_live_button).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.facebook_setting_btn).getVisibility());
	}

	@Test
	public void goingLivePushesTheCamerasVideoAndAudioUntilTheToggleEndsIt() {
		Activity main = goLive();
		Host.pass(6000); // the live detector's first phase
		Host.until(() -> Host.texts(main).contains("00:00:02")); // the live timer

		// the inits first: the SPS (and PPS) and the SDP's AAC config 1190, then data
		assertEquals(7, ingest.tags.get(0)[5] & 0x1f);
		assertArrayEquals(new byte[] {8, 0x11, (byte) 0x90}, ingest.tags.get(1));
		assertTrue(ingest.tags.stream().anyMatch(tag -> tag[0] == 9 && (tag[5] & 0x1f) == 5));
		// the stand-in's AAC frames are 7 bytes behind a 4-byte AU header, which is stripped
		assertTrue(ingest.tags.stream().skip(2).filter(tag -> tag[0] == 8).allMatch(tag -> tag.length == 1 + 7));
		assertTrue(ShadowLog.getLogsForTag("dh").stream().anyMatch(log -> log.msg.contains("\"status\":\"LIVE\"")));

		main.findViewById(R.id.facebook_stop_live_button).performClick();
		assertTrue(Host.next(main) instanceof HomeActivity);
		Host.until(() -> ingest.ended);
	}

	@Test
	public void leavingTheLivePageEndsTheStreamAndReturnsHome() {
		Activity main = goLive(); // left before the live detector has seen it live
		Host.home();
		Host.until(() -> ingest.ended);
		Host.reopen();
		assertTrue(Host.next(main) instanceof HomeActivity);
	}

	@Test
	public void theServiceHoldsVideoUntilItsSpsAndWritesBothInitsBeforeData() throws Exception {
		Host.pass(0);
		IRtmpInterface rtmp = ((CubeApplication) RuntimeEnvironment.getApplication()).getRtmpService();
		byte[] idr = {0, 0, 0, 1, 0x65, 1}, sps = {0, 0, 0, 1, 0x67, 2}, aac = {0x21, 3};
		rtmp.initRtmp(("rtmp://" + System.getProperty(GraphRequest.RTMP_HOST_PROPERTY) + "/rtmp/1").toCharArray(), false, true);
		rtmp.sendVideoPacket(idr, 0, idr.length, -1); // before any SPS: dropped
		rtmp.sendAudioPacket(aac, 0, aac.length, -1); // no config given: the default one, then the frame before the inits went out: dropped
		rtmp.sendVideoPacket(sps, 0, sps.length, -1);
		rtmp.sendVideoPacket(idr, 0, idr.length, -1);
		rtmp.sendAudioPacket(aac, 0, aac.length, -1);
		Host.until(() -> ingest.tags.size() >= 4);

		assertArrayEquals(new byte[] {9, 0, 0, 0, 1, 0x67, 2}, ingest.tags.get(0));
		assertArrayEquals(new byte[] {8, 0x14, 0x10}, ingest.tags.get(1));
		assertArrayEquals(new byte[] {9, 0, 0, 0, 1, 0x65, 1}, ingest.tags.get(2));
		assertArrayEquals(new byte[] {8, 0x21, 3}, ingest.tags.get(3));
	}
}
