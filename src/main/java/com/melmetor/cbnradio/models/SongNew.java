package com.melmetor.cbnradio.models;

/**
 * A song of the newer metadata format, which carries no album or image.
 */
public class SongNew {
    private String title;
    private String artist;
    private String conductor;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getConductor() {
        return conductor;
    }
}
