/*
 * Loads the playerinterface native library on first class use and exposes its two native methods.
 */
package com.fentalor.lib;

public class NativeCall {

    static {
        System.loadLibrary("playerinterface");
    }

    public native String encryptKey();
    public native byte[] encryptString(byte[] targetString);

}
