/*
 * Robolectric tests of the startup path. They resolve the package's launcher intent and check that
 * it names the splash activity. The splash must hand on to the title screen either after its wait
 * or at once on a touch. Clicking the title button must then open the tales list and finish the
 * title screen. The opened helper is also used by the other test classes to check which activity
 * was started.
 */
package org.zenvemex.SkazkiRussian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start: the launcher's splash hands on to the title screen, whose button opens the tales list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static MainActivity launch() {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// Fails unless the manifest's launcher entry is MainActivity; setup then drives create,
		// start and resume.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	static Intent opened(Activity activity, Class<?> expected) {
		// Each call consumes the next recorded start, so repeated calls check starts in order; if
		// nothing was started, the null intent fails on getComponent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void splashOpensTitleAfterItsTimeAndTitleOpensTales() throws Exception {
		long start = System.currentTimeMillis();
		MainActivity splash = launch();
		// Waits up to 5 s for the splash thread to end; the check after it needs at least 1500 ms
		// since launch, so the splash must not hand on early.
		splash.splashTread.join(5000);
		assertTrue(System.currentTimeMillis() - start >= 1500);
		Intent intent = opened(splash, TitleActivity.class);

		TitleActivity title = Robolectric.buildActivity(TitleActivity.class, intent).setup().get();
		title.findViewById(R.id.button1).performClick();
		opened(title, Tales.class);
		assertTrue(title.isFinishing());
	}

	@Test
	public void touchEndsSplashAtOnce() throws Exception {
		MainActivity splash = launch();
		long start = System.currentTimeMillis();
		// A single down touch must cut the wait short: the thread has to end within 1000 ms of the
		// touch.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		splash.splashTread.join(5000);
		assertTrue(System.currentTimeMillis() - start < 1000);
		opened(splash, TitleActivity.class);
	}
}
