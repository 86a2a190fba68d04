/*
 * Robolectric tests for the tale reader activity. Before each test, every tale's raw audio is
 * registered with the shadow media player, with a duration read from the audio file itself. open
 * builds the activity with the player's state checks set as on a device and then fires the
 * page-finished callback. Tests drive clicks, pinch gestures, seek-bar changes, looper time and
 * lifecycle steps. They then check the script the web view last loaded, the font size, the
 * background resources and the player state.
 */
package org.zenvemex.SkazkiRussian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import java.io.BufferedInputStream;
import java.time.Duration;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Reader: a tale's text, title, font size, pinch and day/night; listening: its audio and the controls. */
@RunWith(RobolectricTestRunner.class)
public class SingleTaleTest {

	/**
	 * Set by each open; the lifecycle test uses it to pause, resume and destroy the same activity.
	 */
	ActivityController<SingleTale> controller;

	/** The host's part: each tale's audio is known to the media player with its file's own duration. */
	@Before
	public void knowEachTalesAudio() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		for (String name : ctx.getResources().getStringArray(R.array.SkazkaFile)) {
			// The audio resource is the tale name plus "m"; a name with no such raw resource gives
			// id 0, and openRawResource then throws.
			int id = ctx.getResources().getIdentifier(name + "m", "raw", ctx.getPackageName());
			AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(ctx.getResources().openRawResource(id)));
			// Duration in ms is frames times 1000 over the frame rate, e.g. 132300 frames at 44100
			// frames per second gives 3000 ms; getFrameLength is a long, so the product cannot
			// overflow before the division.
			int ms = (int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
			// The entry is keyed by the android.resource URI of that id, with no preparation delay
			// as the second MediaInfo argument.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + id), new MediaInfo(ms, 0));
		}
	}

	/** Opens the reader as a device does (an idle player refuses prepare) and finishes the page load. */
	SingleTale open(Intent intent) {
		controller = Robolectric.buildActivity(SingleTale.class, intent);
		// controller.get() gives the activity before onCreate with its player already built, so
		// these device-like state checks cover every player call from onCreate on.
		shadowOf(controller.get().player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		SingleTale tale = controller.setup().get();
		// Robolectric's WebView never finishes a load by itself, so the callback is invoked by
		// hand with a null URL.
		shadowOf(tale.webtxt).getWebViewClient().onPageFinished(tale.webtxt, null);
		return tale;
	}

	SingleTale open() {
		return open(new Intent().putExtra("name", "skazka1"));
	}

	static void idle(int ms) {
		// Advances the main looper's clock and runs every task posted to be due within that time,
		// such as seek-bar updates and completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static int background(View v) {
		// Gives the drawable resource id the background was created from, so it can be compared
		// with R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void pickedTaleShowsItsTextAndTitleAndBackReturnsToList() {
		String[] titles = { "Репка", "Колобок", "Курочка Ряба" };
		for (int i = 0; i < 3; i++) {
			// Each tale is reached by picking its row in the list, so the name extra comes from
			// the list activity itself.
			SingleTale tale = open(TalesTest.pick(i));
			assertTrue(shadowOf(tale.webtxt).getLastLoadDataWithBaseURL().data.contains("<h3>" + titles[i] + "</h3>"));
			assertEquals(titles[i], tale.UpperText.getText().toString());
			tale.onBackPressed();
			MainActivityTest.opened(tale, Tales.class);
		}
	}

	@Test
	public void fontSizeFollowsScreenSize() {
		String[] buckets = { "small", "normal", "large", "xlarge" };
		int[] sizes = { 15, 20, 30, 30 };
		for (int i = 0; i < buckets.length; i++) {
			// The screen-size qualifier is set before open, so each activity is created under that
			// size; large and xlarge both expect 30.
			RuntimeEnvironment.setQualifiers(buckets[i]);
			assertEquals(sizes[i], open().scalechange);
		}
	}

	static void touch(SingleTale tale, int action, float... xs) {
		// Builds one pointer per x value, with ids from 0 and all at y 100, and sends them as one
		// event; a pointer-down action must carry its pointer index in the action bits.
		PointerProperties[] props = new PointerProperties[xs.length];
		PointerCoords[] coords = new PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new PointerProperties();
			props[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		tale.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void pinchKeepsFontBetween10And50() {
		SingleTale tale = open();
		touch(tale, MotionEvent.ACTION_DOWN, 0);
		// The second pointer goes down 1000 px from the first, which sets the starting distance of
		// the pinch.
		touch(tale, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 1000);
		touch(tale, MotionEvent.ACTION_MOVE, 0, 2000);
		// Spreading to 2000 and then 200000 px asks for far more than the largest size, so the
		// size must stop at 50.
		touch(tale, MotionEvent.ACTION_MOVE, 0, 200000);
		assertEquals(50, tale.scalechange);
		assertTrue(shadowOf(tale.webtxt).getLastLoadedUrl().contains("fontSize = 50;"));
		// A hundred moves at 200 px must bring the size down to 10 and hold it there.
		for (int i = 0; i < 100; i++) {
			touch(tale, MotionEvent.ACTION_MOVE, 0, 200);
		}
		assertEquals(10, tale.scalechange);
		assertTrue(shadowOf(tale.webtxt).getLastLoadedUrl().contains("fontSize = 10;"));
	}

	@Test
	public void dayNightSwitchesBothWays() {
		SingleTale tale = open();
		// The first click turns night on: white text, a black page and night icons; the second
		// click restores day.
		tale.DayNight.performClick();
		assertTrue(shadowOf(tale.webtxt).getLastLoadedUrl().contains("color = 'white'"));
		assertEquals(Color.BLACK, ((ColorDrawable) tale.RelLayout.getBackground()).getColor());
		assertEquals(R.drawable.today, background(tale.DayNight));
		assertEquals(R.drawable.playmainni, background(tale.PlayPauseButton));
		tale.DayNight.performClick();
		assertTrue(shadowOf(tale.webtxt).getLastLoadedUrl().contains("color = 'black'"));
		assertEquals(Color.WHITE, ((ColorDrawable) tale.RelLayout.getBackground()).getColor());
		assertEquals(R.drawable.tonight, background(tale.DayNight));
		assertEquals(R.drawable.playmainda, background(tale.PlayPauseButton));
	}

	@Test
	public void playStartsAudioAndSeekBarFollows() {
		SingleTale tale = open();
		assertEquals(3000, tale.seekBar.getMax());
		tale.PlayPauseButton.performClick();
		assertTrue(tale.player.isPlaying());
		assertTrue(tale.StopButton.isEnabled());
		// Two seconds of looper time must carry progress to at least 1000, so the bar's updates
		// run on the main looper.
		idle(2000);
		assertTrue(tale.seekBar.getProgress() >= 1000);
	}

	@Test
	public void pauseResumeStopAndCompletion() {
		SingleTale tale = open();
		tale.PlayPauseButton.performClick();
		// The second click pauses, and the button shows the day play icon again.
		tale.PlayPauseButton.performClick();
		assertFalse(tale.player.isPlaying());
		assertEquals(R.drawable.playmainda, background(tale.PlayPauseButton));
		tale.PlayPauseButton.performClick();
		assertTrue(tale.player.isPlaying());
		assertEquals(R.drawable.pausemaind, background(tale.PlayPauseButton));
		idle(1000);
		tale.StopButton.performClick();
		assertFalse(tale.player.isPlaying());
		assertFalse(tale.StopButton.isEnabled());
		assertEquals(0, tale.seekBar.getProgress());

		tale.PlayPauseButton.performClick();
		assertTrue(tale.player.isPlaying());
		// 4000 ms of looper time runs past the 3000 ms tale, so completion must reset the controls
		// as Stop does.
		idle(4000);
		assertFalse(tale.player.isPlaying());
		assertFalse(tale.StopButton.isEnabled());
		assertEquals(0, tale.seekBar.getProgress());
		assertEquals(R.drawable.playmainda, background(tale.PlayPauseButton));
	}

	@Test
	public void dragSeeksOnlyOncePlaying() {
		SingleTale tale = open();
		shadowOf(tale.player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		// A drag before play must leave the player stopped.
		shadowOf(tale.seekBar).getOnSeekBarChangeListener().onProgressChanged(tale.seekBar, 1000, true);
		assertEquals(State.STOPPED, shadowOf(tale.player).getState());
		tale.PlayPauseButton.performClick();
		shadowOf(tale.seekBar).getOnSeekBarChangeListener().onProgressChanged(tale.seekBar, 2000, true);
		// Zero idle runs only tasks already due, which is enough for the seek to reach the player.
		idle(0);
		assertTrue(tale.player.getCurrentPosition() >= 2000);
	}

	@Test
	public void leavingPausesComingBackShowsDayAndClosingReleasesAudio() {
		SingleTale tale = open();
		// Kept so that its END state after the first play shows that play releases this player,
		// and tale.player then refers to a new one.
		MediaPlayer loaded = tale.player;
		tale.PlayPauseButton.performClick();
		assertEquals(State.END, shadowOf(loaded).getState());
		tale.DayNight.performClick();
		// Pausing the activity must stop playback; resuming must show day mode even though night
		// was chosen.
		controller.pause();
		assertFalse(tale.player.isPlaying());
		controller.resume();
		assertEquals(Color.WHITE, ((ColorDrawable) tale.RelLayout.getBackground()).getColor());
		assertEquals(R.drawable.tonight, background(tale.DayNight));
		tale.PlayPauseButton.performClick();
		assertTrue(tale.player.isPlaying());
		// The new player gets the same device-like checks, so its release during destroy is
		// checked as well.
		shadowOf(tale.player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		controller.pause().stop().destroy();
		assertEquals(State.END, shadowOf(tale.player).getState());
		// Runs five seconds of posted tasks after destroy; the test fails if any of them throws.
		idle(5000);
	}
}
