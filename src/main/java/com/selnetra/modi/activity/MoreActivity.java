package com.selnetra.modi.activity;

import android.app.Activity;
import android.os.Bundle;

import com.selnetra.modi.R;

/**
 * Shows the recommended app that the periodic notification announces.
 */
public class MoreActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
    }
}
