package cn.selnorex.netlib.bean.weather;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.List;

/** Answer of device/xinzhi/getPlaceIds: the cities matching the place. */
public class CityListObtain extends BaseObtainBean {

    private List<CityData> cityDatas;

    public List<CityData> getCityDatas() {
        return cityDatas;
    }
}
