/*
 * Stand-in for the location SDK's fix: a place read from the setting
 * k12.location = "province/city/district/longitude,latitude".
 */
package com.baidu.location;

/**
 * Unlike the SDK's location fix, this one is built from a slash-separated setting, and getAddrStr
 * only joins province, city and district.
 */
public class BDLocation {
    private final String province, city, district;
    private final double longitude, latitude;

    BDLocation(String setting) {
        String[] parts = setting.split("/");
        String[] lngLat = parts[3].split(",");
        province = parts[0];
        city = parts[1];
        district = parts[2];
        longitude = Double.parseDouble(lngLat[0]);
        latitude = Double.parseDouble(lngLat[1]);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return province + city + district;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
