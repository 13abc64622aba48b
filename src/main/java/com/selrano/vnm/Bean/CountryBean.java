/*
 * Holds a country list, each entry with a country name, a code and a countrycode; unlike the
 * response beans, it has no status code, message or result wrapper.
 */
package com.selrano.vnm.Bean;

import java.util.List;

public class CountryBean {
    private List<CountrylistBean> countrylist;

    public List<CountrylistBean> getCountrylist() {
        return countrylist;
    }

    public static class CountrylistBean {
        private String country;
        private String code;
        private String countrycode;

        public String getCountry() {
            return country;
        }

        public String getCode() {
            return code;
        }

        public String getCountrycode() {
            return countrycode;
        }
    }
}
