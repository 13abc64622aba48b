/*
 * Holds a check-code response whose result pairs an issuc value, kept as a String rather than a
 * boolean, with a msg text; unfilled fields read as null, or as 0 for statusCode.
 */
package com.selrano.vnm.Bean;

public class CheckCodeBean {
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
        private String msg;

        public String getIssuc() {
            return issuc;
        }

        public String getMsg() {
            return msg;
        }
    }
}
