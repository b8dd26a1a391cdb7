/*
 * Shows the organizer text passed in the launching intent's "ORG_INFO" extra in a single text
 * view, after adjusting the layout background with Utility.fixBackgroundRepeat.
 */
package com.mobile.promkitti.impactapp.events.detail;

import android.os.Bundle;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.ImpactActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.util.Utility;

public class OrganizerInfoActivity extends ImpactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.organizer_info);
        Utility.fixBackgroundRepeat(findViewById(R.id.organizerInfoLayout));

        String orgInfo = getIntent().getStringExtra("ORG_INFO");
        ((TextView) findViewById(R.id.organizerInfoText)).setText(orgInfo);
    }

}
