/*
 * Runs single-shot location lookups through the Baidu location client, kept as one static client
 * shared by every caller. startLocation builds the client on first use, records the caller's
 * listener and restarts the client. MyListener hands the first result to that listener and then
 * stops the client, so the one-second scan interval yields one result per start. Only the most
 * recent listener receives results, since each call replaces it.
 */
package com.ym419.android.sale.manager;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ym419.android.sale.GLApplication;

public class BDLocationManager {

    private static LocationClient mLocationClient;
    private static LocationListener mLocationListener;
    private static boolean isLocating;

    /**
     * Any failure creating the client is rethrown unchecked, so startLocation fails instead of
     * continuing with a null client.
     */
    private static void locate() {
        try {
            mLocationClient = new LocationClient(GLApplication.getInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        MyListener myListener = new MyListener();
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        //可选，设置返回经纬度坐标类型
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；

        option.setCoorType("bd09ll");

        // Periodic mode is configured here, but MyListener stops the client after the first
        // result.
        option.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次
        //如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);//可选，设置是否需要地址信息

        option.setOpenGps(true);//可选，设置是否使用gps
        //使用高精度和仅用设备两种定位模式的，参数必须设置为true

        option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);//可选，设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//可选，设置是否需要POI结果，可以在BDLocation中得到
        option.setIgnoreKillProcess(false);//可选，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程

        option.SetIgnoreCacheException(false);//可选，设置是否收集CRASH信息

        option.setEnableSimulateGps(false);//可选，设置是否需要过滤GPS仿真结果

        mLocationClient.setLocOption(option);

    }

    public static void startLocation(LocationListener locationListener) {
        // Because the client is created lazily, the options in locate are applied only once, on
        // the first call.
        if (mLocationClient == null) locate();
        mLocationListener = locationListener;
        // Stopping first lets a call made while an earlier lookup is still pending restart the
        // client rather than leave it running.
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        isLocating = true;
        mLocationClient.start();
    }

    private static class MyListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // isLocating is true from startLocation until the first result arrives.
            isLocating = false;

            // The listener is null only when none has been given; the result is then dropped, but
            // the client is still stopped.
            if (mLocationListener != null) {
                mLocationListener.onLocaion(bdLocation);
            }
            // 只定位一次，收到结果后停止
            if (mLocationClient.isStarted()) {
                mLocationClient.stop();
            }

        }
    }

    public interface LocationListener {
        void onLocaion(BDLocation location);
    }

    /**
     * Only logs whether the GPS and network providers are enabled; it returns nothing and changes
     * no state.
     */
    public static void  checkIsGpsOpen(Context context){
        LocationManager locationManager = ((LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE));

        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        Log.i(BDLocationManager.class.getName(),"wust-->gps:"+gps+" network:"+network);

    }
}
