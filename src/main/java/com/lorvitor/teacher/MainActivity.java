/*
 * Hosts the main screen by placing MainFragment.getInstance(0) in flMainContainer.
 */
package com.lorvitor.teacher;

import android.os.Bundle;

import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.fragment.MainFragment;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // only on a fresh start keeps one copy instead of stacking a second.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flMainContainer, MainFragment.getInstance(0)).commit();
        }
    }
}
