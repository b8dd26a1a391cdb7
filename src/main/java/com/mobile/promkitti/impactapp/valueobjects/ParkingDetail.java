/*
 * Holds the free parking as text and a map of lot details. The LinkedHashMap keeps lots in the
 * order they were put in. The map itself is handed out for filling.
 */
package com.mobile.promkitti.impactapp.valueobjects;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The free parking and each lot's details, as parkings.php gives them.
 */
public class ParkingDetail {
    private String availableParking;
    private final Map<String, String> parkingLot = new LinkedHashMap<String, String>();

    public String getAvailableParking() {
        return availableParking;
    }

    public void setAvailableParking(String availableParking) {
        this.availableParking = availableParking;
    }

    public Map<String, String> getParkingLot() {
        return parkingLot;
    }
}
