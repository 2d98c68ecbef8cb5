/*
 * Shows the attribution screen by inflating its layout, which supplies all of the content.
 */
package com.galvovel.izurvive.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galvovel.h1z1map.R;

public class AttributionActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.attribution_activity);
    }
}
