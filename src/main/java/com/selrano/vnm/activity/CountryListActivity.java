/*
 * Lets the user pick a country from a list parsed out of a bundled JSON asset, filtering as they
 * type, and returns the chosen entry to the calling screen. initData must run before initView: it
 * replaces both lists with parsed copies, and initView then builds the adapter around data, the
 * list that filtering rewrites in place. searchData keeps the full set and is the source for every
 * filter pass.
 */
package com.selrano.vnm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.Adapter.CountryAdapter;
import com.selrano.vnm.Bean.CountryBean;
import com.selrano.vnm.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CountryListActivity extends AppCompatActivity {
    private CommonTitleBar ct_titlebar;
    private RecyclerView rv_country_list;
    private EditText et_search;
    private CountryAdapter countryAdapter;
    /**
     * Displayed entries; the adapter holds this instance, so filtering clears and refills it
     * rather than reassigning it.
     */
    List<CountryBean.CountrylistBean> data = new ArrayList<>();
    /**
     * Full country set from the asset; filtering reads it but never changes it.
     */
    List<CountryBean.CountrylistBean> searchData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countrylist);
        ct_titlebar = findViewById(R.id.ct_titlebar);
        rv_country_list = findViewById(R.id.rv_country_list);
        et_search = findViewById(R.id.et_search);
        // Order matters: initView hands data to the adapter, so data must already hold the parsed
        // list.
        initData();
        initView();
    }

    /**
     * 功能
     */
    private void initView() {
        //搜索框
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the asset yielded no entries, typing changes nothing.
                if (searchData.size() > 0) {
                    data.clear();
                    // An empty query restores every entry.
                    if (s.toString().length() == 0) {
                        data.addAll(searchData);
                    } else {
                        for (CountryBean.CountrylistBean country : searchData) {
                            // Case-insensitive substring match on country code, country name and
                            // code; typing "an" keeps any entry whose name contains "an" in any
                            // case.
                            if (country.getCountrycode().toLowerCase().indexOf(s.toString().toLowerCase()) != -1 || country.getCountry().toLowerCase().indexOf(s.toString().toLowerCase()) != -1 || country.getCode().toLowerCase().indexOf(s.toString().toLowerCase()) != -1) {
                                data.add(country);
                            }
                        }
                    }
                    countryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //顶部tite
        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                switch (action) {
                    case CommonTitleBar.ACTION_LEFT_BUTTON:
                        finish();
                        break;
                }
            }
        });
        //recycleview
        countryAdapter = new CountryAdapter(getBaseContext(), data);
        rv_country_list.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        rv_country_list.setAdapter(countryAdapter);
        //item点击事件
        countryAdapter.setOnItemClickListener(new CountryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // The "name" extra is the code field followed by a plus sign, and "code" is the
                // countrycode field as a string.
                intent.putExtra("name", data.get(position).getCode() + "+");
                intent.putExtra("code", data.get(position).getCountrycode()+"");
                // The caller must check for result code 123; position indexes the filtered list,
                // so the returned entry is the one the user saw.
                CountryListActivity.this.setResult(123, intent);
                finish();
            }
        });
    }

    /**
     * 数据
     */
    private void initData() {
        //读取国家文件
        StringBuilder stringBuilder = new StringBuilder();
        // try-with-resources closes the reader and stream even if reading throws.
        try (InputStream inputStream = getBaseContext().getAssets().open("country_data.json");
             BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators, which only drops whitespace between JSON
                // tokens.
                stringBuilder.append(line);
            }
            // Parsed twice so data and searchData are separate list objects, and clearing data
            // during a filter leaves searchData intact. On IOException both stay empty.
            data = new Gson().fromJson(stringBuilder + "", CountryBean.class).getCountrylist();
            searchData = new Gson().fromJson(stringBuilder + "", CountryBean.class).getCountrylist();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
