/*
 * Both buttons finish the screen, but only the enable button sets RESULT_OK. Leaving through not
 * now or back leaves the default RESULT_CANCELED for the caller.
 */
package org.dalneto.android.activities;

import android.app.Activity;
import android.os.Bundle;

import org.dalneto.android.R;

/**
 * Tells about new-episode notifications; enabling them returns RESULT_OK.
 */
public class NotificationInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_info);
        findViewById(R.id.enable_notifications_button).setOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.not_now_button).setOnClickListener(view -> finish());
    }
}
