/*
 * Holds a paged inquiry response with the same outer shape as the other beans here: statusCode and
 * statusMsg beside a ResultBean holding a hasmore flag and a list of ListBean rows. Each row
 * carries the goods fields also found in GoodsListBean, plus goods_moq, add_time and isred. All
 * fields are private without setters, so they are read-only to callers and filled by reflection.
 */
package com.selrano.vnm.Bean;

import java.util.List;

public class InquiryBean {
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
         * A primitive boolean, so a response without this key reads as false rather than null.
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
            private String goods_id;
            private String goods_name_en;
            private String goods_price_unit;
            private String goods_price_min;
            private String goods_price_max;
            private String goods_image_url;
            private String goods_moq;
            /**
             * Kept as a string; no date parsing happens here, so ordering or formatting by time
             * needs parsing first.
             */
            private String add_time;
            /**
             * The only int in the row; it is 0 when the key is absent, which cannot be told apart
             * from an explicit 0.
             */
            private int isred;

            public String getGoods_id() {
                return goods_id;
            }

            public String getGoods_name_en() {
                return goods_name_en;
            }

            public String getGoods_price_unit() {
                return goods_price_unit;
            }

            public String getGoods_price_min() {
                return goods_price_min;
            }

            public String getGoods_price_max() {
                return goods_price_max;
            }

            public String getGoods_image_url() {
                return goods_image_url;
            }

            public String getGoods_moq() {
                return goods_moq;
            }

            public String getAdd_time() {
                return add_time;
            }

            public int getIsred() {
                return isred;
            }
        }
    }
}
