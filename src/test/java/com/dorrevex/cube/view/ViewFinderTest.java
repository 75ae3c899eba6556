/*
 * Drives the viewfinder page from the app's start and checks both the app's widgets and the
 * camera's state, which it reads back over the camera's config CGI. open() must come first in
 * every test: it sets main, which the lookup helpers start from. finder and panel search the
 * fragment managers for the viewfinder page and its child panels, and view, text and checked read
 * widgets through them. tap and choose wait on busy(), the progress overlay, so a step goes on
 * only after the camera has answered. What happens on the camera itself (pressRecord,
 * setSdRemaining) reaches the app through its polling, which Host.pass moves on.
 */
package com.dorrevex.cube.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevex.cube.CameraRun;
import com.dorrevex.cube.Host;
import com.dorrevex.cube.LostConnectionActivity;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.VerticalViewPager;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.view.album.AlbumActivity;
import com.dorrevex.cube.view.alert.SdCardFullActivity;
import com.dorrevex.cube.view.cameraviews.ViewFinderPage;
import com.dorrevex.cube.view.cameraviews.ViewSlideMenu;
import com.dorrevex.cube.view.cameraviews.panel.impl.PhotoPanel;
import com.dorrevex.cube.view.cameraviews.panel.impl.SlowMotionPanel;
import com.dorrevex.cube.view.cameraviews.panel.impl.TimelapsePanel;
import com.dorrevex.cube.view.cameraviews.panel.impl.VideoPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The viewfinder's modes, photos, recording and quick settings against the camera stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ViewFinderTest extends CameraRun {
	// the camera has 6 files at start, the last P0006.JPG, and is in VIDEO mode
	private FragmentActivity main;

	/** From the app's start to the viewfinder, the first page, past its first-use overlay. */
	private void open() {
		// Cast so finder can read the support fragment manager.
		main = (FragmentActivity) Host.openCamera("CUBE+Camera");
		main.findViewById(R.id.show_page).performClick();
		// Lets work already due run, so the page's fragments are attached before any lookup.
		Host.pass(0);
	}

	private ViewFinderPage finder() {
		// Throws rather than returning null, so a missing page fails at the lookup with a clear
		// message.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ViewFinderPage) {
				return (ViewFinderPage) f;
			}
		}
		throw new IllegalStateException("no viewfinder");
	}

	private Fragment panel(Class<? extends Fragment> type) {
		// The first child fragment that is an instance of type; a subclass matches too.
		for (Fragment f : finder().getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new IllegalStateException("no " + type);
	}

	private View view(Class<? extends Fragment> panel, int id) {
		// Throws NullPointerException if the panel has no view yet.
		return panel(panel).getView().findViewById(id);
	}

	private View view(int id) {
		return finder().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private boolean shown(Class<? extends Fragment> panel) {
		// A hidden panel is still found by panel(), so this tells which panel is in front.
		return !panel(panel).isHidden();
	}

	private boolean checked(Class<? extends Fragment> panel, int id) {
		return ((Checkable) view(panel, id)).isChecked();
	}

	private boolean busy() {
		// Passing 0 ms first lets pending answers reach the overlay; inside Host.until, every
		// check does this.
		Host.pass(0);
		return view(R.id.viewfinder_progressBar).getVisibility() == View.VISIBLE;
	}

	private void click(Class<? extends Fragment> panel, int id) {
		view(panel, id).performClick();
	}

	/** Taps a control and waits until the camera has answered (the progress overlay is gone). */
	private void tap(View control) {
		control.performClick();
		Host.until(() -> !busy());
	}

	private boolean timerRuns() {
		// The timer reads 00:00:00 when idle, so any other text means it is counting.
		return !"00:00:00".equals(text(R.id.tv_record_time));
	}

	private String lastFile() {
		// The app's own record of the camera's newest file, compared with names such as P0007.JPG.
		return ((CubeApplication) main.getApplication()).getLastOneFile().getName();
	}

	/** Opens the slide menu from the panel shown and picks a mode. */
	private void choose(Class<? extends Fragment> from, int menuButton, int modeButton, Class<? extends Fragment> to) {
		// The menu must replace the panel before a mode is picked; the wait then needs both the
		// overlay gone and the new panel in front.
		click(from, menuButton);
		Host.pass(0);
		assertTrue(shown(ViewSlideMenu.class) && !shown(from));
		click(ViewSlideMenu.class, modeButton);
		Host.until(() -> !busy() && shown(to));
		assertFalse(shown(ViewSlideMenu.class));
	}

	private void toPhoto() {
		choose(VideoPanel.class, R.id.video_panel_menu_button, R.id.photo_button, PhotoPanel.class);
	}

	/** Whether a finger dragging down the viewfinder drags the pager, toward the details above it. */
	private boolean swipes() {
		// A downward drag of 80 px at x 160, from y 50 to 130. The pager takes the gesture if it
		// intercepts the MOVE, and the CANCEL resets it so the next call starts clean.
		VerticalViewPager pager = main.findViewById(R.id.verticalviewpager);
		long t = SystemClock.uptimeMillis();
		pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 50, 0));
		boolean drags = pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 130, 0));
		pager.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_CANCEL, 160, 130, 0));
		return drags;
	}

	private void rotate(String qualifier) {
		// Qualifiers such as "+land" change only the orientation; because the activity is not
		// recreated, main and its fragments stay valid.
		RuntimeEnvironment.setQualifiers(qualifier);
		main.onConfigurationChanged(main.getResources().getConfiguration()); // it handles rotation itself
		Host.pass(0);
	}

	/** The camera's answer to a get, as any client on its network reads it. */
	private static String cameraGet(String property) {
		String reply = fetch("/cgi-bin/Config.cgi?action=get&property=" + property);
		// The text after the first '=', trimmed of line ends; a reply without '=' gives indexOf
		// -1, and substring(0) then returns the whole reply.
		return reply.substring(reply.indexOf('=') + 1).trim();
	}

	private static String fetch(String path) {
		try (InputStream in = new URL(CameraAPI.IP_ADDRESS + path).openStream()) {
			// The "\\A" delimiter reads the whole stream as one token; an empty reply throws
			// NoSuchElementException, which is wrapped below.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void theSlideMenuSwitchesTheCameraModeAndItsPanel() {
		open();
		assertTrue(shown(VideoPanel.class));
		toPhoto();
		assertEquals("CAMERA", cameraGet("Camera.Menu.UIMode"));
		choose(PhotoPanel.class, R.id.photo_panel_menu_button, R.id.slow_motion_button, SlowMotionPanel.class);
		assertEquals("SLOWMOTION", cameraGet("Camera.Menu.UIMode"));
		choose(SlowMotionPanel.class, R.id.slow_motion_panel_menu_button, R.id.timelapse_button, TimelapsePanel.class);
		assertEquals("TIMELAPSE", cameraGet("Camera.Menu.UIMode"));
		choose(TimelapsePanel.class, R.id.timelapse_panel_menu_button, R.id.video_button, VideoPanel.class);
		assertEquals("VIDEO", cameraGet("Camera.Menu.UIMode"));
	}

	@Test
	public void aPhotoBecomesTheLastFileThumbnail() {
		open();
		toPhoto();
		click(PhotoPanel.class, R.id.capture_button);
		// The camera starts with P0006.JPG, so its next photo is P0007.JPG.
		Host.until(() -> !busy() && "P0007.JPG".equals(lastFile()));
		assertEquals("100MEDIA/P0007.JPG", cameraGet("Camera.Record.TheLastFileName"));
		assertNotNull(((ImageView) view(PhotoPanel.class, R.id.photo_to_album_btn)).getDrawable());
		assertTrue(view(PhotoPanel.class, R.id.capture_button).isEnabled());
	}

	@Test
	public void theSelfTimerCountsDownBeforeTheCapture() {
		open();
		toPhoto();
		view(R.id.delay_capture).performClick();
		assertEquals("3s", text(R.id.delay_capture));
		click(PhotoPanel.class, R.id.capture_button);
		List<String> counts = new ArrayList<>();
		Host.until(() -> {
			String count = text(R.id.delayCaptureCount);
			if (!count.isEmpty() && !counts.contains(count)) {
				counts.add(count);
			}
			return "P0007.JPG".equals(lastFile());
		});
		assertEquals("[3, 2, 1]", counts.toString()); // the capture goes out on the tick after 1
		assertEquals(View.GONE, view(R.id.delayCaptureCount).getVisibility());
	}

	@Test
	public void aLongPressTakesABurstAndReleasingEndsIt() {
		open();
		toPhoto();
		View capture = view(PhotoPanel.class, R.id.capture_button);
		TextView count = (TextView) view(PhotoPanel.class, R.id.burst_count);
		long down = SystemClock.uptimeMillis();
		capture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Every check passes another 100 ms while the finger stays down, until the count shows 10
		// and the burst file is the newest.
		Host.until(() -> { // held while the burst counts
			Host.pass(100);
			return "10".equals(count.getText().toString()) && "B0007.JPG".equals(lastFile());
		});
		capture.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.GONE, count.getVisibility());
		Host.until(() -> "CAMERA".equals(cameraGet("Camera.Menu.UIMode")));
		// The camera starts with 6 files, and the burst adds one to the count.
		assertEquals("7", cameraGet("Camera.Total.File.Number"));

		capture.performLongClick(); // a quick hold, released before the camera answers
		capture.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		Host.until(() -> ShadowLog.getLogsForTag("dh").stream().filter(log -> log.msg.startsWith("leaveBurstMode:")).count() == 3); // left again on the burst mode's answer
		assertEquals("CAMERA", cameraGet("Camera.Menu.UIMode"));
		// The quick hold adds no file.
		assertEquals("7", cameraGet("Camera.Total.File.Number"));
	}

	@Test
	public void recordingRunsTheTimerLocksTheSwitchesAndEndsOnTheNewClip() {
		open();
		tap(view(VideoPanel.class, R.id.video_record_button));
		Host.until(this::timerRuns);
		// All three stay disabled while recording.
		assertFalse(view(R.id.resolution_swtich).isEnabled() || view(R.id.tv_fps).isEnabled() || view(R.id.slide_down_btn).isEnabled());
		click(VideoPanel.class, R.id.capture_from_video_button);
		Host.until(() -> !busy() && "P0007.JPG".equals(lastFile()));
		tap(view(VideoPanel.class, R.id.video_record_button));
		// Numbers run on across prefixes: the photo taken while recording was 7, so the clip is
		// M0008, then S0009 and T0010.
		Host.until(() -> "M0008.MOV".equals(lastFile()));
		assertFalse(timerRuns());
		assertTrue(view(R.id.resolution_swtich).isEnabled() && view(R.id.tv_fps).isEnabled() && view(R.id.slide_down_btn).isEnabled());

		choose(VideoPanel.class, R.id.video_panel_menu_button, R.id.slow_motion_button, SlowMotionPanel.class);
		tap(view(SlowMotionPanel.class, R.id.slow_motion_record_button));
		Host.until(this::timerRuns);
		tap(view(SlowMotionPanel.class, R.id.slow_motion_record_button));
		Host.until(() -> "S0009.MOV".equals(lastFile()));
		choose(SlowMotionPanel.class, R.id.slow_motion_panel_menu_button, R.id.timelapse_button, TimelapsePanel.class);
		tap(view(TimelapsePanel.class, R.id.timelapse_record_button));
		Host.until(this::timerRuns);
		tap(view(TimelapsePanel.class, R.id.timelapse_record_button));
		Host.until(() -> "T0010.MOV".equals(lastFile()));
	}

	@Test
	public void recordingStartedAndStoppedOnTheCameraReachesTheViewfinder() {
		open();
		camera.pressRecord();
		Host.pass(15000); // the keep-alive's poll sees the recording bit
		Host.until(() -> checked(VideoPanel.class, R.id.video_record_button) && timerRuns());
		assertFalse(view(R.id.resolution_swtich).isEnabled() || view(R.id.slide_down_btn).isEnabled());
		camera.pressRecord();
		Host.pass(15000);
		Host.until(() -> !checked(VideoPanel.class, R.id.video_record_button));
		assertFalse(timerRuns());
		assertTrue(view(R.id.resolution_swtich).isEnabled() && view(R.id.slide_down_btn).isEnabled());
	}

	@Test
	public void quickSettingsSetTheCameraAndShowItsValue() {
		open();
		tap(view(R.id.resolution_swtich));
		// Joined into one string so a single assertion checks both the camera's value and the
		// switch's label.
		assertEquals("1440P30 1440", cameraGet("Camera.Menu.VideoRes") + " " + text(R.id.resolution_swtich));
		tap(view(R.id.resolution_swtich));
		tap(view(R.id.tv_fps));
		// A second resolution tap followed by an FPS tap gives 720P60.
		assertEquals("720P60 720 60FPS", cameraGet("Camera.Menu.VideoRes") + " " + text(R.id.resolution_swtich) + " " + text(R.id.tv_fps));
		toPhoto();
		tap(view(R.id.pixel_switch));
		assertEquals("3MP 3MP", cameraGet("Camera.Menu.ImageRes") + " " + text(R.id.pixel_switch));
		choose(PhotoPanel.class, R.id.photo_panel_menu_button, R.id.timelapse_button, TimelapsePanel.class);
		view(R.id.timelapse_interval).performClick();
		// Clicked without tap, so the wait is on the label instead of the overlay.
		Host.until(() -> "3 sec".equals(text(R.id.timelapse_interval)));
		assertEquals("3SEC", cameraGet("Camera.Menu.Timelapse"));
	}

	@Test
	public void theThumbnailOpensTheFileInTheAlbumAndTheArrowShowsTheDetails() {
		open();
		Host.until(() -> ((ImageView) view(VideoPanel.class, R.id.video_to_album_btn)).getDrawable() != null);
		click(VideoPanel.class, R.id.video_to_album_btn);
		Activity album = Host.next(main);
		assertTrue(album instanceof AlbumActivity);
		// The album opens on the file the thumbnail showed, the newest at start.
		assertTrue(Host.texts(album).contains("P0006.JPG"));
		album.onBackPressed();
		assertEquals(main, Host.settle());
		assertTrue(swipes());
		view(R.id.slide_down_btn).performClick();
		// The arrow moves the pager to item 0 once a second has passed.
		Host.pass(1000);
		assertEquals(0, ((VerticalViewPager) main.findViewById(R.id.verticalviewpager)).getCurrentItem());
	}

	@Test
	public void aFullCardOpensItsAlertAndALostSessionTheLostConnectionScreen() {
		open();
		camera.setSdRemaining(0);
		click(VideoPanel.class, R.id.video_record_button);
		Activity alert = Host.next(main);
		assertTrue(alert instanceof SdCardFullActivity);
		alert.findViewById(R.id.ok_btn).performClick();
		assertEquals(main, Host.settle());
		fetch("/cgi-bin/User.cgi?action=login&user=admin&pass=admin"); // another phone takes the camera's session
		click(VideoPanel.class, R.id.video_record_button);
		assertTrue(Host.next(main) instanceof LostConnectionActivity);
	}

	@Test
	public void theViewfinderOpensOnTheCamerasRecordingAndStopsBackToIdle() throws Exception {
		camera.pressRecord();
		// Real time passes before the app connects, so the timer has to start from the camera's
		// recording time.
		Thread.sleep(4000);
		open();
		String[] first = new String[1];
		Host.until(() -> !"00:00:00".equals(first[0] = text(R.id.tv_record_time)));
		// Zero-padded HH:MM:SS strings sort in time order, so compareTo works as a time
		// comparison.
		assertTrue(first[0], first[0].compareTo("00:00:05") >= 0); // from the camera's time, not from 0
		assertTrue(checked(VideoPanel.class, R.id.video_record_button));
		assertEquals(View.GONE, view(VideoPanel.class, R.id.video_panel_menu_button).getVisibility());
		assertEquals(View.VISIBLE, view(VideoPanel.class, R.id.capture_from_video_button).getVisibility());
		assertFalse(view(R.id.resolution_swtich).isEnabled());
		assertFalse(swipes());

		tap(view(VideoPanel.class, R.id.video_record_button));
		assertFalse(checked(VideoPanel.class, R.id.video_record_button));
		assertEquals(View.VISIBLE, view(VideoPanel.class, R.id.video_panel_menu_button).getVisibility());
		assertEquals(View.GONE, view(VideoPanel.class, R.id.capture_from_video_button).getVisibility());
		assertTrue(view(VideoPanel.class, R.id.video_record_button).isEnabled() && view(R.id.resolution_swtich).isEnabled());
		assertTrue(swipes());
	}

	@Test
	public void rotatingKeepsTheRecordingAndLandscapeLocksTheSwipe() {
		open();
		rotate("+land");
		// Landscape blocks the swipe even when nothing is recording.
		assertFalse(swipes());
		rotate("+port");
		tap(view(VideoPanel.class, R.id.video_record_button));
		Host.until(this::timerRuns);
		rotate("+land");
		assertTrue(checked(VideoPanel.class, R.id.video_record_button));
		assertEquals(View.VISIBLE, view(VideoPanel.class, R.id.capture_from_video_button).getVisibility());
		rotate("+port");
		assertFalse(swipes()); // still recording
		tap(view(VideoPanel.class, R.id.video_record_button));
		assertTrue(swipes());
	}

	@Test
	public void refusedRepliesLeaveThePanelsAsTheCameraIs() {
		open();
		tap(view(VideoPanel.class, R.id.video_record_button));
		camera.pressRecord(); // the camera stops on its own: the app's stop is refused
		tap(view(VideoPanel.class, R.id.video_record_button));
		// The refused stop leaves the record button checked and the menu disabled.
		assertTrue(checked(VideoPanel.class, R.id.video_record_button));
		assertFalse(view(VideoPanel.class, R.id.video_panel_menu_button).isEnabled());
		Host.pass(15000); // until the keep-alive tells it stopped
		Host.until(() -> !checked(VideoPanel.class, R.id.video_record_button));
		assertTrue(view(VideoPanel.class, R.id.video_panel_menu_button).isEnabled() && view(R.id.slide_down_btn).isEnabled());

		toPhoto();
		camera.setSdRemaining(0);
		click(PhotoPanel.class, R.id.capture_button);
		// A capture refused for a full card opens the alert.
		assertTrue(Host.next(main) instanceof SdCardFullActivity);
		// Both controls are enabled again and the overlay is gone, as they were before the refused
		// capture.
		assertTrue(view(PhotoPanel.class, R.id.capture_button).isEnabled() && view(PhotoPanel.class, R.id.photo_panel_menu_button).isEnabled());
		assertFalse(busy());
	}
}
