/*
 * Checks the viewfinder's live view, with Display's shadows serving for the surface and the video
 * decoder. A camera named "CUBE+Camera" streams MJPEG frames that appear in the preview ImageView,
 * while "cube+Camera" plays H.264 on the TextureView along with its audio. camera.playing() lists
 * the stream paths the camera is serving, so each test can check which stream the app opened and
 * whether it has been closed.
 */
package com.dorrevex.cube.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.dorrevex.cube.Display;
import com.dorrevex.cube.CameraRun;
import com.dorrevex.cube.Host;
import com.dorrevex.cube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** The viewfinder (the camera screen's first page) shows the camera's live view over RTSP. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Display.SurfaceViewShadow.class, Display.DecoderShadow.class})
public class LiveViewTest extends CameraRun {

	private static Bitmap shown(Activity main) {
		// Null until the ImageView holds a BitmapDrawable, so waiting for a non-null result waits
		// for the first decoded frame.
		ImageView preview = main.findViewById(R.id.preview);
		return preview.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) preview.getDrawable()).getBitmap() : null;
	}

	@Test
	public void anOldCameraShowsItsMjpegFramesOneAfterAnother() {
		Activity main = Host.openCamera("CUBE+Camera");
		Host.until(() -> shown(main) != null);
		Bitmap first = shown(main);
		// Compared by reference: a later frame arrives as a different Bitmap object.
		Host.until(() -> shown(main) != first);

		assertEquals(Collections.singletonList("/liveRTSP/v2"), camera.playing());
		assertEquals(320, first.getWidth());
		assertNotEquals(first.getPixel(0, 0), shown(main).getPixel(0, 0));
		// changePreview had the SDP's 320x240: the (hidden) TextureView keeps its aspect
		View texture = main.findViewById(R.id.surfacePreview);
		// Integer arithmetic on the layout size, e.g. width 640 gives height 640 * 240 / 320 =
		// 480.
		assertEquals(texture.getLayoutParams().width * 240 / 320, texture.getLayoutParams().height);
	}

	@Test
	public void aNewCameraPlaysH264OnTheTextureViewAndItsAudio() {
		AtomicInteger audio = new AtomicInteger();
		// A decoder for AAC whose callback counts each call, so the test can see that audio frames
		// are being decoded.
		ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1024, 4096, (in, out) -> audio.incrementAndGet()));
		Activity main = Host.openCamera("cube+Camera");
		TextureView texture = main.findViewById(R.id.surfacePreview);
		// On this camera the MJPEG ImageView is hidden and the TextureView carries the picture.
		assertEquals(View.GONE, main.findViewById(R.id.preview).getVisibility());
		Display.show(texture);

		// More than 3 frames counted under any key of Display.FRAMES, and more than 3 audio
		// decoder calls.
		Host.until(() -> Display.FRAMES.values().stream().anyMatch(n -> n > 3) && audio.get() > 3);
		assertEquals(Collections.singletonList("/liveRTSP/av2"), camera.playing());
		// The SDP's 192x96 halves the height, e.g. width 640 gives 320.
		assertEquals(texture.getLayoutParams().width * 96 / 192, texture.getLayoutParams().height); // the SDP's 192x96
	}

	@Test
	public void leavingTheViewfinderTearsItsStreamDownAndComingBackStartsItAgain() {
		Activity main = Host.openCamera("CUBE+Camera");
		Host.until(() -> camera.playing().size() == 1);
		Host.home();
		// only a TEARDOWN ends it so soon: a session whose connection just closes plays on until it times out
		Host.until(() -> camera.playing().isEmpty());

		Host.reopen();
		Host.until(() -> shown(main) != null);
		// Coming back opens the same MJPEG path again.
		assertEquals(Collections.singletonList("/liveRTSP/v2"), camera.playing());
	}
}
