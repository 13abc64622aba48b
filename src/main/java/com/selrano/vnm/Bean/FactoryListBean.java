/*
 * Holds one page of a factory listing: a hasmore flag and entries with a factory id, English name,
 * image and address, all kept as text.
 */
package com.selrano.vnm.Bean;

import java.util.List;

public class FactoryListBean {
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
         * A primitive boolean, so it reads false when never filled.
         */
        private boolean hasmore;
        /**
         * Null, not empty, when never filled, so it must be checked before iterating.
         */
        private List<ListBean> list;

        public boolean isHasmore() {
            return hasmore;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String factory_id;
            private String factory_name_en;
            private String factory_image;
            private String factory_address;

            public String getFactory_id() {
                return factory_id;
            }

            public String getFactory_name_en() {
                return factory_name_en;
            }

            public String getFactory_image() {
                return factory_image;
            }

            public String getFactory_address() {
                return factory_address;
            }
        }
    }
}
