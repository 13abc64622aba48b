/*
 * Holds an ad-loading response: a status code, a status message and a result with two ad entries,
 * outad and inad. Outad has an id, a title, two images (ad_img and ad_limg), a load type, and a
 * route type and id. Inad has only an image, a load type and a route. Fields are private and have
 * getters only, so nothing in this code assigns them; a field that is never filled reads as null,
 * or as 0 for the int status code.
 */
package com.selrano.vnm.Bean;

public class AdLoadBean {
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
        private OutadBean outad;
        private InadBean inad;

        public OutadBean getOutad() {
            return outad;
        }

        public InadBean getInad() {
            return inad;
        }

        public static class OutadBean {
            private String ad_id;
            private String ad_title;
            private String ad_img;
            private String ad_limg;
            /**
             * Held as text, like every value in the ad entries, so any check on it must compare
             * strings rather than numbers.
             */
            private String ad_loadtype;
            private String route_type;
            private String route_id;

            public String getAd_id() {
                return ad_id;
            }

            public String getAd_title() {
                return ad_title;
            }

            public String getAd_img() {
                return ad_img;
            }

            public String getAd_limg() {
                return ad_limg;
            }

            public String getAd_loadtype() {
                return ad_loadtype;
            }

            public String getRoute_type() {
                return route_type;
            }

            public String getRoute_id() {
                return route_id;
            }
        }

        /**
         * Has no id or title, so only its image, load type and route can be read.
         */
        public static class InadBean {
            private String ad_img;
            private String ad_loadtype;
            private String route_type;
            private String route_id;

            public String getAd_img() {
                return ad_img;
            }

            public String getAd_loadtype() {
                return ad_loadtype;
            }

            public String getRoute_type() {
                return route_type;
            }

            public String getRoute_id() {
                return route_id;
            }
        }
    }
}
