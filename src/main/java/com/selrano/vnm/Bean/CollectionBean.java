/*
 * Holds a collection response whose result is one int, isfav; as a primitive it reads 0 when never
 * filled, never null.
 */
package com.selrano.vnm.Bean;

public class CollectionBean {
    private int statusCode;
    private String statusMsg;
    private ResultBean result;

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int isfav;

        public int getIsfav() {
            return isfav;
        }
    }
}
