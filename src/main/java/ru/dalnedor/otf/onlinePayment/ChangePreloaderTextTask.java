/*
 * Runs a repeating countdown in a preloader label. doInBackground only starts a Timer, and every
 * 450 ms the timer posts a text update to the UI thread of the owning activity. The context passed
 * in must be an Activity that also implements IPreloader, or the casts throw ClassCastException.
 */
package ru.dalnedor.otf.onlinePayment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePreloaderTextTask extends AsyncTask<Void, Void, Void> {
    Activity parentActivity;
    Timer timerPreloader;
    ChangeTimerTextTask changeTimerTextTask;

    public ChangePreloaderTextTask(Context context){
        parentActivity = (Activity) context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        timerPreloader = new Timer();
        changeTimerTextTask = new ChangeTimerTextTask();
        // No initial delay and a 450 ms period; doInBackground returns at once while the timer
        // thread keeps running.
        timerPreloader.schedule(changeTimerTextTask,  0, 450);
        return null;
    }

    class ChangeTimerTextTask extends TimerTask{
        private int seconds = 5;
        @Override
        public void run() {
            // The timer stops once its activity is finished, so it holds no closed screen.
            if (parentActivity.isFinishing()) {
                timerPreloader.cancel();
                return;
            }

            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String strSecond = seconds + "";
                    ((IPreloader)parentActivity).setTextPreloader(strSecond);

                    // The label counts 5, 4, 3, 2, 1 and then wraps back to 5; seconds changes
                    // only on the UI thread.
                    if (seconds == 1) {
                        seconds = 5;
                    } else {
                        seconds--;
                    }
                }
            });
        }

    }
}
