/*
 * Renders a building map with a compass and a pin on each requested location, producing one bitmap
 * that the caller owns. The constructor splits the locations string on commas. create then decodes
 * the map, pin and compass drawables, scales the map and pin to fixed pixel sizes, and draws
 * everything onto a new ARGB bitmap. It recycles its working bitmaps in a finally block. Location
 * codes are looked up in a static coordinate table, and unknown codes are skipped.
 */
package com.mobile.promkitti.impactapp.events.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;

import com.mobile.promkitti.impactapp.R;

import java.util.HashMap;
import java.util.Map;

public class BuildingMapBuilder {
    private static final float FACTOR = 0.69f;
    /**
     * Target pixel size of the scaled map and of the result bitmap, regardless of screen density.
     */
    private static int mapWidth = 1429;
    private static int mapHeight = 1603;
    /**
     * Pin size in pixels after scaling.
     */
    private static int pinWidth = 110;
    private static int pinHeight = 119;

    /**
     * Converts table coordinates into pixel positions on the result bitmap.
     */
    private float locationScaleMultiplier = 1.5f;
    private Context context;
    private Bitmap map;
    private Bitmap pin;
    private Bitmap compass;
    private String[] locationArray;
    private String eventId;
    /**
     * Maps a location code to a reference point in table units. create subtracts 40 and 80, then
     * multiplies by 1.5, to get the pin's top-left corner. Example: C1 at (572.7, 648.6) gives
     * (532.7 × 1.5, 568.6 × 1.5) = (799.05, 852.9).
     */
    private static Map<String, Pair<Float, Float>> buildingLocationMap = new HashMap<String, Pair<Float, Float>>();

    static {
        buildingLocationMap.put("C1", new Pair<Float, Float>(572.7f, 648.6f));
        buildingLocationMap.put("C2", new Pair<Float, Float>(483f, 648.6f));
        buildingLocationMap.put("C3", new Pair<Float, Float>(400.2f, 648.6f));
        buildingLocationMap.put("H1", new Pair<Float, Float>(476.1f, 500.25f));
        buildingLocationMap.put("H2", new Pair<Float, Float>(441.6f, 500.25f));
        buildingLocationMap.put("H3", new Pair<Float, Float>(410.55f, 500.25f));
        buildingLocationMap.put("H4", new Pair<Float, Float>(376.05f, 500.25f));
        buildingLocationMap.put("H5", new Pair<Float, Float>(341.55f, 500.25f));
        buildingLocationMap.put("H6", new Pair<Float, Float>(307.05f, 500.25f));
        buildingLocationMap.put("H7", new Pair<Float, Float>(272.55f, 500.25f));
        buildingLocationMap.put("H8", new Pair<Float, Float>(238.05f, 500.25f));
        buildingLocationMap.put("IA", new Pair<Float, Float>(524.4f, 486.45f));
        buildingLocationMap.put("IF", new Pair<Float, Float>(291.87f, 648.6f));
        buildingLocationMap.put("GD", new Pair<Float, Float>(291.87f, 676.2f));
        buildingLocationMap.put("SP", new Pair<Float, Float>(291.87f, 703.8f));
        buildingLocationMap.put("PN", new Pair<Float, Float>(289.8f, 543.72f));
        buildingLocationMap.put("LS", new Pair<Float, Float>(207f, 852.15f));
        buildingLocationMap.put("NO", new Pair<Float, Float>(286.35f, 603.75f));
        buildingLocationMap.put("RJ", new Pair<Float, Float>(578.22f, 596.85f));
        buildingLocationMap.put("JP", new Pair<Float, Float>(476.1f, 596.85f));
        buildingLocationMap.put("AU", new Pair<Float, Float>(291.87f, 738.3f));
        buildingLocationMap.put("AS", new Pair<Float, Float>(690f, 489.9f));
        buildingLocationMap.put("IO", new Pair<Float, Float>(531.3f, 379.5f));
        buildingLocationMap.put("TD", new Pair<Float, Float>(172.5f, 717.6f));
        buildingLocationMap.put("AB", new Pair<Float, Float>(414f, 549.24f));
        buildingLocationMap.put("VN", new Pair<Float, Float>(474.03f, 542.34f));
        buildingLocationMap.put("TP", new Pair<Float, Float>(520.95f, 554.76f));

    }

    public BuildingMapBuilder(Context context, String locations) {
        // locations must not be null. Codes must match table keys exactly, so "C1, H2" yields "
        // H2" with a leading space, which matches nothing.
        this.locationArray = locations.split(",");
        this.context = context;
    }

    public Bitmap create() {
        Bitmap resultImage = null;

        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The density is only logged, since all sizes below are fixed pixel values.
            int densityDPI = metrics.densityDpi;
            Log.d(getClass().getName(), "metrics densityDPI: " + densityDPI);
            Log.d("SCALE", ":" + locationScaleMultiplier);

            // However large decoding makes these for the screen density, the map and pin are
            // rescaled to fixed sizes below. The compass keeps its decoded size.
            map = BitmapFactory.decodeResource(context.getResources(), R.drawable.map);

            pin = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pin);
            compass = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_compass_full);

            Log.d(getClass().getName(), "map width: " + map.getWidth() + " height: " + map.getHeight());

            // Passing false for filter turns off bilinear filtering when scaling.
            map = Bitmap.createScaledBitmap(map, mapWidth, mapHeight, false);
            pin = Bitmap.createScaledBitmap(pin, pinWidth, pinHeight, false);

            // ARGB_8888 uses 4 bytes per pixel, so 1429 × 1603 × 4 is about 9.2 MB.
            // OutOfMemoryError is caught below for that reason.
            resultImage = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);

            Rect rect = new Rect();
            rect.set(0, 0, mapWidth, mapHeight);
            Canvas canvas = new Canvas(resultImage);
            canvas.drawBitmap(map, null, rect, null);

            // drawRGB fills the whole canvas, so only what is drawn after it stays visible: the
            // map at 0,0, the compass and the pins.
            canvas.drawRGB(239, 237, 225);
            canvas.drawBitmap(map, 0, 0, null);
            // The pins are drawn after the compass, so any pin near the corner draws over it.
            canvas.drawBitmap(compass, 30, 30, null);

            for (int i = 0; i < locationArray.length; i++) {
                Pair<Float, Float> location = buildingLocationMap.get(locationArray[i]);

                // Codes missing from the table draw nothing.
                if (location != null) {
                    Log.d(getClass().getName(), "LOCATION " + locationArray[i] + " -> " + ((location.first - 40) * locationScaleMultiplier) + ", " + ((location.second - 80) * locationScaleMultiplier));
                    canvas.drawBitmap(pin, (location.first - 40) * locationScaleMultiplier, (location.second - 80) * locationScaleMultiplier, null);
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e(getClass().getName(), e.getMessage() == null ? "" : e.getMessage());
        } finally {
            // resultImage is not among the bitmaps recycled here. It is returned for the caller to
            // manage.
            if (map != null) {
                map.recycle();
            }

            if (pin != null) {
                pin.recycle();
            }

            if (compass != null) {
                compass.recycle();
            }
        }

        return resultImage;
    }


    public String getEventId() {
        return eventId;
    }


    public void setEventId(String eventId) {
        this.eventId = eventId;
    }


    public String[] getLocations() {
        return locationArray;
    }


    /**
     * Replaces the split codes. The new codes take effect on the next call to create.
     */
    public void setLocations(String[] locations) {
        this.locationArray = locations;
    }


    /**
     * map is null until create runs, so calling this earlier throws.
     */
    public int getActualMapWidth() {
        return map.getWidth();
    }


    public int getActualMapHeight() {
        return map.getHeight();
    }

    /**
     * Recycles the same three bitmaps that create already recycles in its finally block. Recycling
     * an already recycled bitmap has no effect.
     */
    public void clearupMemory() {
        if (map != null) {
            map.recycle();
        }

        if (pin != null) {
            pin.recycle();
        }

        if (compass != null) {
            compass.recycle();
        }
    }
}
