/*
 * Holds a paged message response: a hasmore flag and a list of ListBean messages, each with from,
 * type, msg_content and member_headimage. Unlike the goods rows in the other beans, ListBean has a
 * setter for every field, so rows can be built or changed in code as well as filled from a
 * response.
 */
package com.selrano.vnm.Bean;

import java.util.List;

public class MsgBean {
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
        /**
         * A primitive boolean, so an absent key reads as false.
         */
        private boolean hasmore;
        private List<ListBean> list;

        public boolean isHasmore() {
            return hasmore;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * from and type are free strings; nothing here limits their values or checks them
             * against each other.
             */
            private String from;
            private String type;
            private String msg_content;
            private String member_headimage;

            public String getFrom() {
                return from;
            }

            public void setFrom(String from) {
                this.from = from;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getMsg_content() {
                return msg_content;
            }

            public void setMsg_content(String msg_content) {
                this.msg_content = msg_content;
            }

            public String getMember_headimage() {
                return member_headimage;
            }

            public void setMember_headimage(String member_headimage) {
                this.member_headimage = member_headimage;
            }
        }
    }
}
