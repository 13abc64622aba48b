/*
 * Full-screen pager over images passed as one comma-separated "url" extra. It opens on the entry
 * equal to "posurl" and keeps a 1-based position / total counter. Tapping any page closes the
 * screen.
 */
package com.selrano.vnm.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.selrano.vnm.Adapter.ViewPagerAdapter;
import com.selrano.vnm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BigPhotoActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private List<String> list = new ArrayList<>();
    int pos = 0;
    String url;
    String posurl;
    private TextView tv_pos;
    private TextView tv_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigphoto);
        viewPager = findViewById(R.id.vp_big);
        tv_pos = findViewById(R.id.tv_pos);
        tv_num = findViewById(R.id.tv_num);

        // Missing extras become empty strings; an empty url still splits into one empty entry, so
        // the total reads /1.
        url = getIntent().getStringExtra("url") == null ? "" : getIntent().getStringExtra("url");
        posurl = getIntent().getStringExtra("posurl") == null ? "" : getIntent().getStringExtra("posurl");

        list.clear();
        list.addAll(Arrays.asList(url.split(",")));

        // No match leaves pos at 0, and the last match wins if posurl appears twice. Example: url
        // "a,b,c" with posurl "b" gives pos 1, so tv_pos shows 2 and tv_num shows /3.
        for (int i = 0; i < list.size(); i++) {
            if (posurl.equals(list.get(i))) {
                pos = i;
            }
        }
        tv_num.setText("/" + list.size());
        tv_pos.setText("" + (pos + 1));

        viewPagerAdapter = new ViewPagerAdapter(getApplicationContext(), list);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(pos);


        viewPagerAdapter.setOnItemClickListener(new ViewPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                finish();
            }
        });
        // Only onPageSelected does work: it keeps the counter in step with swipes, adding 1
        // because pager positions start at 0.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tv_pos.setText(position + 1 + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


}
