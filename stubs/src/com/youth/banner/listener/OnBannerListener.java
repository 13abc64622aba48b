// Stand-in for Banner's OnBannerListener (com.youth.banner): reports the tapped page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
