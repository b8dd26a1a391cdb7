/*
 * Shows a zoomable building map with pins for the location codes in the LOCATIONS extra, and lets
 * the user save it as a JPEG. onCreate builds the bitmap with BuildingMapBuilder and keeps it in
 * bitmap, which saveImage copies and onDestroy recycles. Saving goes through
 * BuildingMenuBarActivity: the save button starts it for a result, and a positive result code
 * triggers saveImage. The TITLE extra is passed on to that screen and also names the saved file.
 */
package com.mobile.promkitti.impactapp.events.detail;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mobile.promkitti.impactapp.ImpactActivity;
import com.mobile.promkitti.impactapp.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileOutputStream;

public class BuildingMapActivity extends ImpactActivity {
    private ImageViewTouch buildingMapImage;

    private Bitmap bitmap;
    /**
     * Overwritten in onCreate by the TITLE extra. It is used for the menu screen and the file
     * name.
     */
    private String eventTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.building_map);

        eventTitle = getIntent().getStringExtra("TITLE");
        // Comma-separated location codes. BuildingMapBuilder splits this string, so the extra must
        // be present.
        String locations = getIntent().getStringExtra("LOCATIONS");


        buildingMapImage = (ImageViewTouch) findViewById(R.id.buildingMapCanvas);

        BuildingMapBuilder mapBuilder = new BuildingMapBuilder(getApplicationContext(), locations);
        // create returns null if decoding or allocation ran out of memory. That case is handled
        // below with a toast.
        bitmap = mapBuilder.create();

        if (bitmap != null) {
            // Allows the user to zoom up to four times.
            buildingMapImage.setImageBitmap(bitmap, null, -1f, 4f);
        } else {
            Toast.makeText(getApplicationContext(), "Image Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bitmap is null when creation failed, hence the check. Recycling frees its pixel memory
        // once the screen is gone.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void saveMapButtonListener(View view) {
        Intent intent = new Intent(getApplicationContext(), BuildingMenuBarActivity.class);
        intent.putExtra("TITLE", eventTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // onActivityResult reacts to the result code alone and ignores this request code.
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android's RESULT_OK is -1 and RESULT_CANCELED is 0. So only a custom positive code from
        // the menu screen starts a save.
        if (resultCode > 0) {
            saveImage();
        }
    }

    private void saveImage() {

        // Without write permission, the method only requests it and returns. A save after granting
        // needs another press of the save button.
        if (ContextCompat.checkSelfPermission(BuildingMapActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BuildingMapActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);

            return;

        }

        Bitmap mapImage = null;
        Bitmap compassImage = null;
        try {
            // The compass is drawn at 30,30 on a full-size copy of the displayed map, and that
            // copy is what gets written to the file.
            mapImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), null, true);
            Canvas canvas = new Canvas(mapImage);
            compassImage = BitmapFactory.decodeResource(getResources(), R.drawable.map_compass_full);
            canvas.drawBitmap(compassImage, 30, 30, null);

            boolean mExternalStorageAvailable = false;
            boolean mExternalStorageWriteable = false;
            String state = Environment.getExternalStorageState();

            // Only MEDIA_MOUNTED allows a save. Read-only or any other state skips saving and
            // shows no message.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mExternalStorageAvailable = mExternalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                mExternalStorageAvailable = mExternalStorageWriteable = false;
            }

            if (mExternalStorageWriteable && mExternalStorageAvailable) {
                // Files go into an ImpactApp folder at the root of external storage. mkdir's
                // result is not checked, so a failure shows up as an exception when the stream
                // below is opened, and that exception is logged.
                File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/ImpactApp");
                if (!dir.exists()) {
                    dir.mkdir();
                }

                // Spaces and path separators become underscores and double quotes become single
                // quotes. For example, My "Big" Show saves as Event_Map_My_'Big'_Show.jpg. Other
                // characters pass through unchanged.
                String fileName = eventTitle.replace(" ", "_").replace(File.separator, "_").replace("\"", "'");


                // Saving a map for the same title again replaces the earlier file.
                FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/ImpactApp/Event_Map_" + fileName + ".jpg");

                // Quality 100 is the highest JPEG quality setting.
                mapImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                Toast.makeText(getApplicationContext(), "The map has been saved.", Toast.LENGTH_SHORT).show();
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory gets a toast. Every other failure is only logged.
            Toast.makeText(getApplicationContext(), "Out of memory.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("SaveMapButton", "Exception: " + e.toString());
        } finally {
            // Frees the working copy and the compass bitmap whether the save succeeded or failed.
            if (mapImage != null) {
                mapImage.recycle();
            }

            if (compassImage != null) {
                compassImage.recycle();
            }
        }
    }
}
