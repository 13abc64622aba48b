/*
 * Holds a member's verification info: company name, address and email, first and last name, and
 * two string lists, member_image and m_class. Both lists hold plain strings with no wrapper type,
 * unlike the content list in ApkVersionBean.
 */
package com.selrano.vnm.Bean;

import java.util.List;

public class GetVerfyinfoBean {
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
        private String company_name;
        private String company_address;
        private String company_email;
        private String member_firstname;
        private String member_lastname;
        /**
         * Null, not empty, when never filled, so it must be checked before its size is read.
         */
        private List<String> member_image;
        /**
         * The same null rule holds as for member_image.
         */
        private List<String> m_class;

        public String getCompany_name() {
            return company_name;
        }

        public String getCompany_address() {
            return company_address;
        }

        public String getCompany_email() {
            return company_email;
        }

        public String getMember_firstname() {
            return member_firstname;
        }

        public String getMember_lastname() {
            return member_lastname;
        }

        public List<String> getMember_image() {
            return member_image;
        }

        public List<String> getM_class() {
            return m_class;
        }
    }
}
