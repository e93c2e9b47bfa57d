/*
 * Controller contract: fetchStations starts a station load, reporting through IBaseService.
 */
package com.melmetor.cbnradio.views.home;

import com.melmetor.cbnradio.services.IBaseService;

interface IHomeActivityController extends IBaseService {
    void fetchStations();
}
