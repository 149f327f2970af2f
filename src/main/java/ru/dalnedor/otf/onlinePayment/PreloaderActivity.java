/*
 * Base activity that implements the preloader contract for its subclasses. initPreloader must run
 * after the subclass has set a layout that contains the timer text view. Until the views are
 * bound, the null checks make both setters do nothing.
 */
package ru.dalnedor.otf.onlinePayment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dalnedor.otf.R;

public class PreloaderActivity extends Activity implements IPreloader {
    private LinearLayout ivPreloader;
    private TextView tvTextTimer;
    private ChangePreloaderTextTask changePreloaderTextTask;
    @Override
    public void setVisiblePreload(boolean isParmVisible) {
        if (ivPreloader != null) {
            if (isParmVisible) {
                ivPreloader.setVisibility(View.VISIBLE);
            } else {

                ivPreloader.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setTextPreloader(String textPreloader) {
        if (tvTextTimer != null) {
            tvTextTimer.setText(textPreloader);
        }
    }

    @Override
    public void initPreloader() {
        // findViewById returns null when the current layout has no view with this id, and
        // setTextPreloader then stays a no-op.
        tvTextTimer = findViewById(R.id.preloader_iv_timer_text);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
