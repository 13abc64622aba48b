/*
 * Holds a response whose ResultBean bundles six independent lists in one payload: viewpaper
 * entries, news, two activity lists, tj_list goods and video_list videos. Each list has its own
 * nested bean type. A list missing from the response stays null rather than empty, so callers must
 * check each one separately before iterating. Fields are private with getters only and are filled
 * by reflection.
 */
package com.selrano.vnm.Bean;

import java.util.List;

public class MainBean {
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
        private List<ViewpaperBean> viewpaper;
        private List<NewsBean> news;
        private List<ActivityNew0Bean> activity_new0;
        private List<ActivityNew1Bean> activity_new1;
        private List<TjListBean> tj_list;
        private List<VideoListBean> video_list;

        public List<ViewpaperBean> getViewpaper() {
            return viewpaper;
        }

        public List<NewsBean> getNews() {
            return news;
        }

        public List<ActivityNew0Bean> getActivity_new0() {
            return activity_new0;
        }

        public List<ActivityNew1Bean> getActivity_new1() {
            return activity_new1;
        }

        public List<TjListBean> getTj_list() {
            return tj_list;
        }

        public List<VideoListBean> getVideo_list() {
            return video_list;
        }

        /**
         * type and data are both free strings; nothing here limits which values appear or checks
         * how they relate.
         */
        public static class ViewpaperBean {
            private String image;
            private String type;
            private String data;

            public String getImage() {
                return image;
            }

            public String getType() {
                return type;
            }

            public String getData() {
                return data;
            }
        }

        /**
         * A picture URL and a target URL, both stored as given.
         */
        public static class NewsBean {
            private String pic_url;
            private String url;

            public String getPic_url() {
                return pic_url;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * ActivityNew0Bean and ActivityNew1Bean declare identical fields but are separate types,
         * so entries of one list cannot be put into the other without copying field by field.
         */
        public static class ActivityNew0Bean {
            private String activity_id;
            private String activity_title;
            private String activity_image;

            public String getActivity_id() {
                return activity_id;
            }

            public String getActivity_title() {
                return activity_title;
            }

            public String getActivity_image() {
                return activity_image;
            }
        }

        public static class ActivityNew1Bean {
            private String activity_id;
            private String activity_title;
            private String activity_image;

            public String getActivity_id() {
                return activity_id;
            }

            public String getActivity_title() {
                return activity_title;
            }

            public String getActivity_image() {
                return activity_image;
            }
        }

        /**
         * Same goods fields as GoodsListBean's ListBean but a distinct type, so code written for
         * one row type cannot take the other without conversion.
         */
        public static class TjListBean {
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
         * Same fields as VideoList_Bean's VideoListBean, but unlike that class this one does not
         * implement Serializable and has no setters.
         */
        public static class VideoListBean {
            private String video_id;
            private String video_title;
            private String video_memo;
            /**
             * Duration and view count are strings, so any formatting or numeric sort needs parsing
             * first.
             */
            private String video_dur;
            private String view_times;
            private String video_path;
            private String img_path;
            private String link_info;

            public String getVideo_id() {
                return video_id;
            }

            public String getVideo_title() {
                return video_title;
            }

            public String getVideo_memo() {
                return video_memo;
            }

            public String getVideo_dur() {
                return video_dur;
            }

            public String getView_times() {
                return view_times;
            }

            public String getVideo_path() {
                return video_path;
            }

            public String getImg_path() {
                return img_path;
            }

            public String getLink_info() {
                return link_info;
            }
        }
    }
}
