/*
 * Declares the app's HTTP surface as a Retrofit service. A Retrofit instance built elsewhere turns
 * the interface into a proxy, and each method becomes one POST to a path under kireapi, resolved
 * against that instance's base URL. Calling a method sends nothing; it returns a Call that the
 * caller must execute or enqueue, and the response body is parsed into the declared generic type
 * by whatever converter the instance registers. Most methods take a caller-built map of fields
 * first and append named fields after it. A few use multipart bodies to carry files or serialized
 * objects.
 */
package kr.co.pelriza.pelriza.util;

import java.util.HashMap;
import java.util.List;

import kr.co.pelriza.pelriza.model.AdObj;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.model.ComChildObj;
import kr.co.pelriza.pelriza.model.ComReturnObj;
import kr.co.pelriza.pelriza.model.CornInfoObj;
import kr.co.pelriza.pelriza.model.CornObj;
import kr.co.pelriza.pelriza.model.CornWrap;
import kr.co.pelriza.pelriza.model.NoticeObj;
import kr.co.pelriza.pelriza.model.ParentingJudgeObj;
import kr.co.pelriza.pelriza.model.ParentingQuestionObj;
import kr.co.pelriza.pelriza.model.PaymentHistoryObj;
import kr.co.pelriza.pelriza.model.PaymentObj;
import kr.co.pelriza.pelriza.model.PhoneCertObj;
import kr.co.pelriza.pelriza.model.PushSettingObj;
import kr.co.pelriza.pelriza.model.QuizParentObj;
import kr.co.pelriza.pelriza.model.ReportKeywordListObj;
import kr.co.pelriza.pelriza.model.ReportObj;
import kr.co.pelriza.pelriza.model.ReportQuizListObj;
import kr.co.pelriza.pelriza.model.ReportVideoListObj;
import kr.co.pelriza.pelriza.model.SeriesObj;
import kr.co.pelriza.pelriza.model.SuddenEnQuizResultObj;
import kr.co.pelriza.pelriza.model.SuddenNewQuizQuestionObj;
import kr.co.pelriza.pelriza.model.SuddenQuizQuestionObj;
import kr.co.pelriza.pelriza.model.SurveyJudgeObj;
import kr.co.pelriza.pelriza.model.SurveyQuestionObj;
import kr.co.pelriza.pelriza.model.SurveyWrap;
import kr.co.pelriza.pelriza.model.TKeywordListObj;
import kr.co.pelriza.pelriza.model.TendencyJudgeObj;
import kr.co.pelriza.pelriza.model.TendencyQuestionObj;
import kr.co.pelriza.pelriza.model.UserObj;
import kr.co.pelriza.pelriza.model.VideoDetailObj;
import kr.co.pelriza.pelriza.model.VideoListObj;
import kr.co.pelriza.pelriza.model.VideoListWrap;
import kr.co.pelriza.pelriza.model.VideoObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Every method here is a POST. A Call can be executed only once, so a caller that retries must
 * clone it first.
 */
public interface ApiInterface {

    /**
     * With FormUrlEncoded, each entry of the map becomes a name=value pair in an
     * application/x-www-form-urlencoded body. Retrofit rejects the request if the map, a key or a
     * value is null, so callers must not store null values in it.
     */
    @FormUrlEncoded
    @POST("kireapi/api_video/get_youtube_title")
    Call<WrapReturnObj> getyoutubetitle(@FieldMap HashMap<String, String> data);


    /**
     * Takes no leading map, so these two named fields are the whole body. A null String for either
     * one drops that field from the body instead of sending it empty.
     */
    @FormUrlEncoded
    @POST("kireapi/api_video/mainvlist")
    Call<WrapReturnObj<List<VideoObj>>> mainvlist(@Field("csrf_test_name") String csrf, @Field("by") String by);

    /**
     * The four account fields go out as plain named fields with no shared map. Any further field
     * the endpoint needs has to be added here as a new parameter.
     */
    @FormUrlEncoded
    @POST("kireapi/api_video/register")
    Call<WrapReturnObj<UserObj>> register(@Field("mname") String mname,
                                          @Field("mphone") String mphone,
                                          @Field("memail") String memail,
                                          @Field("mpwd") String mpwd);

    /**
     * Fields are written in parameter order: every entry of data, then the named fields, then
     * every entry of data2. Form bodies append rather than replace, so a key that appears in a map
     * and also as a named field (for example "page") is sent twice, and the server decides which
     * copy wins.
     */
    @FormUrlEncoded
    @POST("kireapi/api_video/keyword_list")
    Call<WrapReturnObj<TKeywordListObj>> keyword_list(@FieldMap HashMap<String, String> data,
                                                                        @Field("cidx") int cidx,
                                                                        @Field("menu") int menu,
                                                                        @Field("skeyword") String skeyword,
                                                                        @Field("perpage") int perpage,
                                                                        @Field("sort") int sort,
                                                                        @Field("page") int page,
                                                                        @FieldMap HashMap<String, String> data2);

    /**
     * Three maps surround the named fields, and topimg's entries land after ver and before
     * data2's. Int fields are sent as decimal text, so a cid of 0 goes out as "0" rather than
     * being left out.
     */
    @FormUrlEncoded
    @POST("kireapi/api_video/mainlist")
    Call<WrapReturnObj<VideoListObj>> mainlist(@FieldMap HashMap<String, String> data,
                                           @Field("cid") int cid,
                                           @Field("perpage") int perpage,
                                           @Field("topmenu") int topmenu,
                                           @Field("topcate") String topcate,
                                           @Field("ver") int ver,
                                           @FieldMap HashMap<String, String> topimg,
                                           @FieldMap HashMap<String, String> data2);

    /**
     * Paging comes from page and perpage. The list is nested inside VideoListWrap inside
     * WrapReturnObj, so the converter must resolve both type parameters from the declared return
     * type.
     */
    @FormUrlEncoded
    @POST("kireapi/api_video/search")
    Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> search(@FieldMap HashMap<String, String> data,
                                                                @Field("islogin") int islogin,
                                                                @Field("keyword") String keyword,
                                                                @Field("page") int page,
                                                                @Field("perpage") int perpage,
                                                                @Field("ver") int ver,
                                                                @Field("cidx") int cidx);

    /**
     * Has the same response shape as search, but is keyed by vidx instead of a keyword and sends
     * no cidx field.
     */
    @FormUrlEncoded
    @POST("kireapi/api_video/related_search")
    Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> related_search(@FieldMap HashMap<String, String> data,
                                                               @Field("islogin") int islogin,
                                                               @Field("vidx") int vidx,
                                                               @Field("page") int page,
                                                               @Field("perpage") int perpage,
                                                               @Field("ver") int ver);

    /**
     * WrapReturnObj is used raw here, so the payload has no declared element type. Callers can
     * rely only on what WrapReturnObj exposes at its top level.
     */
    @FormUrlEncoded
    @POST("kireapi/api_inter/initialhistory")
    Call<WrapReturnObj> initialhistory(@FieldMap HashMap<String, String> data,
                                       @Field("csrf_test_name") String csrf,
                                       @Field("vid") int vid,
                                       @Field("cid") int cid);

    /**
     * Sends exactly the same fields as initialhistory; the two differ only in the path that
     * receives them.
     */
    @FormUrlEncoded
    @POST("kireapi/api_inter/savehistory")
    Call<WrapReturnObj> savehistory(@FieldMap HashMap<String, String> data,
                                       @Field("csrf_test_name") String csrf,
                                       @Field("vid") int vid,
                                       @Field("cid") int cid);

    /**
     * vid is a String here, while other video calls send an int index, so callers pass the
     * identifier in text form. A null vid omits the field.
     */
    @FormUrlEncoded
    @POST("kireapi/api_video/vinfo")
    Call<WrapReturnObj<VideoDetailObj>> vinfo(@FieldMap HashMap<String, String> data,
                                                            @Field("csrf_test_name") String csrf,
                                                            @Field("vid") String vid);

    /**
     * Has neither FormUrlEncoded nor any parameter, so Retrofit sends a POST with an empty body.
     * No map of common fields goes with it.
     */
    @POST("kireapi/api_user/search_keyword")
    Call<WrapReturnObj> search_keyword();

    /**
     * The body is built only from the map, so every field the endpoint needs must already be in
     * it.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/device")
    Call<WrapReturnObj> device_update(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("kireapi/api_user/payment")
    Call<WrapReturnObj> payment(@FieldMap HashMap<String, String> data);

    /**
     * page and perpage follow the map entries. If the map also carries those keys, both copies are
     * sent.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/paymentlist")
    Call<WrapReturnObj<VideoListWrap<List<PaymentObj>>>> paymentList(@FieldMap HashMap<String, String> data, @Field("page") int page, @Field("perpage") int perpage);

    /**
     * product_id and order_id narrow the history. A null String for either one is left out of the
     * body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/paymenthistorylist")
    Call<WrapReturnObj<VideoListWrap<List<PaymentHistoryObj>>>> paymentHistoryList(@FieldMap HashMap<String, String> data,
                                                                                   @Field("product_id") String product_id,
                                                                                   @Field("order_id") String order_id,
                                                                                   @Field("page") int page,
                                                                                   @Field("perpage") int perpage);

    @FormUrlEncoded
    @POST("kireapi/api_user/paymentexpireday")
    Call<WrapReturnObj> paymentExpireday(@FieldMap HashMap<String, String> data);

    /**
     * device_id travels as a separate field after the map entries, so a null device_id simply
     * omits it.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/monthlypaymentcheck")
    Call<WrapReturnObj> monthlypaymentcheck(@FieldMap HashMap<String, String> data, @Field("device_id") String device_id);

    /**
     * Every login input comes from the map, and the typed payload is a UserObj.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/login")
    Call<WrapReturnObj<UserObj>> login(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("kireapi/api_user/logout")
    Call<WrapReturnObj> logout(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("kireapi/api_user/exist_emailcheck")
    Call<WrapReturnObj<UserObj>> exist_emailcheck(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("kireapi/api_user/exist_sns_emailcheck")
    Call<WrapReturnObj<UserObj>> exist_sns_emailcheck(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("kireapi/api_user/joinmember")
    Call<WrapReturnObj<UserObj>> joinmember(@FieldMap HashMap<String, String> data);

    /**
     * These five certification calls send only the map and expect a PhoneCertObj payload. They
     * differ only by path, and the oversea variants have endpoints of their own.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/certify_phone")
    Call<WrapReturnObj<PhoneCertObj>> phonecert(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("kireapi/api_user/findid_certify_phone")
    Call<WrapReturnObj<PhoneCertObj>> findid_phonecert(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("kireapi/api_user/findid_certify_phone_oversea")
    Call<WrapReturnObj<PhoneCertObj>> findid_phonecert_oversea(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("kireapi/api_user/findpassword_certify_phone")
    Call<WrapReturnObj<PhoneCertObj>> findpassword_phonecert(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("kireapi/api_user/findpassword_certify_phone_oversea")
    Call<WrapReturnObj<PhoneCertObj>> findpassword_phonecert_oversea(@FieldMap HashMap<String, String> data);

    /**
     * forget_passwd and change_passwd both build their body entirely from the map and both return
     * a UserObj payload.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/forget_passwd")
    Call<WrapReturnObj<UserObj>> forgetpasswd(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("kireapi/api_user/change_passwd")
    Call<WrapReturnObj<UserObj>> changepasswd(@FieldMap HashMap<String, String> data);

    /**
     * profile reads and changeprofile writes, and both are typed as UserObj. The fields that tell
     * them apart live in the caller's map.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/profile")
    Call<WrapReturnObj<UserObj>> profile(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("kireapi/api_user/changeprofile")
    Call<WrapReturnObj<UserObj>> changeprofile(@FieldMap HashMap<String, String> data);

    /**
     * nickname is appended after the map. If the map also holds a nickname key, two values are
     * sent.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/change_nickname")
    Call<WrapReturnObj> change_nickname(@FieldMap HashMap<String, String> data, @Field("nickname") String nickname);

    @FormUrlEncoded
    @POST("kireapi/api_user/withdraw")
    Call<WrapReturnObj> withdraw(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("kireapi/api_user/regcoupon")
    Call<WrapReturnObj> regcoupon(@FieldMap HashMap<String, String> data);

    /**
     * The read and modify calls share the PushSettingObj payload type, so a modified setting can
     * be read back from the modify response itself.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/push_setting")
    Call<WrapReturnObj<PushSettingObj>> pushsetting(@FieldMap HashMap<String, String> data);
    @FormUrlEncoded
    @POST("kireapi/api_user/push_setting_modify")
    Call<WrapReturnObj<PushSettingObj>> pushsettingmodify(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("kireapi/api_user/signup")
    Call<WrapReturnObj<UserObj>> signup(@FieldMap HashMap<String, String> data);

    /**
     * Takes no map, so these five fields are the whole body. page and perpage are sent as decimal
     * text.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/notice_list")
    Call<WrapReturnObj<List<NoticeObj>>> notice_list(@Field("user_id") String user_id, @Field("access_key") String access_key, @Field("user_agent") String user_agent, @Field("page") int page, @Field("perpage") int perpage);


    /**
     * vmenu and cate select the listing together with cid. Because cate is a String, a null value
     * drops it, while the int fields are always sent.
     */
    @FormUrlEncoded
    @POST("kireapi/api_video/fitlistbychild")
    Call<WrapReturnObj<List<VideoObj>>> fitlistbychild(@FieldMap HashMap<String, String> data, @Field("cid") int cid,
                                                       @Field("perpage") int perpage,
                                                       @Field("sort") int sort,
                                                       @Field("page") int page,
                                                       @Field("vmenu") int vmenu,
                                                       @Field("cate") String cate,
                                                       @Field("ver") int ver);

    /**
     * mi is sent as text alongside the usual sort and paging fields, and the response is a plain
     * list with no paging wrapper.
     */
    @FormUrlEncoded
    @POST("kireapi/api_video/milist")
    Call<WrapReturnObj<List<VideoObj>>> milist(@FieldMap HashMap<String, String> data, @Field("cid") int cid,
                                                       @Field("perpage") int perpage,
                                                       @Field("sort") int sort,
                                                       @Field("page") int page,
                                               @Field("mi") String mi,
                                               @Field("ver") int ver);

    /**
     * Returns the saved entry as a VideoObj payload. A null url or title omits that field.
     */
    @FormUrlEncoded
    @POST("kireapi/api_video/savevideopick")
    Call<WrapReturnObj<VideoObj>> savevideopick(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx, @Field("url") String url, @Field("title") String title);

    /**
     * Takes the same pair of indexes as the favorites calls below but goes to its own endpoint,
     * and the payload is untyped.
     */
    @FormUrlEncoded
    @POST("kireapi/api_video/delpick")
    Call<WrapReturnObj> delpick(@FieldMap HashMap<String, String> data, @Field("vidx") int vidx, @Field("cidx") int cidx);

    /**
     * blogin is sent as an int field, so 0 and 1 both reach the server as text.
     */
    @FormUrlEncoded
    @POST("kireapi/api_inter/thumbup")
    Call<WrapReturnObj> thumbup(@FieldMap HashMap<String, String> data, @Field("vidx") int vidx, @Field("blogin") int blogin);

    /**
     * The payload is a boxed Integer, so a missing value in the response becomes null in Java.
     * Callers that unbox it must check for null first.
     */
    @FormUrlEncoded
    @POST("kireapi/api_inter/checkhistory")
    Call<WrapReturnObj<Integer>> checkhistory(@FieldMap HashMap<String, String> data, @Field("vidx") int vidx, @Field("cidx") int cidx);

    @FormUrlEncoded
    @POST("kireapi/api_inter/history")
    Call<WrapReturnObj<List<VideoObj>>> history(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx, @Field("page") int page, @Field("perpage") int perpage, @Field("ver") int ver);

    /**
     * cornmain and cornhistory send the same fields and share the CornWrap response shape; only
     * the path differs.
     */
    @FormUrlEncoded
    @POST("kireapi/api_inter/cornmain")
    Call<WrapReturnObj<CornWrap<List<CornObj>>>> cornmain(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx, @Field("page") int page, @Field("perpage") int perpage);

    @FormUrlEncoded
    @POST("kireapi/api_inter/cornhistory")
    Call<WrapReturnObj<CornWrap<List<CornObj>>>> cornhistory(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx, @Field("page") int page, @Field("perpage") int perpage);

    @FormUrlEncoded
    @POST("kireapi/api_inter/corn_applyinfo")
    Call<WrapReturnObj<CornInfoObj>> corn_applyinfo(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx);

    /**
     * Seven named fields follow the map. Any null String, such as an empty second address line, is
     * left out of the body rather than sent blank.
     */
    @FormUrlEncoded
    @POST("kireapi/api_inter/apply_cornevent")
    Call<WrapReturnObj> apply_cornevent(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx, @Field("name") String name, @Field("phone") String phone, @Field("zipcode") String zipcode, @Field("addr") String addr, @Field("addr2") String addr2);

    @FormUrlEncoded
    @POST("kireapi/api_inter/apply_precheck")
    Call<WrapReturnObj> apply_precheck(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx);

    @FormUrlEncoded
    @POST("kireapi/api_inter/puterrvideo")
    Call<WrapReturnObj> puterrvideo(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx, @Field("vidx") int vidx, @Field("vurl") String vurl);

    @FormUrlEncoded
    @POST("kireapi/api_inter/add_runtime")
    Call<WrapReturnObj> add_runtime(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx, @Field("runtime") int runtime);

    /**
     * Only round is sent, with no map, and the payload is typed as a String.
     */
    @FormUrlEncoded
    @POST("kireapi/api_inter/get_restinfo")
    Call<WrapReturnObj<String>> get_restinfo(@Field("round") int round);


    @FormUrlEncoded
    @POST("kireapi/api_child/defaultchild")
    Call<WrapReturnObj<ChildObj>> defaultchild(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx);

    /**
     * Unlike the other form calls, the response type is a bare List with no wrapper. The server
     * body must be a top-level array for the converter to parse it.
     */
    @FormUrlEncoded
    @POST("kireapi/api_child/childlist")
    Call<List<ChildObj>> childlist(@FieldMap HashMap<String, String> data);

    /**
     * Map entries become parts first, then the named parts in parameter order. upload_file carries
     * its own name and headers, so it must be built with its form-data name. A null upload_file is
     * skipped, which lets a child be added without an image.
     */
    @Multipart
    @POST("kireapi/api_child/addchild")
    Call<WrapReturnObj<ChildObj>> addchild(@PartMap HashMap<String, RequestBody> data,
                                           @Part("pemail") RequestBody email,
                                          @Part("childname") RequestBody childname,
                                          @Part("sex") RequestBody sex,
                                          @Part("birthdate") RequestBody birthdate,
                                          @Part MultipartBody.Part upload_file,
                                          @Part("color") RequestBody color);

    /**
     * cidx is a boxed Integer, so passing null omits the field entirely instead of sending 0.
     */
    @FormUrlEncoded
    @POST("kireapi/api_child/delchild")
    Call<WrapReturnObj> delchild(@FieldMap HashMap<String, String> data,@Field("cidx") Integer cidx);

    /**
     * Here csrf_test_name travels as a multipart part rather than a form field. A null upload_file
     * is skipped, so the edit can leave the image unchanged.
     */
    @Multipart
    @POST("kireapi/api_child/editchild")
    Call<WrapReturnObj<String>> editchild(@PartMap HashMap<String, RequestBody> data,
                                          @Part("csrf_test_name") RequestBody csrf,
                                               @Part("cidx") RequestBody cidx,
                                               @Part("cname") RequestBody cname,
                                               @Part MultipartBody.Part upload_file);


    /**
     * menu and cate are sent together after cidx. A null cate drops only that field.
     */
    @FormUrlEncoded
    @POST("kireapi/api_child/setvideomain")
    Call<WrapReturnObj> setvideomain(@FieldMap HashMap<String, String> data,@Field("cidx") int cidx, @Field("menu") int menu, @Field("cate") String cate);

    /**
     * favorites_bychild and unfavorites_bychild take identical arguments and mirror each other,
     * each on its own path.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/favorites_bychild")
    Call<WrapReturnObj> favorites_bychild(@FieldMap HashMap<String, String> data,@Field("vidx") int vidx, @Field("cidx") int cidx);

    @FormUrlEncoded
    @POST("kireapi/api_user/unfavorites_bychild")
    Call<WrapReturnObj> unfavorites_bychild(@FieldMap HashMap<String, String> data,@Field("vidx") int vidx, @Field("cidx") int cidx);

    /**
     * Pages through one child's favorites with page and perpage. The response is a plain list, so
     * there is no total to read.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/favorites_list_bychild")
    Call<WrapReturnObj<List<VideoObj>>> favorites_list_bychild(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx, @Field("page") int page, @Field("perpage") int perpage, @Field("ver") int ver);

    /**
     * Sends only cidx after the map, and the response is typed as a list of SeriesObj.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/favorites_series_bychild")
    Call<WrapReturnObj<List<SeriesObj>>> favorites_series_bychild(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx);



    /**
     * sno selects the series whose videos are paged for the given child.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/series_list_bychild")
    Call<WrapReturnObj<List<VideoObj>>> series_list_bychild(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx, @Field("sno") int sno, @Field("page") int page, @Field("perpage") int perpage, @Field("ver") int ver);

    /**
     * pickfavorites_bychild and unpickfavorites_bychild key on pidx rather than vidx, and each
     * returns the affected VideoObj.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/pickfavorites_bychild")
    Call<WrapReturnObj<VideoObj>> pickfavorites_bychild(@FieldMap HashMap<String, String> data,@Field("pidx") int pidx, @Field("cidx") int cidx);

    @FormUrlEncoded
    @POST("kireapi/api_user/unpickfavorites_bychild")
    Call<WrapReturnObj<VideoObj>> unpickfavorites_bychild(@FieldMap HashMap<String, String> data,@Field("pidx") int pidx, @Field("cidx") int cidx);

    @FormUrlEncoded
    @POST("kireapi/api_user/updateprofile")
    Call<WrapReturnObj<UserObj>> updateprofile(@FieldMap HashMap<String, String> data);

    /**
     * icid is a boxed Integer, so null omits it. by is a String with the same rule.
     */
    @FormUrlEncoded
    @POST("kireapi/api_report/reporti")
    Call<WrapReturnObj<ReportObj>> reporti(@FieldMap HashMap<String, String> data, @Field("icid") Integer icid, @Field("by") String by, @Field("ver") int ver);

    /**
     * data2's entries are written between perpage and ver, so ver is always the last field in the
     * body.
     */
    @FormUrlEncoded
    @POST("kireapi/api_report/reportkeyword")
    Call<WrapReturnObj<ReportKeywordListObj>> reportkeyword(@FieldMap HashMap<String, String> data, @Field("cidx") Integer cidx, @Field("perpage") int perpage, @FieldMap HashMap<String, String> data2, @Field("ver") int ver);

    /**
     * reportvideo and reportquiz send identical fields and differ only in path and payload type.
     */
    @FormUrlEncoded
    @POST("kireapi/api_report/reportvideo")
    Call<WrapReturnObj<ReportVideoListObj>> reportvideo(@FieldMap HashMap<String, String> data, @Field("cidx") Integer cidx, @Field("perpage") int perpage, @Field("page") int page, @Field("ver") int ver);

    @FormUrlEncoded
    @POST("kireapi/api_report/reportquiz")
    Call<WrapReturnObj<ReportQuizListObj>> reportquiz(@FieldMap HashMap<String, String> data, @Field("cidx") Integer cidx, @Field("perpage") int perpage, @Field("page") int page, @Field("ver") int ver);

    /**
     * adbanner and eventbanner each send only m_os, with no map, and share the AdObj payload.
     */
    @FormUrlEncoded
    @POST("kireapi/api_report/adbanner")
    Call<WrapReturnObj<AdObj>> adbanner(@Field("m_os") String m_os);



    @FormUrlEncoded
    @POST("kireapi/api_report/eventbanner")
    Call<WrapReturnObj<AdObj>> eventbanner(@Field("m_os") String m_os);

    @FormUrlEncoded
    @POST("kireapi/api_quizs/pquizs")
    Call<WrapReturnObj<List<QuizParentObj>>> pquizs(@FieldMap HashMap<String, String> data, @Field("cid") int cid,@Field("page") int page,@Field("perpage") int perpage);

    /**
     * The response is a ComReturnObj directly rather than a WrapReturnObj, so its payload is not
     * read through the wrapper's type parameter.
     */
    @FormUrlEncoded
    @POST("kireapi/api_quizs/pquizans")
    Call<ComReturnObj> pquizans(@FieldMap HashMap<String, String> data, @Field("cid") int cid,@Field("hid") int hid,@Field("qcode") String qcode,@Field("ca") String ca,@Field("ans") String ans);

    @FormUrlEncoded
    @POST("kireapi/api_quizs/suddenquiz")
    Call<WrapReturnObj<SuddenQuizQuestionObj>> suddenquiz(@FieldMap HashMap<String, String> data,@Field("cidx") int cidx);

    /**
     * answer and correct are sent as int fields. A value of 0 is still transmitted.
     */
    @FormUrlEncoded
    @POST("kireapi/api_quizs/suddenquizlog")
    Call<WrapReturnObj> suddenquizlog(@FieldMap HashMap<String, String> data,@Field("sidx") int sidx, @Field("answer") int answer, @Field("correct") int correct, @Field("cidx") int cidx);

    @FormUrlEncoded
    @POST("kireapi/api_quizs/suddennewquiz")
    Call<WrapReturnObj<SuddenNewQuizQuestionObj>> suddennewquiz(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx, @Field("vidx") int vidx);

    /**
     * Same request and response shape as suddennewquiz, sent to its own path.
     */
    @FormUrlEncoded
    @POST("kireapi/api_quizs/suddennewquizen")
    Call<WrapReturnObj<SuddenNewQuizQuestionObj>> suddennewquizen(@FieldMap HashMap<String, String> data, @Field("cidx") int cidx, @Field("vidx") int vidx);

    @FormUrlEncoded
    @POST("kireapi/api_quizs/suddennewquizlog")
    Call<WrapReturnObj> suddennewquizlog(@FieldMap HashMap<String, String> data, @Field("sidx") int sidx, @Field("vidx") int vidx, @Field("answer") int answer, @Field("correct") int correct, @Field("cidx") int cidx);

    /**
     * Every scalar here is a RequestBody, so callers must wrap each value before calling. The
     * named file part is skipped when null.
     */
    @Multipart
    @POST("kireapi/api_quizs/suddennewquizenlog")
    Call<WrapReturnObj<SuddenEnQuizResultObj>> suddennewquizenlog(@PartMap HashMap<String, RequestBody> data, @Part("sidx") RequestBody sidx, @Part("vidx") RequestBody vidx, @Part("answer") RequestBody answer, @Part("correct") RequestBody correct, @Part("cidx") RequestBody cidx, @Part MultipartBody.Part file);

    /**
     * survey wraps its list in SurveyWrap. surveymi returns a plain list and adds cate.
     */
    @FormUrlEncoded
    @POST("kireapi/api_survey/survey")
    Call<WrapReturnObj<SurveyWrap<List<SurveyQuestionObj>>>> survey(@FieldMap HashMap<String, String> data, @Field("cid") int cid,@Field("bdate") String bdate,@Field("page") int page, @Field("ver") int ver);

    @FormUrlEncoded
    @POST("kireapi/api_survey/surveymi")
    Call<WrapReturnObj<List<SurveyQuestionObj>>> surveymi(@FieldMap HashMap<String, String> data, @Field("cid") int cid,@Field("bdate") String bdate,@Field("page") int page, @Field("cate") String cate, @Field("ver") int ver);

    @FormUrlEncoded
    @POST("kireapi/api_survey/tendency")
    Call<WrapReturnObj<List<TendencyQuestionObj>>> tendency(@FieldMap HashMap<String, String> data, @Field("cid") int cid,@Field("bdate") String bdate,@Field("page") int page, @Field("ver") int ver);

    /**
     * The only survey read without a ver field; cid, bdate and page follow the map.
     */
    @FormUrlEncoded
    @POST("kireapi/api_survey/parenting")
    Call<WrapReturnObj<List<ParentingQuestionObj>>> parenting(@FieldMap HashMap<String, String> data, @Field("cid") int cid,@Field("bdate") String bdate,@Field("page") int page);

    /**
     * Parts that are not RequestBody (the int round and the two objects) are turned into bodies by
     * the registered request converter, so their wire format depends on that converter. The
     * parameter judab is sent under the part name judgeobj.
     */
    @Multipart
    @POST("kireapi/api_survey/savesurvey")
    Call<WrapReturnObj> savesurvey(@PartMap HashMap<String, RequestBody> data, @Part("round") int round, @Part("cobj") ComChildObj cobj, @Part("judgeobj") SurveyJudgeObj judab);

    /**
     * savetendency and saveparenting follow savesurvey's shape without round, each with its own
     * judge type in the judgeobj part.
     */
    @Multipart
    @POST("kireapi/api_survey/savetendency")
    Call<WrapReturnObj> savetendency(@PartMap HashMap<String, RequestBody> data, @Part("cobj") ComChildObj cobj, @Part("judgeobj") TendencyJudgeObj judab);

    @Multipart
    @POST("kireapi/api_survey/saveparenting")
    Call<WrapReturnObj> saveparenting(@PartMap HashMap<String, RequestBody> data, @Part("cobj") ComChildObj cobj, @Part("judgeobj") ParentingJudgeObj judab);

    /**
     * The body comes only from the map, and the payload is untyped.
     */
    @FormUrlEncoded
    @POST("kireapi/api_user/subscriptionevent")
    Call<WrapReturnObj> subscriptionevent(@FieldMap HashMap<String, String> data);


}
