package com.zaltatro.moe.base.utils.city.entity;

import java.util.List;

/**
 * One province of the city list that CityDataLoader reads from province.json (or the server's
 * copy): {"name": ..., "city": [{"name": ..., "area": [...]}]}.
 */
public class ChooseCityBean {

    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    /**
     * The text the province wheel of the city picker shows.
     */
    public String getPickerViewText() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
