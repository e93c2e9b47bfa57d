/*
 * Models the info feed answer as a list of articles. The outer class only exposes the list and has
 * no setter. The nested InfoFeed has a getter and setter for each field, so it can be filled in by
 * code as well as from the answer.
 */
package com.melmetor.cbnradio.models;

import java.util.List;

/**
 * Answer of the info feed request.
 */
public class InfoFeedsResponse {
    /**
     * Nothing in this class assigns the list, so getData returns null unless the field was filled
     * from outside, for example by reflection.
     */
    private List<InfoFeed> data;

    public List<InfoFeed> getData() {
        return data;
    }

    /**
     * One article of the info feed, as sent and as the InfoFeed table caches it.
     */
    public static class InfoFeed {
        /**
         * All article fields are plain strings, images and links included; no format is checked
         * here.
         */
        private String id;
        private String title;
        private String description;
        private String linkText;
        private String linkUrl;
        private String adRadioKeyword;
        private String image;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getLinkText() {
            return linkText;
        }

        public void setLinkText(String linkText) {
            this.linkText = linkText;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public String getAdRadioKeyword() {
            return adRadioKeyword;
        }

        public void setAdRadioKeyword(String adRadioKeyword) {
            this.adRadioKeyword = adRadioKeyword;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
