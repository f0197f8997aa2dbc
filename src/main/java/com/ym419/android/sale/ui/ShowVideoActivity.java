/*
 * Displays the activity_show_video layout as a FragmentActivity; onCreate only sets the content
 * view and wires no views or listeners.
 */
package com.ym419.android.sale.ui;

import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.ym419.android.sale.R;

public class ShowVideoActivity extends FragmentActivity {

    ConstraintLayout clyDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
    }
}
