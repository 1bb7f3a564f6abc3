/*
 * Binds native methods from the aes_android library, loaded when the class initializes.
 */
package com.apps.airplay.aes;

public class NativeAESProvider {

    static {
        System.loadLibrary("aes_android");
    }

    public native void setAesCtrKey(byte[] key, byte[] iv);

    public native byte[] aesCtrEncrypt(byte[] src, int pLength);

}
