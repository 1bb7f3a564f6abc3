/*
 * Holds two device names as public fields, one for Google Cast and one for Miracast.
 */
package com.fennolor.fastscreen.tv.socket;

public class CastBean {

    public String googlecast_name;
    public String miracast_name;

    public CastBean(String googlecast_name, String miracast_name) {
        this.googlecast_name = googlecast_name;
        this.miracast_name = miracast_name;
    }
}
