/*
 * Holds a paged news response: a hasmore flag and a news_list of entries with title, add_time,
 * picture URL and link URL. The list getter is getNews_list rather than getList, so code written
 * against the other paged beans here does not fit this one directly.
 */
package com.selrano.vnm.Bean;

import java.util.List;

public class OsnewsListBean {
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
        private boolean hasmore;
        /**
         * Null, not empty, when the response omits it.
         */
        private List<NewsListBean> news_list;

        public boolean isHasmore() {
            return hasmore;
        }

        public List<NewsListBean> getNews_list() {
            return news_list;
        }

        public static class NewsListBean {
            private String title;
            private String add_time;
            private String pic_url;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getAdd_time() {
                return add_time;
            }

            public String getPic_url() {
                return pic_url;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
