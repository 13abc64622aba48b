/*
 * Shows a factory's contact details in a full dialog, using the same pop_factoryerservice layout
 * as CustomDialogFragment. The LinkBean travels in the fragment arguments and is restored in
 * onCreate. onCreateView finds the views and fills in the email, the social handles and the name
 * from getFactory_name_en. A tap on the background layout dismisses the dialog.
 */
package com.selrano.vnm.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrano.vnm.Bean.FactoryDetailBean;
import com.selrano.vnm.R;

public class FacDialogFragment extends DialogFragment {

    RelativeLayout ll_background;
    TextView tv_email;
    TextView tv_facebook;
    TextView tv_name;
    TextView tv_skype;
    TextView tv_twitter;
    private FactoryDetailBean.ResultBean.LinkBean data;
    private String name;

    /**
     * Framework recreation path. onCreate reads the arguments unconditionally, so dialogs that are
     * shown should be built with the LinkBean constructor.
     */
    public FacDialogFragment() {
    }

    // 内容放在参数里，页面重建时用无参构造方法重新创建碎片后仍能取回
    public FacDialogFragment(FactoryDetailBean.ResultBean.LinkBean data) {
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
        data = (FactoryDetailBean.ResultBean.LinkBean) getArguments().getSerializable("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout also holds a linkphone view, which this class leaves as inflated.
        View view = inflater.inflate(R.layout.pop_factoryerservice, null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(view);
        initEvent();
        return view;
    }

    private void initView(View view) {
        ll_background = view.findViewById(R.id.ll_background);
        tv_email = view.findViewById(R.id.tv_email);
        tv_facebook = view.findViewById(R.id.tv_facebook);
        tv_name = view.findViewById(R.id.tv_name);
        tv_twitter = view.findViewById(R.id.tv_twitter);
        tv_skype = view.findViewById(R.id.tv_skype);
    }

    private void initEvent(){
        ll_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tv_email.setText(data.getLinkemail());
        tv_facebook.setText(data.getFacebook());
        tv_twitter.setText(data.getTwitter());
        tv_skype.setText(data.getSkype());
        // Unlike CustomDialogFragment, this class takes the name from the bean itself, so it needs
        // only one constructor argument.
        tv_name.setText(data.getFactory_name_en());
    }
}
