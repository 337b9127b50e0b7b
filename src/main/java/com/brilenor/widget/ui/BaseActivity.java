/*
 * Base activity that wraps each attached context with Calligraphy's context wrapper, so views
 * inflated in subclasses get its font handling.
 */
package com.brilenor.widget.ui;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
