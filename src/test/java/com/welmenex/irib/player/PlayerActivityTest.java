/*
 * Drives PlayerActivity under Robolectric against the test server that AppTest starts before each
 * test. start builds the activity with a stream link on that server, a caption, a product id and
 * one flag set to true, then drains the main looper so posted player work has run. later moves the
 * main looper's clock forward, and the player's position grows by the elapsed time multiplied by
 * its speed. click presses a control and checks the text of the latest toast's toast_text view.
 */
package com.welmenex.irib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.welmenex.filmaa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.UiUtils;
import testutil.AppTest;

public class PlayerActivityTest extends AppTest {

    private ActivityController<PlayerActivity> start(String flag) {
        // Each call sets exactly one extra to true under the given name; the tests pass "none" for
        // plain playback.
        Intent intent = new Intent(app(), PlayerActivity.class).putExtra("streamLink", server.url() + "files/stream")
                .putExtra(flag, true).putExtra("caption", "Film One").putExtra("productID", "1");
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // Runs what setup left queued on the main looper, such as the player's posted prepare and
        // its listener calls, so the player is ready before a test reads it.
        idle();
        return controller;
    }

    private void later(long ms) {
        // Advances the clock by ms and runs every task due by then. SimpleExoPlayer reads
        // SystemClock.uptimeMillis, so a playing player gains ms times its speed, and its delayed
        // end task can fire.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void click(PlayerActivity activity, int id, String toast) {
        activity.findViewById(id).performClick();
        // Reads the toast's custom view, so each click must raise a toast built around a
        // toast_text view.
        View view = ShadowToast.getLatestToast().getView();
        assertEquals(toast, ((TextView) view.findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void playsFromSavedPositionAndSavesItOnPause() {
        // Saved under product id "1" before start, so playback begins at 5000 ms.
        UiUtils.savePosition(app(), "1", 5000);
        ActivityController<PlayerActivity> controller = start("none");
        PlayerActivity activity = controller.get();
        assertEquals("Film One", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
        SimpleExoPlayer player = activity.playerManager.player;
        long position = player.getCurrentPosition();
        // Compares whole seconds: 5000 / 1000 = 5.
        assertEquals(5, position / 1000);
        later(3000);
        // At speed 1, three seconds of clock add exactly 3000 ms, because the clock moves only
        // when later advances it.
        assertEquals(position + 3000, player.getCurrentPosition());
        assertTrue(activity.playPauseView.drawable.isPlay);

        // Pausing must flip the button's drawable and also clear playWhenReady; from then on
        // getCurrentPosition returns the stored position.
        activity.playPauseView.performClick();
        assertFalse(activity.playPauseView.drawable.isPlay);
        assertFalse(player.getPlayWhenReady());
        // Two seconds pass while paused, so the saved value must still be position + 3000.
        later(2000);
        controller.pause().stop().destroy();
        assertEquals(position + 3000, UiUtils.getSavedPosition(app(), "1"));
        // A fresh activity resumes at 8 s: the saved 5000 plus the 3000 played.
        assertEquals(8, start("none").get().playerManager.player.getCurrentPosition() / 1000);
    }

    @Test
    public void speedButtonStepsFromQuarterToFourTimes() {
        PlayerActivity activity = start("none").get();
        long position = activity.playerManager.player.getCurrentPosition();
        // The first press steps from normal to 2x, so one second of clock then adds 2000 ms.
        click(activity, R.id.exo_speed_toggle, "Fast 2x");
        later(1000);
        assertEquals(position + 2000, activity.playerManager.player.getCurrentPosition());
        click(activity, R.id.exo_speed_toggle, "Fast 4x");
        // After 4x the cycle wraps to 0.25x, then 0.5x, then back to normal: five presses in all.
        click(activity, R.id.exo_speed_toggle, "Slow 0.25x");
        click(activity, R.id.exo_speed_toggle, "Slow 0.5x");
        click(activity, R.id.exo_speed_toggle, "Normal speed");
    }

    @Test
    public void sizeButtonTogglesFitAndZoom() {
        PlayerActivity activity = start("none").get();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, activity.playerView.getResizeMode());
        click(activity, R.id.exo_size_toggle, "Zoom");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, activity.playerView.getResizeMode());
        click(activity, R.id.exo_size_toggle, "Fit");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, activity.playerView.getResizeMode());
    }

    @Test
    public void endOfStreamOffersReplayFromStart() {
        PlayerActivity activity = start("streamIsDemo").get();
        SimpleExoPlayer player = activity.playerManager.player;
        // seekTo reschedules the end task at (DURATION - position) / speed = 1000 ms, so waiting
        // 1500 ms reaches STATE_ENDED.
        player.seekTo(0, player.getDuration() - 1000);
        later(1500);
        assertEquals(View.VISIBLE, activity.dialogLayout.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.player_dialog_dismiss_btn).getVisibility());

        activity.findViewById(R.id.player_dialog_replay_btn).performClick();
        assertEquals(View.GONE, activity.dialogLayout.getVisibility());
        // Replay seeks to 0, which returns an ended player to STATE_READY; the position reads
        // exactly 0 because no clock time has passed.
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.isPlaying());
        activity.findViewById(R.id.player_dialog_action_btn).performClick();
        // The action button sets RESULT_OK, read through the activity's shadow.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void qualityButtonOpensTheSelectorAndATapOnThePictureClosesIt() {
        PlayerActivity activity = start("none").get();
        activity.qualitySelectorButton.performClick();
        assertEquals(View.VISIBLE, activity.qualitySelectorFrame.getVisibility());
        ViewGroup selector = activity.findViewById(R.id.player_quality_selector_view);
        // The player reports three heights (360, 480, 720), and the selector shows four rows; this
        // assertion ties row 2 to 480.
        assertEquals(4, selector.getChildCount());
        selector.getChildAt(2).performClick();
        // The override holds the chosen height itself; null means automatic.
        assertEquals(Integer.valueOf(480), activity.playerManager.trackSelector.getSelectionOverride(0));
        // The tap goes through PlayerView.performClick, which toggles the controller and notifies
        // the visibility listener; the check waits a second, so the selector may hide after a
        // delay.
        activity.playerView.performClick();
        later(1000);
        assertEquals(View.GONE, activity.qualitySelectorFrame.getVisibility());
    }

    @Test
    public void adShowsTheTitleUntilItEnds() {
        PlayerActivity activity = start("streamShowAds").get();
        assertTrue(activity.adStarted);
        assertEquals(View.VISIBLE, activity.titleLayout.getVisibility());
        // AdEvent.request posts STARTED at once and COMPLETED after 5000 ms, so the title is shown
        // after start and gone once later(5000) reaches the end.
        later(5000);
        assertEquals(View.GONE, activity.titleLayout.getVisibility());
    }
}
