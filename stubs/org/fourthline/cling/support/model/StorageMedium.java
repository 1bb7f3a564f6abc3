package org.fourthline.cling.support.model;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): the storage medium of a transport's media. */
public enum StorageMedium {
    NETWORK
}
