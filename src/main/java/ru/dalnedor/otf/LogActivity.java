/*
 * Base activity giving subclasses ToLog, which writes debug lines tagged "otf_" plus the runtime
 * class name; nothing is written until a subclass sets isTest.
 */
package ru.dalnedor.otf;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import ru.dalnedor.otf.core.Inteface.IToLog;

public abstract class LogActivity extends AppCompatActivity implements
        IToLog {

    public String TAG_TEST = "otf_"+getClass().getSimpleName();

    public boolean isTest=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void ToLog(String text) {
        String tag = "";
        // Longer tags are cut to 23 characters, e.g. "otf_SelectAdditionalPro".
        if (TAG_TEST.length() > 23) {
            tag = TAG_TEST.substring(0, 23);
        } else {
            tag = TAG_TEST;
        }
        if (isTest) {
            Log.d(tag, text);
        }
    }



}
