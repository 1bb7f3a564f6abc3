// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.model;

/** The storage medium of a transport's media. */
public enum StorageMedium {
    NETWORK
}
