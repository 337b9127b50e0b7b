/*
 * Handles launches that come from a widget. If the extras carry extra_widget equal to 1, it opens
 * another package's launch activity, or MainActivity with a promo extra when that fails. With any
 * other value it returns the widget id as an OK configuration result. In both cases it finishes at
 * once.
 */
package com.brilenor.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.brilenor.widget.ui.BaseActivity;

/**
 * Confirms widget configuration, or opens the GoodDay app when started from a widget.
 */
public class WidgetSettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, nothing runs and the activity is not finished.
        if (extras != null) {
            // A missing key reads as 0, so only an explicit 1 takes the launch path.
            int type = extras.getInt("extra_widget");
            if(type == 1) {
                checkGoodDayApp();
                finish();

            }else {
                mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                // Returning RESULT_OK with the widget id confirms the configuration to the widget
                // host.
                setResult(RESULT_OK, resultValue);
                finish();
            }
        }

    }

    private void checkGoodDayApp() {
        PackageManager pm = getPackageManager();
        try {
            // getLaunchIntentForPackage returns null when the package is not installed.
            // startActivity then throws, and the catch opens MainActivity with extra_promo set to
            // 1 instead.
            Intent intent = pm.getLaunchIntentForPackage("com.brilenor.android");
            startActivity(intent);
        } catch (Throwable e) {

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_promo", 1);
            startActivity(intent);
        }
    }
}
