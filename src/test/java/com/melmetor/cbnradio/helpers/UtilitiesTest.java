/*
 * Tests of the Utilities helpers: email or user name checks, filling missing station ids, and
 * capitalizing names.
 */
package com.melmetor.cbnradio.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.melmetor.cbnradio.models.StationArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void loginTakesAnEmailOrAUserNameButRegistrationAnEmailOnly() {
        assertTrue(Utilities.isEmailValid("ann@kids-radio.example"));
        // "superkid" passes as a user name, while "kid42", a name with a space and a domain
        // without a dot all fail.
        assertTrue(Utilities.isEmailValid("superkid"));
        assertFalse(Utilities.isEmailValid("kid42"));
        assertFalse(Utilities.isEmailValid("super kid"));
        assertFalse(Utilities.isEmailValid("ann@kids"));
        assertTrue(Utilities.isEmailIdValid("ann@kids-radio.example"));
        // isEmailIdValid, used for registration, rejects the same user name.
        assertFalse(Utilities.isEmailIdValid("superkid"));
    }

    @Test
    public void stationsWithoutIdAreNamedAfterTheirNamesAndOthersKeepTheirs() {
        StationArray stations = new Gson().fromJson(
                "{\"stations\":[{\"stationName\":\"Worship Kids\"},{\"stationId\":\"sb1\",\"stationName\":\"Superbook Radio\"}]}",
                StationArray.class);
        // "Worship Kids" has no id, so it gets its name lowercased without the space,
        // "worshipkids"; "sb1" is kept.
        Utilities.setStationID(stations);
        assertEquals("worshipkids", stations.getStations().get(0).getStationId());
        assertEquals("sb1", stations.getStations().get(1).getStationId());
    }

    @Test
    public void namesAreCapitalizedWordByWord() {
        // The doubled and trailing spaces are gone from the result.
        assertEquals("Super Kid", Utilities.capitalizeWords("super  kid "));
    }
}
