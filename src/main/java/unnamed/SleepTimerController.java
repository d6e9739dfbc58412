/*
 * Counts down a sleep timer on a Handler and refreshes a label once a second. start posts the
 * first tick immediately, and each tick shows the remaining time and then subtracts a second. When
 * less than a second remains, stop ends the service from PlayerView.serviceIntent, cancels the
 * notification and finishes Radio.activity. cancel only halts the countdown and restores the
 * button and label.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sysalin.app.radio.R;
import com.sysalin.app.radio.Radio;

public final class SleepTimerController {
  private Handler handler;
  private long remainingMillis;
  private Runnable tick = new Runnable() {
    @Override
    public final void run() {
      updateLabel(remainingMillis);
      remainingMillis -= 1000L;
      // Example: start(3000) shows 3000, 2000 and 1000 at 0, 1 and 2 seconds. Remaining time is
      // then 0, so stop runs without a further delay.
      if (remainingMillis >= 1000L) {
        handler.postDelayed(this, 1000L);
      } else {
        stop();
      }
    }
  };

  public boolean running;
  public static boolean stopped;
  
  public ImageButton toggleButton;
  public TextView timeLabel;

  public SleepTimerController(TextView timeLabel, ImageButton toggleButton) {
    handler = new Handler();
    remainingMillis = 0L;
    running = false;
    this.timeLabel = timeLabel;
    this.toggleButton = toggleButton;
  }

  public final void updateLabel(long millis) {
    if (timeLabel != null && timeLabel.getVisibility() == View.VISIBLE) {
      timeLabel.setText(TimeUtils.formatDuration(millis));
    }
  }

  public final long getRemainingMillis() {
    return remainingMillis;
  }

  public final void start(long millis) {
    remainingMillis = millis;
    // Removing any queued tick first keeps a restart from running two countdowns at once.
    handler.removeCallbacks(tick);
    handler.postDelayed(tick, 0L);
    running = true;
    stopped = false;
    toggleButton.setImageResource(R.drawable.btn_hen_gio_hover);
  }

  /** Turns the timer off without stopping playback. */
  public final void cancel() {
    running = false;
    handler.removeCallbacks(tick);
    toggleButton.setImageResource(R.drawable.btn_hen_gio);
    timeLabel.setText(Radio.activity.getResources().getString(R.string.hen_gio));
  }

  public final void stop() {
    running = false;
    stopped = true;
    toggleButton.setImageResource(R.drawable.btn_hen_gio);
    timeLabel.setText(Radio.activity.getResources().getString(R.string.hen_gio));
    handler.removeCallbacks(tick);
    Radio.activity.getApplicationContext().stopService(PlayerView.serviceIntent);
    Radio.cancelNotification();
    // stopped goes back to false before the activity finishes, so it is true only during the calls
    // above.
    stopped = false;
    Radio.activity.finish();
  }

}
