/*
 * Declares the server endpoints as Retrofit methods, each returning a Call whose JSON reply Gson
 * maps into a bean. Every path starts with BASE_URL, so one index.php script is addressed and the
 * act and op query pairs select the action. POST methods send a String map as the request body,
 * which Gson turns into a JSON object. GET methods add their arguments as query parameters after
 * the fixed act and op pairs. Paged lists take page and curpage as strings. get_video_list_new
 * mixes both styles, with a body plus page query parameters.
 */
package com.selrano.vnm.http;

import com.selrano.vnm.Bean.AdLoadBean;
import com.selrano.vnm.Bean.AddImageBean;
import com.selrano.vnm.Bean.ApkVersionBean;
import com.selrano.vnm.Bean.CheckCodeBean;
import com.selrano.vnm.Bean.CollectionBean;
import com.selrano.vnm.Bean.CollectionListBean;
import com.selrano.vnm.Bean.EditpasswordBean;
import com.selrano.vnm.Bean.EnqconAddBean;
import com.selrano.vnm.Bean.FactoryDetailBean;
import com.selrano.vnm.Bean.FactoryListBean;
import com.selrano.vnm.Bean.GetVerfyinfoBean;
import com.selrano.vnm.Bean.GoodsDetailBean;
import com.selrano.vnm.Bean.GoodsListBean;
import com.selrano.vnm.Bean.InquiryBean;
import com.selrano.vnm.Bean.InterestListBean;
import com.selrano.vnm.Bean.LoginBean;
import com.selrano.vnm.Bean.MainBean;
import com.selrano.vnm.Bean.MsgBean;
import com.selrano.vnm.Bean.MyInfoBean;
import com.selrano.vnm.Bean.OsnewsListBean;
import com.selrano.vnm.Bean.RegistrationBean;
import com.selrano.vnm.Bean.SendMsgBean;
import com.selrano.vnm.Bean.UpdateImageBean;
import com.selrano.vnm.Bean.VerifyInfoBean;
import com.selrano.vnm.Bean.VideoListTabBean;
import com.selrano.vnm.Bean.VideoList_Bean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation of this interface at run time, and Api creates it once
 * against IP. No request is sent until execute or enqueue is called on the returned Call.
 */
public interface ApiService {

    /**
     * Server root read from the vnm.server system property, falling back to the given address. It
     * is read once, when the interface is initialised, so setting the property later has no
     * effect. Retrofit accepts it as a base URL only if it ends with a slash.
     */
    public static final String IP = System.getProperty("vnm.server", "http://203.0.113.10/");

    public static final String BASE_URL = "ys_overseas/mobile/index.php?";
    /**
     * Static page path relative to IP that sits beside the API script rather than under BASE_URL.
     * A full address is IP followed by ys_overseas/wap/tmpl/member/doc_protocol.html.
     */
    public static final String PRIVATE_HTML = "ys_overseas/wap/tmpl/member/doc_protocol.html";
    /**
     * Second static page path, likewise appended to IP to form a full address.
     */
    public static final String DOUCUMENT = "ys_overseas/wap/tmpl/member/document.html";

    /**
     * Resolves to a POST to IP + ys_overseas/mobile/index.php?act=login&op=register_mobile. The
     * params map goes out as one JSON object whose keys and values are the map's entries, and the
     * reply is parsed into RegistrationBean.
     */
    @POST(BASE_URL + "act=login&op=register_mobile")
    Call<RegistrationBean> Registration(@Body Map<String, String> params);

    /**
     * Same act=login group as registration, with op=index. A non-success HTTP status still yields
     * a Response from the Call, while network errors and timeouts from Api's client arrive as
     * failures.
     */
    @POST(BASE_URL + "act=login&op=index")
    Call<LoginBean> Login(@Body Map<String, String> params);

    //获取验证码
    @POST(BASE_URL + "act=login&op=get_sms_captcha")
    Call<SendMsgBean> sendMsg(@Body Map<String, String> params);

    //邮箱验证码
    @POST(BASE_URL + "act=login&op=get_email_captcha")
    Call<SendMsgBean> sendMail(@Body Map<String, String> params);

    //验证验证码
    @POST(BASE_URL + "act=login&op=check_captcha")
    Call<CheckCodeBean> checkCapcha(@Body Map<String, String> params);

    //重置密码
    @POST(BASE_URL + "act=login&op=reset_pwd")
    Call<CheckCodeBean> rePassword(@Body Map<String, String> params);

    //首页
    @POST(BASE_URL + "act=os_index&op=index")
    Call<MainBean> getMain(@Body Map<String, String> params);

    //获取兴趣列表
    @POST(BASE_URL + "act=login&op=getinterestlist")
    Call<InterestListBean> getInterest(@Body Map<String, String> params);


    //获取手机端新闻/资讯列表
    @GET(BASE_URL + "act=os_index&op=getOsnews_list")
    Call<OsnewsListBean> getOsnews_list(@Query("client") String client,
                                        @Query("member_id") String member_id,
                                        @Query("page") String page,
                                        @Query("curpage") String curpage);

    //获取会员信息
    @POST(BASE_URL + "act=os_my&op=get_myinfo")
    Call<MyInfoBean> get_myinfo(@Body Map<String, String> params);

    //采购上传图片（0：采购；1：询盘）
    @POST(BASE_URL + "act=upload2&op=uploadEnq")
    Call<AddImageBean> uploadEnq(@Body Map<String, String> params);

    //添加采购（0：采购；1：询盘）
    @POST(BASE_URL + "act=os_enquiry&op=enqcon_add")
    Call<EnqconAddBean> enqcon_add(@Body Map<String, String> params);

    //修改头像和手机号码
    @POST(BASE_URL + "act=os_my&op=update_userinfo")
    Call<UpdateImageBean> update_userinfo(@Body Map<String, String> params);

    //修改密码
    @POST(BASE_URL + "act=os_my&op=change_pwd")
    Call<EditpasswordBean> change_pwd(@Body Map<String, String> params);

    //获取商品列表
    @GET(BASE_URL + "act=os_index&op=getOsActivity_list")
    Call<GoodsListBean> getGoodsList(@Query("client") String client,
                                     @Query("activity_id") String activity_id,
                                     @Query("member_id") String member_id,
                                     @Query("page") String page,
                                     @Query("curpage") String curpage);

    //查看商品详情
    @GET(BASE_URL + "act=os_goods&op=osgoods_detail")
    Call<GoodsDetailBean> osgoods_detail(@Query("client") String client,
                                         @Query("goods_id") String goods_id,
                                         @Query("key") String key);

    //查看工厂详情
    @POST(BASE_URL + "act=factory_detail&op=factory_detail")
    Call<FactoryDetailBean> getFactory_Detail(@Body Map<String, String> params);

    //获取工厂列表
    @POST(BASE_URL + "act=os_index&op=getFactory_list")
    Call<FactoryListBean> getFactory_list(@Body Map<String, String> params);

    //提交买家记录
    @POST(BASE_URL + "act=os_index&op=buyer_log_post2")
    Call<EnqconAddBean> buyer_log_post(@Body Map<String, String> params);

    //收藏商品
    @POST(BASE_URL + "act=os_index&op=setFavgoods")
    Call<CollectionBean> is_favorate(@Body Map<String, String> params);

    //APP版本升级
    @POST(BASE_URL + "act=os_index&op=apk_version")
    Call<ApkVersionBean> apk_version(@Body Map<String, String> params);

    //加载广告
    @POST(BASE_URL + "act=os_index&op=os_ad_load")
    Call<AdLoadBean> os_ad_load(@Body Map<String, String> params);

    //获取我的询盘列表
    @GET(BASE_URL + "act=os_my&op=my_enqlist_get")
    Call<InquiryBean> my_enqlist_get(@Query("client") String client,
                                     @Query("member_id") String member_id,
                                     @Query("page") String page,
                                     @Query("curpage") String curpage);

    //消息列表
    @GET(BASE_URL + "act=os_enquiry&op=enqcon_get")
    Call<MsgBean> enqcon_get(@Query("client") String client,
                             @Query("member_id") String member_id,
                             @Query("goods_id") String goods_id,
                             @Query("page") String page,
                             @Query("curpage") String curpage);

    //获取收藏列表
    @GET(BASE_URL + "act=os_my&op=get_collenction_list")
    Call<CollectionListBean> get_collenction_list(@Query("client") String client,
                                                  @Query("member_id") String member_id,
                                                  @Query("page") String page,
                                                  @Query("curpage") String curpage);
    //增值服务验证
    @POST(BASE_URL + "act=os_my&op=bind_info")
    Call<CheckCodeBean> bind_info(@Body Map<String, String> params);

    //上传实名认证图片
    @POST(BASE_URL + "act=upload2&op=uploadCard")
    Call<AddImageBean> uploadCard(@Body Map<String, String> params);
    //上传实名认证
    @POST(BASE_URL + "act=os_my&op=verify_info")
    Call<VerifyInfoBean> verify_info(@Body Map<String, String> params);

    //获取实名认证信息
    @POST(BASE_URL + "act=os_my&op=get_verifyinfo")
    Call<GetVerfyinfoBean> get_verifyinfo(@Body Map<String, String> params);

    //获取视频列表
    @POST(BASE_URL + "act=video4&op=get_video_list")
    Call<VideoList_Bean> get_video_list_new(@Body Map<String, String> params,
                                            @Query("page") String page,
                                            @Query("curpage") String curpage);

    //获取视频分类
    @POST(BASE_URL + "act=video4&op=get_video_type")
    Call<VideoListTabBean> get_video_type_new(@Body Map<String, String> params);

}
