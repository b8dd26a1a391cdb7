package com.mobile.promkitti.impactapp.events.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.ImpactActivity;
import com.mobile.promkitti.impactapp.R;

/**
 * Menu bar over the building map: the event title, save and cancel. Save answers a positive
 * result, on which BuildingMapActivity saves the map.
 */
public class BuildingMenuBarActivity extends ImpactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.building_menu_bar);
        ((TextView) findViewById(R.id.buildingMenuBarTitle)).setText(getIntent().getStringExtra("TITLE"));
    }

    public void saveButtonListener(View view) {
        setResult(RESULT_FIRST_USER);
        finish();
    }

    public void cancelButtonListener(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
