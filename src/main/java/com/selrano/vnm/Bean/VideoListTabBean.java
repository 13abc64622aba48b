/*
 * Holds a response listing video types, each a type_name plus a click flag. click is the only
 * writable field: setClick lets a caller change it after loading, and it reads false for every
 * entry whose response data leaves it out.
 */
package com.selrano.vnm.Bean;

import java.util.List;

public class VideoListTabBean {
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
        private List<VideoTypeBean> videoType;

        public List<VideoTypeBean> getVideoType() {
            return videoType;
        }

        public static class VideoTypeBean {
            private String type_name;
            private boolean click;

            public String getType_name() {
                return type_name;
            }

            public boolean isClick() {
                return click;
            }

            public void setClick(boolean click) {
                this.click = click;
            }
        }
    }
}
