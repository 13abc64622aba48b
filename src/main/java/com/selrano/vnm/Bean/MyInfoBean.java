/*
 * Holds a member profile response: contact fields, names, state and counters alongside enq_isred.
 * The counters are typed inconsistently: collection_cnt is a string while enquriy_cnt is an int,
 * so summing or comparing them needs the first one parsed.
 */
package com.selrano.vnm.Bean;

public class MyInfoBean {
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
        private String member_mobile;
        private String member_email;
        private String member_headimage;
        private String member_firstname;
        private String member_lastname;
        private String member_truename;
        private String member_state;
        /**
         * A string, unlike enquriy_cnt below; a non-numeric value only fails when a caller parses
         * it.
         */
        private String collection_cnt;
        /**
         * 0 when absent; an int field cannot tell a missing key from a real zero count.
         */
        private int enquriy_cnt;
        private int enq_isred;

        public String getMember_mobile() {
            return member_mobile;
        }

        public String getMember_email() {
            return member_email;
        }

        public String getMember_headimage() {
            return member_headimage;
        }

        public String getMember_firstname() {
            return member_firstname;
        }

        public String getMember_lastname() {
            return member_lastname;
        }

        public String getMember_truename() {
            return member_truename;
        }

        public String getMember_state() {
            return member_state;
        }

        public String getCollection_cnt() {
            return collection_cnt;
        }

        public int getEnquriy_cnt() {
            return enquriy_cnt;
        }

        public int getEnq_isred() {
            return enq_isred;
        }
    }
}
