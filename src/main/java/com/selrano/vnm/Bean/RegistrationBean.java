/*
 * Holds a registration response with the same outer shape as the other beans and a ResultBean
 * whose sixteen fields match LoginBean's ResultBean name for name. The two nested types are still
 * unrelated classes, so a method taking LoginBean.ResultBean cannot take this one; sharing code
 * between them means copying values field by field.
 */
package com.selrano.vnm.Bean;

public class RegistrationBean {
    private int statusCode;
    private String statusMsg;
    /**
     * Null when the response has no result object; calling a getter on it then throws
     * NullPointerException.
     */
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
        private String member_id;
        private String username;
        private String member_mobile;
        private String member_email;
        private String company_name;
        private String company_address;
        private String buyer_role;
        /**
         * Flag-like values such as this one are strings, so they are compared as text, and a
         * missing key gives null instead of a default.
         */
        private String isapproval;
        private String sex;
        private String member_goodsclass;
        private String member_state;
        /**
         * Handed out as the plain string received; nothing here transforms it.
         */
        private String key;
        private String member_firstname;
        private String member_lastname;
        private String member_nickname;
        private String member_headimage;

        public String getMember_id() {
            return member_id;
        }

        public String getUsername() {
            return username;
        }

        public String getMember_mobile() {
            return member_mobile;
        }

        public String getMember_email() {
            return member_email;
        }

        public String getCompany_name() {
            return company_name;
        }

        public String getCompany_address() {
            return company_address;
        }

        public String getBuyer_role() {
            return buyer_role;
        }

        public String getIsapproval() {
            return isapproval;
        }

        public String getSex() {
            return sex;
        }

        public String getMember_goodsclass() {
            return member_goodsclass;
        }

        public String getMember_state() {
            return member_state;
        }

        public String getKey() {
            return key;
        }

        public String getMember_firstname() {
            return member_firstname;
        }

        public String getMember_lastname() {
            return member_lastname;
        }

        public String getMember_nickname() {
            return member_nickname;
        }

        public String getMember_headimage() {
            return member_headimage;
        }
    }
}
