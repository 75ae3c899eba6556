package examples;

import android.app.Activity;
import android.widget.EditText;

import com.dh.MainActivity;
import com.dorrevex.cube.Host;
import com.dorrevex.cube.R;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.view.ShowBrandActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

/**
 * Runs the app as a phone would, with Robolectric as the host: it launches a screen, lets time
 * pass, follows the screens it opens, and prints what each one shows. Not part of the tests:
 * mvn -q test -Dtest=RunCube#app (or #rtspSample) -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunCube {

	/**
	 * The start, against the camera stand-in at the camera setting (the pom sets cube.camera.host): the
	 * splash, HomeActivity, the camera list (the phone is on the camera's Wi-Fi), then the camera.
	 */
	@Test
	public void app() throws Exception {
		CameraStandIn camera = new CameraStandIn();
		camera.start(CameraAPI.CAMERA_HOST);
		Host.connect("CUBE+Camera");
		Activity splash = show(Host.start(ShowBrandActivity.class));
		Host.pass(1500);
		Activity home = show(Host.next(splash));
		home.findViewById(R.id.home_start_btn).performClick();
		Activity cameraList = show(Host.next(home));
		Host.scan("CUBE+Camera", "HomeNet");
		show(cameraList);
		cameraList.findViewById(R.id.cameraList_skip_button).performClick();
		Activity main = Host.next(cameraList);
		Host.pass(1000);
		show(main);
		Host.closeAll();
		camera.stop();
	}

	/** The RTSP sample screen with its two stream views: each field gets a stream of the camera stand-in. */
	@Test
	public void rtspSample() throws Exception {
		CameraStandIn camera = new CameraStandIn();
		camera.start(CameraAPI.CAMERA_HOST);
		Activity sample = show(Host.start(MainActivity.class));
		((EditText) sample.findViewById(com.dh.research.sample.dh.rtspclient.R.id.url01)).setText("rtsp://" + CameraAPI.CAMERA_HOST + "/liveRTSP/v1");
		sample.findViewById(com.dh.research.sample.dh.rtspclient.R.id.connectButton01).performClick();
		((EditText) sample.findViewById(com.dh.research.sample.dh.rtspclient.R.id.url02)).setText("rtsp://" + CameraAPI.CAMERA_HOST + "/liveRTSP/av2");
		sample.findViewById(com.dh.research.sample.dh.rtspclient.R.id.connectButton02).performClick();
		Thread.sleep(2000);
		show(sample);
		System.out.println("   the camera plays " + camera.playing());
		Host.closeAll();
		Thread.sleep(1000);
		System.out.println("   after the screen closed, the camera plays " + camera.playing());
		camera.stop();
	}

	static Activity show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		for (String text : Host.texts(activity)) {
			System.out.println("   " + text);
		}
		return activity;
	}
}
