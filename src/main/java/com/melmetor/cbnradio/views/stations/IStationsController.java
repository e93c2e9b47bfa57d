/*
 * Requests the station list, flagged by whether the loader is refreshing.
 */
package com.melmetor.cbnradio.views.stations;

interface IStationsController {
    void fetchStations(boolean isLoaderRefreshing);
}
