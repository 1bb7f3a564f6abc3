/*
 * Carries an int code and two strings for an image-display event. The one-argument constructor
 * leaves both strings null, so readers of a code-only event must expect null from both getters.
 */
package com.fennolor.fastscreen.tv.eventbusevent;

public class DisplayImageEvent {
    private int code;
    private String imageUrL;
    private String imageUrLsStr;

    public DisplayImageEvent(int code) {
        this.code = code;
    }

    /**
     * Stores the three values as given. Setters can change them later, so the event is not fixed
     * after it is posted.
     */
    public DisplayImageEvent(int code, String imageUrL, String imageUrLsStr) {
        this.code = code;
        this.imageUrL = imageUrL;
        this.imageUrLsStr = imageUrLsStr;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getImageUrL() {
        return imageUrL;
    }

    public void setImageUrL(String imageUrL) {
        this.imageUrL = imageUrL;
    }

    public String getImageUrLsStr() {
        return imageUrLsStr;
    }

    public void setImageUrLsStr(String imageUrLsStr) {
        this.imageUrLsStr = imageUrLsStr;
    }
}
