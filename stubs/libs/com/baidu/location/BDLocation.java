// Stand-in for Baidu location's BDLocation (com.baidu.location): a place found by LocationClient.
package com.baidu.location;

public class BDLocation {

    private final String city;
    private final String country;

    BDLocation(String city, String country) {
        this.city = city;
        this.country = country;
    }

    /** Null when the place is unknown. */
    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
