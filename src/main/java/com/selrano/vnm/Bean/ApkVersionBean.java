/*
 * Holds a version-check response: a version string, a download url, an ismust flag kept as text,
 * and a list of content entries that each wrap one string.
 */
package com.selrano.vnm.Bean;

import java.util.List;

public class ApkVersionBean {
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
        private String version;
        private String url;
        /**
         * A String rather than a boolean, so it must be compared as text.
         */
        private String ismust;
        private List<ContentBean> content;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public String getIsmust() {
            return ismust;
        }

        public List<ContentBean> getContent() {
            return content;
        }
    }

    /**
     * Nested in the outer class rather than in ResultBean, yet it is the element type of
     * ResultBean's content list.
     */
    public static class ContentBean {
        private String str;

        public String getStr() {
            return str;
        }
    }
}
