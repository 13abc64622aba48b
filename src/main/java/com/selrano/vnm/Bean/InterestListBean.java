/*
 * Holds a response whose result is a bare list of ResultBean entries, each a name plus a select
 * flag.
 */
package com.selrano.vnm.Bean;

import java.util.List;

public class InterestListBean {
    private int statusCode;
    private String statusMsg;
    private List<ResultBean> result;

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String i_name;
        /**
         * The only writable field: it starts false, and setSelect lets a caller change it after
         * the list is loaded.
         */
        private boolean select;

        public String getI_name() {
            return i_name;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
