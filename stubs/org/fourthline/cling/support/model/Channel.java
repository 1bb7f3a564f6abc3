package org.fourthline.cling.support.model;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): the audio channels of the UPnP RenderingControl service. */
public enum Channel {
    Master, LF, RF
}
