/*
 * A mutable song record. PreferenceManager turns lists of it into JSON and back with Gson, which
 * reads and writes these fields directly.
 */
package com.melmetor.cbnradio.models;

/**
 * A song from a station's recently played list.
 */
public class Song {
    private String title;
    private String artist;
    private String album;
    private String image;
    /**
     * conductor can be set, but nothing here reads it back; it still reaches stored JSON through
     * Gson.
     */
    private String conductor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setConductor(String conductor) {
        this.conductor = conductor;
    }
}
