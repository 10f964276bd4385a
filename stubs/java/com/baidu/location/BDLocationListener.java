/*
 * Stand-in for the location SDK's listener (a device service that no registry serves).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
