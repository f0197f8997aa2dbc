// Stand-in for the Baidu location SDK, which no registry serves: the client's settings. They are
// kept, but the stand-in client does not act on them.
package com.baidu.location;

public class LocationClientOption {
    /**
     * Only Hight_Accuracy exists here; the real enum also has Battery_Saving and Device_Sensors.
     */
    public enum LocationMode { Hight_Accuracy }

    private LocationMode mode;
    private String coorType;
    private int scanSpan;
    private boolean needAddress, openGps, locationNotify, needLocationDescribe, needPoiList;
    private boolean ignoreKillProcess, ignoreCacheException, enableSimulateGps;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }

    public void setCoorType(String coorType) { this.coorType = coorType; }

    public void setScanSpan(int spanMs) { this.scanSpan = spanMs; }

    public void setIsNeedAddress(boolean need) { this.needAddress = need; }

    public void setOpenGps(boolean open) { this.openGps = open; }

    public void setLocationNotify(boolean notify) { this.locationNotify = notify; }

    public void setIsNeedLocationDescribe(boolean need) { this.needLocationDescribe = need; }

    public void setIsNeedLocationPoiList(boolean need) { this.needPoiList = need; }

    public void setIgnoreKillProcess(boolean ignore) { this.ignoreKillProcess = ignore; }

    public void SetIgnoreCacheException(boolean ignore) { this.ignoreCacheException = ignore; }

    public void setEnableSimulateGps(boolean enable) { this.enableSimulateGps = enable; }
}
