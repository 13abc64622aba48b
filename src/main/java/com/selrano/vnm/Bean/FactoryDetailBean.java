/*
 * Holds a factory detail response: a list of detail entries, a list of the factory's goods and one
 * link record. Each detail entry pairs an image with an int hasvideo flag and a video url. The
 * goods entries carry the same price and image fields as the other goods lists. The link record
 * holds the factory's English name and contact handles. LinkBean is the one nested type that
 * implements Serializable, so it is the part that can be put in an Intent or Bundle as a
 * Serializable extra.
 */
package com.selrano.vnm.Bean;

import java.io.Serializable;
import java.util.List;

public class FactoryDetailBean {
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
        private List<FacDetailBean> factory_detail;
        private List<FactoryGoodsBean> factory_goods;
        private LinkBean link;

        public List<FacDetailBean> getFactory_detail() {
            return factory_detail;
        }

        public List<FactoryGoodsBean> getFactory_goods() {
            return factory_goods;
        }

        public LinkBean getLink() {
            return link;
        }

        public static class FacDetailBean {
            private String image;
            /**
             * An int rather than a boolean; it reads 0 when never filled.
             */
            private int hasvideo;
            private String videourl;

            public String getImage() {
                return image;
            }

            public int getHasvideo() {
                return hasvideo;
            }

            public String getVideourl() {
                return videourl;
            }
        }

        /**
         * Has the same six fields as CollectionListBean.ListBean but is a separate type, so a list
         * of these cannot be given to code typed for the other without conversion.
         */
        public static class FactoryGoodsBean {
            private String goods_id;
            private String goods_name_en;
            private String goods_price_unit;
            private String goods_price_min;
            private String goods_price_max;
            private String goods_image_url;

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
        }

        /**
         * Every field is a String, which is itself Serializable, so writing this record out does
         * not fail on any of its fields.
         */
        public static class LinkBean implements Serializable {
            private String factory_name_en;
            private String linkemail;
            private String facebook;
            private String twitter;
            private String skype;

            public String getFactory_name_en() {
                return factory_name_en;
            }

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
        }
    }
}
