/*
 * Immutable holder for one listed app: two heading texts, body content and an int image, all set
 * once by the constructor and read back through getters.
 */
package com.melmetor.cbnradio.views.about;

/**
 * One of the apps that the About screen's apps tab lists.
 */
public class App {
    private final String tvHeading;
    private final String tvSubHeading;
    private final String content;
    /**
     * Stored as given; getImg returns the same int unchanged.
     */
    private final int img;

    public App(String tvHeading, String tvSubHeading, String content, int img) {
        this.tvHeading = tvHeading;
        this.tvSubHeading = tvSubHeading;
        this.content = content;
        this.img = img;
    }

    public String getTvHeading() {
        return tvHeading;
    }

    public String getTvSubHeading() {
        return tvSubHeading;
    }

    public String getContent() {
        return content;
    }

    public int getImg() {
        return img;
    }
}
