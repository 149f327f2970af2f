/*
 * Shows the activity_create_review layout and adds no behaviour of its own to LogActivity.
 */
package ru.dalnedor.otf;

import android.os.Bundle;

public class CreateReviewActivity extends LogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_review);
    }

}
