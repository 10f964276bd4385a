package com.auto.fabestexpress;

import android.os.Bundle;

import com.auto.fabestexpress.fragment.OneFragment;
import com.auto.fabestexpress.fragment.TwoFragment;

/**
 * Hosts the business upload screens: extra "position" 0 shows the contracts (OneFragment), 1 the
 * storage sheet (TwoFragment).
 */
public class YWUploadFragmentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            int position = getIntent().getIntExtra("position", 0);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, position == 1 ? new TwoFragment() : new OneFragment())
                    .commit();
        }
    }
}
