package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dh.MainActivity;
import com.dorrevex.cube.R;
import com.dorrevex.cube.view.ShowBrandActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Runs the app as a phone would, with Robolectric as the host: it launches a screen, lets time
 * pass, follows the screens it opens, and prints what each one shows. Not part of the tests:
 * mvn -q test -Dtest=RunCube#app (or #rtspSample) -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunCube {

	/** The start: the splash, HomeActivity, then (its Connect button) the camera list. */
	@Test
	public void app() {
		Activity splash = show(Robolectric.buildActivity(ShowBrandActivity.class).setup().get());
		pass(1500);
		Activity home = show(next(splash));
		home.findViewById(R.id.home_start_btn).performClick();
		show(next(home));
	}

	/** The RTSP sample screen with its two stream views. */
	@Test
	public void rtspSample() {
		show(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static Activity show(Activity activity) {
		pass(0);
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		return activity;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
