/*
 * Holds a paged video response: a hasmore flag and a video_list of VideoListBean entries.
 * VideoListBean is the only row type in these beans that implements Serializable, and it has a
 * setter for every field, so entries can go through Java serialization, such as an Intent extra,
 * and can be rebuilt or edited in code.
 */
package com.selrano.vnm.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * The outer class and its ResultBean are not Serializable; only the nested entry type is.
 */
public class VideoList_Bean {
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
        private List<VideoListBean> video_list;

        public boolean isHasmore() {
            return hasmore;
        }

        public List<VideoListBean> getVideo_list() {
            return video_list;
        }

        /**
         * A static nested class, so it serializes without its enclosing ResultBean. No
         * serialVersionUID is declared, so the JVM computes one from the class shape; adding,
         * removing or retyping a field changes it, and copies written before the change fail to
         * read back.
         */
        public static class VideoListBean implements Serializable {
            private String video_id;
            private String video_title;
            private String video_memo;
            private String video_dur;
            private String view_times;
            private String video_path;
            private String img_path;
            /**
             * Every field is a String, so the whole entry serializes without any custom handling.
             */
            private String link_info;

            public String getVideo_id() {
                return video_id;
            }

            public void setVideo_id(String video_id) {
                this.video_id = video_id;
            }

            public String getVideo_title() {
                return video_title;
            }

            public void setVideo_title(String video_title) {
                this.video_title = video_title;
            }

            public String getVideo_memo() {
                return video_memo;
            }

            public void setVideo_memo(String video_memo) {
                this.video_memo = video_memo;
            }

            public String getVideo_dur() {
                return video_dur;
            }

            public void setVideo_dur(String video_dur) {
                this.video_dur = video_dur;
            }

            public String getView_times() {
                return view_times;
            }

            public void setView_times(String view_times) {
                this.view_times = view_times;
            }

            public String getVideo_path() {
                return video_path;
            }

            public void setVideo_path(String video_path) {
                this.video_path = video_path;
            }

            public String getImg_path() {
                return img_path;
            }

            public void setImg_path(String img_path) {
                this.img_path = img_path;
            }

            public String getLink_info() {
                return link_info;
            }

            public void setLink_info(String link_info) {
                this.link_info = link_info;
            }
        }
    }
}
