/*
 * Holds a send-message response whose result carries one error string, null when the result has no
 * error key.
 */
package com.selrano.vnm.Bean;

public class SendMsgBean {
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
        private String error;

        public String getError() {
            return error;
        }
    }
}
