/*
 * Runs the sample activity's two RTSP fields against the camera at CameraAPI.CAMERA_HOST and
 * counts, through the Display shadows named in @Config, the IDR pictures decoded onto each
 * SurfaceView. CameraRun starts the camera before each test and closes the screens after it;
 * camera.playing() lists the stream paths being served.
 */
package com.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.EditText;

import com.dh.research.sample.dh.rtspclient.R;
import com.dorrevex.cube.Display;
import com.dorrevex.cube.CameraRun;
import com.dorrevex.cube.Host;
import com.dorrevex.cube.model.api.CameraAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** The RTSP sample screen: two URL fields, each with its connect button and its view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Display.SurfaceViewShadow.class, Display.DecoderShadow.class})
public class RtspSampleTest extends CameraRun {
	private Activity sample;

	@Before
	public void openSample() {
		sample = Host.start(MainActivity.class);
}

	private void connect(int field, int button, String url) {
		((EditText) sample.findViewById(field)).setText(url);
		sample.findViewById(button).performClick();
	}

	private Surface surface(int view) {
		return ((SurfaceView) sample.findViewById(view)).getHolder().getSurface();
	}

	@Test
	public void eachFieldPlaysItsOwnStreamIntoItsViewUntilItIsReplacedOrTheScreenLeaves() {
		connect(R.id.url01, R.id.connectButton01, "rtsp://" + CameraAPI.CAMERA_HOST + "/liveRTSP/v1");
		// Waiting for more than three pictures shows the stream keeps decoding, not that a single
		// frame got through.
		Host.until(() -> Display.frames(surface(R.id.StreamView01)) > 3);
		assertEquals(0, Display.frames(surface(R.id.StreamView02)));
		connect(R.id.url02, R.id.connectButton02, "rtsp://" + CameraAPI.CAMERA_HOST + "/liveRTSP/av2");
		Host.until(() -> Display.frames(surface(R.id.StreamView02)) > 3);

		// the first field's next stream stops its last one; the second plays on
		connect(R.id.url01, R.id.connectButton01, "rtsp://" + CameraAPI.CAMERA_HOST + "/liveRTSP/v2");
		Host.until(() -> !camera.playing().contains("/liveRTSP/v1"));
		// Sampled after the first field switches, so the next wait proves the second view still
		// gets new pictures.
		int second = Display.frames(surface(R.id.StreamView02));
		Host.until(() -> Display.frames(surface(R.id.StreamView02)) > second);
		// The untouched av2 stays first and the replacement v2 follows it; v1 is gone.
		assertEquals(Arrays.asList("/liveRTSP/av2", "/liveRTSP/v2"), camera.playing());

		// Home only pauses and stops the screen, so the wait passes only if stopping ends both
		// sessions.
		Host.home();
		Host.until(() -> camera.playing().isEmpty());
	}

	@Test
	public void aUrlNoServerAnswersLeavesTheScreenAsItWas() {
		List<String> texts = Host.texts(sample);
		// Per the test name nothing answers on port 8554; the wait ends on the RtspClient log line
		// reporting the session ended.
		connect(R.id.url01, R.id.connectButton01, "rtsp://" + CameraAPI.CAMERA_HOST + ":8554/liveRTSP/v1");
		Host.until(() -> ShadowLog.getLogsForTag("RtspClient").stream().anyMatch(l -> l.msg.startsWith("session ended")));

		// Only the first text, the field just typed into, may differ; every other shown text must
		// be as before.
		texts.set(0, "rtsp://" + CameraAPI.CAMERA_HOST + ":8554/liveRTSP/v1");
		assertEquals(texts, Host.texts(sample));
		assertFalse(sample.isFinishing());
		assertEquals(0, Display.frames(surface(R.id.StreamView01)));
	}
}
