package com.melmetor.cbnradio.models;

import java.util.ArrayList;

/**
 * Answer of the station list request.
 */
public class StationArray {
    private ArrayList<Station> stations;

    public ArrayList<Station> getStations() {
        return stations;
    }
}
