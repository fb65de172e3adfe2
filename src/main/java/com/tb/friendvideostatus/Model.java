/*
 * Holds one video of a category: its thumbnail URL, its video URL (song_url, which the tests
 * expect to hold the server's videourl), its shown name and the flag for the video being played.
 * Plain fields with getters and setters, no checks.
 */
package com.tb.friendvideostatus;

public class Model {

    String imageurl;
    String song_url;
    String name;
    /** True for the video that the player shows; Customadapter marks its row. */
    boolean iscurrentclick;

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getSong_url() {
        return song_url;
    }

    public void setSong_url(String song_url) {
        this.song_url = song_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIscurrentclick() {
        return iscurrentclick;
    }

    public void setIscurrentclick(boolean iscurrentclick) {
        this.iscurrentclick = iscurrentclick;
    }
}
