/*
 * Holds a verification response whose result carries one issuc value, kept as a string, so it has
 * to be compared as text.
 */
package com.selrano.vnm.Bean;

public class VerifyInfoBean {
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
        private String issuc;

        public String getIssuc() {
            return issuc;
        }
    }
}
