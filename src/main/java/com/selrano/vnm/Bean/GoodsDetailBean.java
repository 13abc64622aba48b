/*
 * Holds a goods detail response: the goods info, one image string, a list of name-value
 * parameters, a link record, an int hasenq, a show_sentence text and an is_favorate flag. The
 * goods info keeps its price and minimum-order values as ready-made strings. As in
 * FactoryDetailBean, LinkBean is the one nested type that implements Serializable. This LinkBean
 * adds linkphone but has no factory name, so the two LinkBean types are not interchangeable.
 */
package com.selrano.vnm.Bean;

import java.io.Serializable;
import java.util.List;

public class GoodsDetailBean {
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
        private GoodsInfoBean goods_info;
        /**
         * A single string here, while FactoryDetailBean gives its images as a list of entries.
         */
        private String goods_image;
        private List<GoodsParaBean> goods_para;
        private LinkBean link;
        /**
         * An int rather than a boolean; it reads 0 when never filled.
         */
        private int hasenq;
        private String show_sentence;
        /**
         * A primitive boolean, so it reads false when never filled; the getter name isIs_favorate
         * comes from adding the usual "is" prefix to the field name.
         */
        private boolean is_favorate;

        public GoodsInfoBean getGoods_info() {
            return goods_info;
        }

        public String getGoods_image() {
            return goods_image;
        }

        public List<GoodsParaBean> getGoods_para() {
            return goods_para;
        }

        public LinkBean getLink() {
            return link;
        }

        public int getHasenq() {
            return hasenq;
        }

        public String getShow_sentence() {
            return show_sentence;
        }

        public boolean isIs_favorate() {
            return is_favorate;
        }

        public static class GoodsInfoBean {
            private String goods_commonid;
            private String goods_name_en;
            private String show_price;
            private String goods_moq;
            private String factory_name_en;
            private String goods_body;

            public String getGoods_commonid() {
                return goods_commonid;
            }

            public String getGoods_name_en() {
                return goods_name_en;
            }

            public String getShow_price() {
                return show_price;
            }

            public String getGoods_moq() {
                return goods_moq;
            }

            public String getFactory_name_en() {
                return factory_name_en;
            }

            public String getGoods_body() {
                return goods_body;
            }
        }

        /**
         * Each parameter is a name and a value, both text, kept in list order.
         */
        public static class GoodsParaBean {
            private String para_name;
            private String para_value;

            public String getPara_name() {
                return para_name;
            }

            public String getPara_value() {
                return para_value;
            }
        }

        /**
         * Every field is a String, so the whole record serializes without trouble.
         */
        public static class LinkBean implements Serializable {
            private String linkemail;
            private String facebook;
            private String twitter;
            private String skype;
            private String linkphone;

            public String getLinkemail() {
                return linkemail;
            }

            public String getFacebook() {
                return facebook;
            }

            public String getTwitter() {
                return twitter;
            }

            public String getSkype() {
                return skype;
            }

            public String getLinkphone() {
                return linkphone;
            }
        }
    }
}
