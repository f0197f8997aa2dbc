// Stand-in for the Baidu location SDK, which no registry serves: one location result, taken from
// the device's last known fix. Coordinates are as the device gives them (WGS84, not converted);
// the address fields are null, as there is no reverse-geocoding server.
package com.baidu.location;

public class BDLocation {
    /** A fix from GPS. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had. */
    public static final int TypeCriteriaException = 62;
    /** A fix from the network. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;

    /**
     * Only classes in this package can build one; the real BDLocation has a public constructor and
     * setters.
     */
    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public int getLocType() { return locType; }

    public String getAddrStr() { return null; }

    public String getCountry() { return null; }

    public String getProvince() { return null; }

    public String getCity() { return null; }

    public String getDistrict() { return null; }

    public String getStreet() { return null; }
}
