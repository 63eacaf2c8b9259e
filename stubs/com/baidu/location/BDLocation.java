// Stand-in for Baidu location SDK's result; a failed fix has no province, city or district.
package com.baidu.location;

public class BDLocation {
    double lat, lng;
    String province, city, district;

    public double getLatitude() { return lat; }
    public double getLongitude() { return lng; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }

    @Override
    public String toString() {
        return lat + "," + lng + "," + province + "," + city + "," + district;
    }
}
