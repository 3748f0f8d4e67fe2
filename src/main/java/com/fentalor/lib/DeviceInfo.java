/*
 * Returns the serial that MainActivity stores in AppGlobals.deviceSerial after phone-state
 * permission is granted.
 */
package com.fentalor.lib;

public class DeviceInfo {

    public static String getDeviceSerial() {
        String result = null;
        try {
            result = AppGlobals.deviceSerial;
        }
        catch (Exception e) {
            // falls back to null
        }
        return result;
    }

}
