/*
 * Stand-in for the location SDK's options (a device service that no registry serves): only the
 * interval between fixes.
 */
package com.baidu.location;

public class LocationClientOption {
    private int scanSpan;

    /** 1000 ms or more repeats the fix at that interval; less gives one fix per request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
