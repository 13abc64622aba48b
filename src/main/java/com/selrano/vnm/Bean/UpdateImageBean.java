/*
 * Holds an image-update response; result is typed Object, so callers must cast or inspect it
 * before use.
 */
package com.selrano.vnm.Bean;

public class UpdateImageBean {
    private int statusCode;
    private String statusMsg;
    private Object result;

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public Object getResult() {
        return result;
    }
}
