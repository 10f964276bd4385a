package com.auto.fabestexpress.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Location fixes through the location SDK's client: startLocation hands each fix to the given
 * listener until stopLocation.
 */
public class LoctionUtil {
    private LocationClient client;
    private GetLoctionListener listener;

    public LoctionUtil(Context context) {
        client = new LocationClient(context);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                listener.onGetLocation(location);
            }
        });
    }

    public void startLocation(GetLoctionListener listener) {
        this.listener = listener;
        if (client.isStarted()) {
            client.requestLocation();
        } else {
            client.start();
        }
    }

    /**
     * A span of 1000 ms or more repeats the fix at that interval; less asks for one fix only.
     */
    public void setLocationScanSpan(int span) {
        LocationClientOption option = new LocationClientOption();
        option.setScanSpan(span);
        client.setLocOption(option);
    }

    public void stopLocation() {
        client.stop();
    }

    public interface GetLoctionListener {
        void onGetLocation(BDLocation location);
    }
}
