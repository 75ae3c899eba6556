package com.dorrevex.cube;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.Jalvotro.smartphone.util.CecFFMPEG;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone's display and its native H.264 decoder, where Robolectric has none: a SurfaceView has a
 * Surface of its own, a TextureView's surface comes up when the host shows it, and the native
 * decoder counts the pictures it is given for each surface it draws on. Tests name the shadows in
 * their @Config.
 */
public final class Display {
	/** H.264 pictures given to the native decoder, by the surface it draws on. */
	public static final Map<Surface, Integer> FRAMES = new ConcurrentHashMap<>();

	public static int frames(Surface surface) {
		return FRAMES.getOrDefault(surface, 0);
	}

	/** The TextureView is drawn: its surface comes up and its listener hears of it. */
	public static void show(TextureView view) {
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
	}

	@Implements(SurfaceView.class)
	public static class SurfaceViewShadow extends org.robolectric.shadows.ShadowSurfaceView {
		private final Surface surface = new Surface(new SurfaceTexture(0));
		private final SurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return surface;
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	@Implements(CecFFMPEG.class)
	public static class DecoderShadow {
		private Surface surface;

		@Implementation
		protected void nativeSetSurface(Surface surface, int type) {
			this.surface = surface;
		}

		/** Counts the Annex-B frames that hold an IDR picture. */
		@Implementation
		protected int CFFMPEGDecoderSurfaceWithTS(byte[] data, int length, long time) {
			if (surface != null && length > 4 && data[3] == 1 && (data[4] & 0x1f) == 5) {
				FRAMES.merge(surface, 1, Integer::sum);
			}
			return 0;
		}
	}
}
