/*
 * Drives the app's album screens under Robolectric against the camera the tests shoot with, and
 * checks both what the screens show and what ends up on the camera and on the phone. Helpers walk
 * from the camera screen to the folder list, open a folder's grid, wait for thumbnails or a full
 * photo, and read texts and dialogs; each test chains them, then acts through clicks, long
 * presses, seek-bar moves and flings. The Printer shadow, registered in @Config, answers the app's
 * Bluetooth socket, and its static fields pass the status to answer and the request it read
 * between the test thread and its own worker thread.
 */
package com.dorrevex.cube.view.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrevex.cube.CameraRun;
import com.dorrevex.cube.Host;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The album: the camera's files in folders, a grid, one file, and what can be done with them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlbumTest.Printer.class)
public class AlbumTest extends CameraRun {

	/** A Polaroid ZIP's RFCOMM link: it reads the 16-byte status request and answers 34 bytes, b[8] the status. */
	@Implements(BluetoothDevice.class)
	public static class Printer extends ShadowBluetoothDevice {
		/**
		 * Written by the test thread and read by the socket's worker thread, hence volatile; only
		 * its low byte reaches the answer through the cast, so 3 becomes byte 3 and 20 becomes
		 * byte 20.
		 */
		static volatile int status;
		/**
		 * Stays null until a worker has read a full 16-byte request; each later socket's worker
		 * overwrites it with its own request.
		 */
		static volatile byte[] request;

		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
			// The shadowed socket has no real link: what the app writes collects in the
			// output-stream sink, and what the app reads comes from the input-stream feeder.
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			// The reply runs on its own thread because readFully blocks until the app has written;
			// the socket must be returned first so the app can get it and write.
			new Thread(() -> {
				try {
					byte[] asked = new byte[16];
					// readFully waits for exactly 16 bytes; a stream that ends sooner throws
					// EOFException, an IOException, which lands in the catch below.
					new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(asked);
					request = asked;
					// All bytes but b[8] stay zero.
					byte[] answer = new byte[34];
					answer[8] = (byte) status;
					OutputStream out = shadowOf(socket).getInputStreamFeeder();
					out.write(answer);
					out.flush();
				} catch (IOException e) {
					// The exception ends only the worker thread and does not fail the test
					// directly; the request field is then left unchanged.
					throw new IllegalStateException(e);
				}
			}).start();
			return socket;
		}
	}

	@After
	public void forgetImages() {
		Host.closeAll();
		ImageLoader.getInstance().destroy(); // its memory cache would outlive the app's process
	}

	/** From the app's start to the album's folders: down to the detail page, then "view all". */
	private static Activity folders() {
		Activity main = Host.openCamera("CUBE+Camera");
		main.findViewById(R.id.slide_down_btn).performClick();
		// Runs the work that the slide-down click queued before the next button is clicked.
		Host.pass(0);
		main.findViewById(R.id.view_all_button).performClick();
		Activity album = Host.next(main);
		ListView folders = album.findViewById(R.id.folder_list);
		// The folder list fills only after the listing arrives, so this polls until more than one
		// row exists.
		Host.until(() -> folders.getAdapter().getCount() > 1);
		return album;
	}

	/** Opens the folder row, and waits for its grid's thumbnails. */
	private static GridView grid(Activity album, int row) {
		((ListView) album.findViewById(R.id.folder_list)).performItemClick(null, row, row);
		Host.pass(0);
		GridView grid = album.findViewById(R.id.file_list);
		Host.until(() -> {
			// An empty grid passes at once, because the loop has nothing to check.
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (((FileInfo) grid.getAdapter().getItem(i)).getThumbnail() == null) {
					return false;
				}
			}
			return true;
		});
		return grid;
	}

	private static ImageView photo(Activity album) {
		ImageView photo = album.findViewById(R.id.file_detail);
		// Keeps waiting while the view holds no BitmapDrawable or a bitmap of any width other than
		// 640.
		Host.until(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 640);
		return photo;
	}

	private static void longPress(GridView grid, int position) {
		// Calls the long-click listener directly, using position as both position and id;
		// getChildAt(position) is only non-null while that item is one of the grid's laid-out
		// children.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
	}

	private static void fling(View view, float from, float to) {
		// Three events at height 300, at times 0, 50 and 100 ms; for example, fling(view, 500,
		// 100) moves 500, then 300, then 100, a leftward swipe of 400 px, which the tests below
		// use to go to the next file.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, 300, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialog() {
		// Reads the newest dialog of any kind; if none has been shown yet, getLatestDialog gives
		// null and this throws.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	private static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
	}

	private static Intent started(Activity activity) {
		// A one-element array lets the lambda store its result, since captured locals must be
		// effectively final.
		Intent[] intent = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so a later call yields the next
		// started activity, not this one again.
		Host.until(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return intent[0];
	}

	/** What the camera holds at path: its bytes, or null. */
	private static byte[] onCamera(String path) throws IOException {
		// The path is taken relative to the camera's DCIM/100MEDIA folder.
		HttpURLConnection connection = (HttpURLConnection) new URL(CameraAPI.IP_ADDRESS + "/DCIM/100MEDIA/" + path).openConnection();
		// Any status other than 200, such as a 404 after a delete, counts as the file being
		// absent.
		if (connection.getResponseCode() != 200) {
			return null;
		}
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static File saved(String name) {
		// The phone-side folder where the app puts files it saves and copies it shares.
		return new File(CubeApplication.SAVEFILE_DIR, name);
	}

	@Test
	public void foldersSortTheFilesByModeEachWithCountAndThumbnail() {
		// The camera starts with six files (P0001, M0002, B0003, T0004, S0005, P0006). After 1 + 3
		// + 4 new shots, the totals are 14 in all, 3 photos, 1 + 1 = 2 videos, 1 + 3 = 4
		// slow-motion and 1 + 4 = 5 time-lapse.
		camera.shoot("VIDEO", 1);
		camera.shoot("SLOWMOTION", 3);
		camera.shoot("TIMELAPSE", 4);
		Activity album = folders();
		ListView rows = album.findViewById(R.id.folder_list);
		Host.until(() -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (!(((ImageView) rows.getChildAt(i).findViewById(R.id.folderThumbnal)).getDrawable() instanceof BitmapDrawable)) {
					return false;
				}
			}
			// Five rows: all files plus the four modes; every row must also show its thumbnail
			// bitmap.
			return rows.getChildCount() == 5;
		});
		// P, B, P are photos; M videos; S slow motion; T time-lapse
		assertEquals(List.of("Album", "All files", "(14)", "Photos", "(3)", "Videos", "(2)", "Slow motion", "(4)", "Time-lapse", "(5)"), Host.texts(album));
	}

	@Test
	public void theListingIsReadPageByPage() {
		camera.shoot("CAMERA", 140); // 146 files: pages of 70, 70 and 6
		Activity album = folders();
		// 143 photos are the three photos already on the camera plus 140 new CAMERA shots.
		assertEquals(List.of("Album", "All files", "(146)", "Photos", "(143)", "Videos", "(1)", "Slow motion", "(1)", "Time-lapse", "(1)"), Host.texts(album));
	}

	@Test
	public void aFolderOpensAGridOfItsThumbnails() {
		Activity album = folders();
		// Row 0 is all files, row 1 photos, and row 2 videos.
		GridView grid = grid(album, 2);
		assertEquals("Videos", text(album, R.id.folder_name));
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("M0002.MOV", ((FileInfo) grid.getAdapter().getItem(0)).getName());
		assertTrue(((ImageView) grid.getChildAt(0).findViewById(0)).getDrawable() instanceof BitmapDrawable); // id: its position
	}

	@Test
	public void selectedFilesAreSharedSavedAndDeleted() throws IOException {
		Activity album = folders();
		GridView grid = grid(album, 1); // P0001, B0003, P0006
		// The long press starts a selection with item 0, and the click then adds item 1, P0001 and
		// B0003.
		longPress(grid, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);

		album.findViewById(R.id.file_view_share).performClick();
		Intent chooser = started(album);
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The shared copies are named by their place in the selection, not by their camera names.
		assertEquals(List.of(Uri.fromFile(saved("share_0.jpg")), Uri.fromFile(saved("share_1.jpg"))), streams);

		album.findViewById(R.id.save_button).performClick();
		// This confirms the save dialog; the wait that follows ends when the result dialog reads
		// as shown.
		ok();
		Host.until(() -> dialog().equals("Download successfully"));
		assertArrayEquals(onCamera("P0001.JPG"), Files.readAllBytes(saved("P0001.JPG").toPath()));
		assertArrayEquals(onCamera("B0003.JPG"), Files.readAllBytes(saved("B0003.JPG").toPath()));

		album.findViewById(R.id.delete_button).performClick();
		assertEquals("Delete from the camera? This cannot be undone.", dialog());
		ok();
		// The grid drops from three items to one once both deletions are done.
		Host.until(() -> grid.getAdapter().getCount() == 1);
		assertEquals("P0006.JPG", ((FileInfo) grid.getAdapter().getItem(0)).getName());
		assertNull(onCamera("P0001.JPG"));
		assertNull(onCamera("B0003.JPG"));
	}

	@Test
	public void oneFilePlaysAVideoShowsAPhotoFullSizeAndFlingsThroughTheFolder() throws InterruptedException {
		camera.pressRecord();
		Thread.sleep(1000);
		camera.pressRecord(); // a 1 s clip, M0007.MOV
		Activity album = folders();
		// Position 4 of these seven is S0005.MOV.
		GridView grid = grid(album, 0); // P0001, M0002, B0003, T0004, S0005, P0006, M0007
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		Host.pass(0);
		Host.pass(500); // the page starts playing its file half a second after it opens
		assertEquals("S0005.MOV", text(album, R.id.file_name));
		Host.until(() -> text(album, R.id.videoLength).equals("00:00:10") && text(album, R.id.videoTime).equals("00:00:01"));
		SeekBar seekBar = album.findViewById(R.id.seekBar);
		// Setting the progress alone does not seek; the seek happens through the listener's
		// stop-tracking call below.
		seekBar.setProgress(70);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		// compareTo works here because both strings are fixed-width hh:mm:ss, so their order as
		// text matches their order in time.
		Host.until(() -> text(album, R.id.videoTime).compareTo("00:00:07") >= 0 && seekBar.getProgress() >= 70);

		// Swiping left on S0005 moves to the next file, P0006; the swipe after it goes on to
		// M0007, and a rightward swipe goes back.
		fling(album.findViewById(R.id.file_newVideoView), 500, 100);
		assertEquals("P0006.JPG", text(album, R.id.file_name));
		ImageView photo = photo(album);
		assertEquals(View.VISIBLE, album.findViewById(R.id.print_button).getVisibility());
		fling(photo, 500, 100);
		assertEquals("M0007.MOV", text(album, R.id.file_name));
		album.findViewById(R.id.playButton).performClick();
		Host.until(() -> text(album, R.id.videoLength).equals("00:00:01"));
		fling(album.findViewById(R.id.file_newVideoView), 100, 500);
		assertEquals("P0006.JPG", text(album, R.id.file_name));
	}

	@Test
	public void oneFileIsSavedSharedAndDeleted() throws IOException {
		// New video files get the dat extension, so the new clip is M0007.dat.
		camera.setVideoType("dat");
		camera.shoot("VIDEO", 1);
		Activity album = folders();
		GridView grid = grid(album, 2); // M0002.MOV, M0007.dat
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Host.pass(0);
		assertEquals("M0007.dat", text(album, R.id.file_name));

		album.findViewById(R.id.process_button).performClick();
		album.findViewById(R.id.save_button).performClick();
		assertEquals("Save to mobile?", dialog());
		ok();
		Host.until(() -> dialog().equals("Download successfully"));
		// The saved copy is renamed to .mp4 and keeps the camera's bytes unchanged.
		assertArrayEquals(onCamera("M0007.dat"), Files.readAllBytes(saved("M0007.mp4").toPath()));
		assertEquals(Collections.singleton(saved("M0007.mp4").getPath()), ShadowMediaScannerConnection.getSavedPaths());

		album.findViewById(R.id.process_button).performClick();
		album.findViewById(R.id.share_button).performClick();
		Intent share = started(album).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("video/*", share.getType());
		assertEquals(Uri.fromFile(saved("M0007.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertFalse(((WifiManager) album.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		// Sharing reuses the saved copy, so the scanned paths are still just that one file.
		assertEquals(Collections.singleton(saved("M0007.mp4").getPath()), ShadowMediaScannerConnection.getSavedPaths());

		album.findViewById(R.id.delete_button).performClick();
		ok();
		// After the delete, the one-file page gives way to the grid again, which keeps one of its
		// two videos.
		Host.until(() -> album.findViewById(R.id.file_list) != null);
		assertNull(onCamera("M0007.dat"));
		assertEquals(1, ((GridView) album.findViewById(R.id.file_list)).getAdapter().getCount());
	}

	/** A bonded Polaroid ZIP that answers status, and the phone's Bluetooth share screen. */
	private static void printer(int status) throws Exception {
		// Set before the app opens its socket, so the worker answers with this value.
		Printer.status = status;
		BluetoothDevice zip = ShadowBluetoothDevice.newInstance("00:15:83:00:00:01");
		shadowOf(zip).setName("Polaroid ZIP 0001");
		// The app sees only this device in the bonded list.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(zip));
		ComponentName opp = new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(opp);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(opp, filter);
	}

	/** From the viewfinder's last-file thumbnail to that photo, printed. */
	private static Activity print() {
		Activity main = Host.openCamera("CUBE+Camera");
		main.findViewById(R.id.video_to_album_btn).performClick();
		Activity album = Host.next(main);
		// Runs the click's queued work, then waits for the newest file's full-size photo.
		Host.pass(0);
		photo(album);
		album.findViewById(R.id.process_button).performClick();
		album.findViewById(R.id.print_button).performClick();
		return album;
	}

	@Test
	public void aPhotoIsPrintedOnTheBondedPrinter() throws Exception {
		printer(0);
		Activity album = print();
		Intent sent = started(album);
		// The 16 request bytes the app wrote, compared as a whole.
		assertArrayEquals(new byte[] {0x1b, 0x2a, 0x43, 0x41, 0, 0, 0, 0, 0, 0x73, 0x5c, 0x01, 0, 0, 0, 0}, Printer.request);
		// The photo goes to the registered Bluetooth share activity as the saved copy of
		// P0006.JPG, the newest file.
		assertEquals(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"), sent.getComponent());
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(Uri.fromFile(saved("P0006.JPG")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aPrinterNotReadyIsReportedAndGetsNothing() throws Exception {
		// Per the assertion below, answering status 3 makes the app show the paper-empty message.
		printer(3);
		Activity album = print();
		// the printer is read off the main thread: its "Connecting Printer.." dialog shows first
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("Paper empty (Please check paper of ZIP)"));
		// A status that has no message of its own is shown as "Unknown Error==" followed by the
		// number.
		Printer.status = 20;
		album.findViewById(R.id.process_button).performClick();
		album.findViewById(R.id.print_button).performClick();
		Host.until(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("Unknown Error==20"));
		// Neither failed print starts an activity.
		assertNull(shadowOf(album).getNextStartedActivity());
	}

	@Test
	public void aRefusedDeleteLeavesTheFilesAsTheyAre() throws IOException {
		Activity album = folders();
		GridView grid = grid(album, 1);
		longPress(grid, 0);
		new URL(CameraAPI.IP_ADDRESS + "/cgi-bin/User.cgi?action=login&user=admin&pass=admin").openStream().close(); // another phone takes the camera's session
		album.findViewById(R.id.delete_button).performClick();
		ok();
		View loading = album.findViewById(R.id.loadingBar);
		// The hidden loading bar marks the end of the refused delete attempt.
		Host.until(() -> loading.getVisibility() == View.GONE);
		// All three photos remain in the grid, and P0001 is still on the camera.
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(onCamera("P0001.JPG") != null);
	}
}
