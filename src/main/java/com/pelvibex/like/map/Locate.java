package com.pelvibex.like.map;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Finds where the user is for the comment screens: locate() starts the location client and
 * hands its fixes to the listener until Destroy() stops it.
 */
public class Locate {

    private LocationClient mLocationClient;
    private BDLocationListener mListener;

    public Locate(Context context) {
        mLocationClient = new LocationClient(context.getApplicationContext());
    }

    public void locate(BDLocationListener listener) {
        mListener = listener;
        mLocationClient.registerLocationListener(listener);
        mLocationClient.start();
    }

    public void Destroy() {
        if (mListener != null) {
            mLocationClient.unRegisterLocationListener(mListener);
            mListener = null;
        }
        mLocationClient.stop();
    }
}
