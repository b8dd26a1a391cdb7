/*
 * Checks saving the building map, the pins drawn on it and the organizer screen. The save flow is
 * driven by hand: the map's save button starts BuildingMenuBarActivity, that activity's result
 * code is fed back to the map with receiveResult, and the image is written only for a save result
 * once WRITE_EXTERNAL_STORAGE is granted. Pins are checked by reading single pixels of bitmaps
 * from BuildingMapBuilder, which needs the real drawing that NATIVE graphics mode gives.
 */
package com.mobile.promkitti.impactapp.events.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuildingMapActivityTest {
    /**
     * Opaque ARGB values compared with getPixel results: PIN inside a pin, MAP on bare map.
     */
    private static final int PIN = 0xffe53935;
    private static final int MAP = 0xffefede1;

    private static File savedMap(String name) {
        // The title's space becomes an underscore, so Motor Show is saved as
        // Event_Map_Motor_Show.jpg.
        return new File(Environment.getExternalStorageDirectory(), "ImpactApp/Event_Map_" + name + ".jpg");
    }

    @Test
    public void saveFromTheMenuBarWritesTheMapAndCancelDoesNot() {
        // External storage is marked mounted before the map activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuildingMapActivity.class)
                .putExtra("TITLE", "Motor Show").putExtra("LOCATIONS", "C1,C2");
        BuildingMapActivity map = Robolectric.buildActivity(BuildingMapActivity.class, intent).setup().get();

        // The save button doesn't write anything itself; it starts the menu bar screen, whose
        // intent is reused below as the request being answered.
        Intent menuIntent = TestApp.started(() -> map.saveMapButtonListener(null));
        BuildingMenuBarActivity menu = Robolectric.buildActivity(BuildingMenuBarActivity.class, menuIntent).setup().get();
        assertEquals("Motor Show", ((TextView) menu.findViewById(R.id.buildingMenuBarTitle)).getText().toString());

        // Cancel sets RESULT_CANCELED, and delivering that to the map leaves no file.
        menu.cancelButtonListener(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
        // receiveResult hands the menu's result code to the map as the result of the request that
        // started menuIntent.
        shadowOf(map).receiveResult(menuIntent, shadowOf(menu).getResultCode(), null);
        assertFalse(savedMap("Motor_Show").exists());

        menu.saveButtonListener(null);
        assertTrue(menu.isFinishing());
        // A save result without the storage permission only requests WRITE_EXTERNAL_STORAGE and
        // writes nothing.
        shadowOf(map).receiveResult(menuIntent, shadowOf(menu).getResultCode(), null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(savedMap("Motor_Show").exists());

        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivering the same save result again once the permission is granted writes a non-empty
        // file.
        shadowOf(map).receiveResult(menuIntent, shadowOf(menu).getResultCode(), null);
        assertTrue(savedMap("Motor_Show").length() > 0);
    }

    @Test
    public void mapHasAPinForEachKnownLocation() {
        // C1 gets a pin, and with ZZ alone the map at that spot is left bare.
        Bitmap pinned = new BuildingMapBuilder(RuntimeEnvironment.getApplication(), "C1,ZZ").create();
        Bitmap none = new BuildingMapBuilder(RuntimeEnvironment.getApplication(), "ZZ").create();

        // C1 is at (572.7, 648.6): its 110 x 119 pin starts at ((x - 40) * 1.5, (y - 80) * 1.5).
        assertEquals(PIN, pinned.getPixel(854, 912));
        // From C1's numbers the pin's corner is about (799, 853), so pixel (854, 912) lies inside
        // its 110 x 119 box; the ZZ-only map has the map colour there.
        assertEquals(MAP, none.getPixel(854, 912));
        // H1's place has no pin on either.
        assertEquals(MAP, pinned.getPixel(709, 690));
    }

    @Test
    public void organizerInfoShowsTheOrganizerText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizerInfoActivity.class)
                .putExtra("ORG_INFO", "Motor Show Organizers Co., Ltd.");
        OrganizerInfoActivity activity = Robolectric.buildActivity(OrganizerInfoActivity.class, intent).setup().get();

        // The text view shows the ORG_INFO extra unchanged.
        assertEquals("Motor Show Organizers Co., Ltd.",
                ((TextView) activity.findViewById(R.id.organizerInfoText)).getText().toString());
    }
}
