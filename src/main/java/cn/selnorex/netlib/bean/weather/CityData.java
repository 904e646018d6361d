package cn.selnorex.netlib.bean.weather;

/** A city of device/xinzhi/getPlaceIds. */
public class CityData {

    private String place_id;

    public String getPlace_id() {
        return place_id;
    }
}
