/*
 * Declares, for Retrofit, the HTTP endpoints the app calls, each returning an RxJava 1 Observable,
 * which Retrofit's adapter issues only when it is subscribed. Relative paths resolve against the
 * Retrofit base URL, while the two @Url methods (phone lookup and file download) take a full
 * address from the caller. Replies are mostly wrapped in BaseEntity<T>, and paged lists in
 * BaseEntity<PageEntity<T>>. Login, registration, password reset and version check go without a
 * token; the rest send the session token in the "x-token" header. Per the Javadoc, password reset
 * runs in order: send code, verify phone, reset.
 */
package com.zenlefen.car.api;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import retrofit2.Response;
import com.zenlefen.car.model.AddAdvance;
import com.zenlefen.car.model.AdvanceMoney;
import com.zenlefen.car.model.AllBrands;
import com.zenlefen.car.model.AuthenticationEntity;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.CarValidity;
import com.zenlefen.car.model.CashDeposit;
import com.zenlefen.car.model.CashDetail;
import com.zenlefen.car.model.CashItemEntity;
import com.zenlefen.car.model.ChargeBack;
import com.zenlefen.car.model.ChargeBackDetail;
import com.zenlefen.car.model.ChargeBackEntity;
import com.zenlefen.car.model.CheckVehicle;
import com.zenlefen.car.model.CheckVehicleDetail;
import com.zenlefen.car.model.ChooseDealerEntity;
import com.zenlefen.car.model.ChooseVinEntity;
import com.zenlefen.car.model.ContractInfo;
import com.zenlefen.car.model.EditCarDetail;
import com.zenlefen.car.model.FeedbackList;
import com.zenlefen.car.model.FindCarDetail;
import com.zenlefen.car.model.FindCarDetailQuote;
import com.zenlefen.car.model.FindCarList;
import com.zenlefen.car.model.HomeEntity;
import com.zenlefen.car.model.HotBrandsItem;
import com.zenlefen.car.model.LogisticsBase;
import com.zenlefen.car.model.LogisticsDetail;
import com.zenlefen.car.model.ModelInfo;
import com.zenlefen.car.model.MySource;
import com.zenlefen.car.model.NoticeEntity;
import com.zenlefen.car.model.NoticeInfo;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.model.PhoneAddress;
import com.zenlefen.car.model.QiniuEntity;
import com.zenlefen.car.model.Quote;
import com.zenlefen.car.model.SeriesInfo;
import com.zenlefen.car.model.StoreDetailEntity;
import com.zenlefen.car.model.StoreEntity;
import com.zenlefen.car.model.UserInfo;
import com.zenlefen.car.model.Version;
import com.zenlefen.car.model.Voucher;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;

public interface ApiService {
    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("login")
    Observable<BaseEntity<UserInfo>> login(@FieldMap Map<String, String> params);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("register")
    Observable<BaseEntity<String>> register(@FieldMap Map<String, String> params);

    /**
     * 发送注册验证码
     */
    @FormUrlEncoded
    @POST("register/send_code")
    Observable<BaseEntity<String>> sendRegisterCode(@FieldMap Map<String, String> params);

    /**
     * 验证验证码
     */
    @FormUrlEncoded
    @POST("register/verify_phone")
    Observable<BaseEntity<String>> verifyRegisterPhone(@FieldMap Map<String, String> params);

    /**
     * 忘记密码第二步发送验证码
     */
    @FormUrlEncoded
    @POST("password/send_code")
    Observable<BaseEntity<String>> sendPasswordCode(@FieldMap Map<String, String> params);

    /**
     * 忘记密码第三步，验证验证码
     */
    @FormUrlEncoded
    @POST("password/verify_phone")
    Observable<BaseEntity<String>> verifyPasswordPhone(@FieldMap Map<String, String> params);

    /**
     * 忘记密码第四步，重置密码
     */
    @FormUrlEncoded
    @POST("password/forgot_password")
    Observable<BaseEntity<String>> forgotPassword(@FieldMap Map<String, String> params);

    /**
     * 获取手机号码归属地
     */
    @GET
    Observable<PhoneAddress> queryPhoneAddress(@Url String url, @Query("key") String key, @Query("phone") String phoneNum);

    /**
     * 客户端版本更新检测
     */
    @GET("app_version/android")
    Observable<BaseEntity<Version>> getAppVersion();

    /**
     * 下载更新
     */
    @GET
    Observable<Response<ResponseBody>> downloadFile(@Url String url);

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("mobile/change_pwd")
    Observable<BaseEntity<String>> changePassword(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 获取资质认证信息
     */
    @GET("mobile/dealer/dealer_info")
    Observable<BaseEntity<AuthenticationEntity>> getDealerInfo(@Header("x-token") String token);

    /**
     * 待退订单列表
     */
    @FormUrlEncoded
    @POST("mobile/car_order/may_apply_back_list")
    Observable<BaseEntity<PageEntity<ChargeBackEntity>>> listApplicableBackOrders(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 退订单详情
     */
    @GET("mobile/car_order/back_car_order_detail/{orderId}")
    Observable<BaseEntity<ChargeBackDetail>> getChargeBackDetail(@Header("x-token") String token, @Path("orderId") int orderId);

    /**
     * 退订提交申请
     */
    @FormUrlEncoded
    @POST("mobile/car_order/back_add_order")
    Observable<BaseEntity<String>> addBackOrder(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 取消退订
     */
    @FormUrlEncoded
    @POST("mobile/car_order/back_cancel_order")
    Observable<BaseEntity<String>> cancelBackOrder(@Header("x-token") String token, @Field("orderId") int orderId);

    /**
     * 退订列表
     */
    @FormUrlEncoded
    @POST("mobile/car_order/back_list_car_order")
    Observable<BaseEntity<PageEntity<ChargeBack>>> listBackOrders(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 修改退订契约清单
     */
    @FormUrlEncoded
    @POST("mobile/car_order/back_update_order")
    Observable<BaseEntity<String>> updateBackOrder(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 获取经销商信息
     */
    @FormUrlEncoded
    @POST("mobile/dealer/company_info")
    Observable<BaseEntity<String>> getCompanyInfo(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 保存经销商头像
     */
    @FormUrlEncoded
    @POST("mobile/dealer/save_portrait")
    Observable<BaseEntity<String>> saveDealerPortrait(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 修改经销商信息
     */
    @FormUrlEncoded
    @PUT("mobile/dealer/update_dealer")
    Observable<BaseEntity<String>> updateDealer(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 获取法人信息
     */
    @FormUrlEncoded
    @POST("mobile/dealer/legal_person_info")
    Observable<BaseEntity<String>> getLegalPersonInfo(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 弹出层图片
     */
    @GET("mobile/home_page/get_carousel_list/{queryNumber}")
    Observable<BaseEntity<List<HomeEntity>>> getCarouselList(@Header("x-token") String token, @Path("queryNumber") int queryNumber);

    /**
     * 轮播图数据
     */
    @GET("mobile/home_page/get_activity_list/{queryNumber}")
    Observable<BaseEntity<List<HomeEntity>>> getActivityList(@Header("x-token") String token, @Path("queryNumber") int queryNumber);

    /**
     * 热销车辆列表
     */
    @GET("mobile/home_page/get_hot_car/{queryNumber}")
    Observable<BaseEntity<List<HomeEntity>>> getHotCarList(@Header("x-token") String token, @Path("queryNumber") int queryNumber);

    /**
     * 获取推送通知数量
     */
    @GET("mobile/push_log/get_count")
    Observable<BaseEntity<String>> getNoticeCount(@Header("x-token") String token);

    /**
     * 获取推送通知
     */
    @POST("mobile/push_log/list")
    Observable<BaseEntity<List<NoticeEntity>>> listNotices(@Header("x-token") String token);

    /**
     * 推送记录列表
     */
    @FormUrlEncoded
    @POST("mobile/push_log/column_list")
    Observable<BaseEntity<PageEntity<NoticeInfo>>> listPushLogs(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 车源管理列表
     */
    @FormUrlEncoded
    @POST("mobile/car_source/list")
    Observable<BaseEntity<PageEntity<MySource>>> listCarSources(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 删除车源
     */
    @DELETE("mobile/car_source/delete")
    Observable<BaseEntity<String>> deleteCarSource(@Header("x-token") String token, @QueryMap Map<String, String> params);

    /**
     * 车源下架
     */
    @POST("mobile/car_source/under_shelves/{sourceId}")
    Observable<BaseEntity<String>> unshelveSource(@Header("x-token") String token, @Path("sourceId") int sourceId);

    /**
     * 车源上架
     */
    @POST("mobile/car_source/shelves/{sourceId}")
    Observable<BaseEntity<String>> shelveSource(@Header("x-token") String token, @Path("sourceId") int sourceId);

    /**
     * 我的车源列表
     */
    @FormUrlEncoded
    @POST("mobile/car_source/my_list")
    Observable<BaseEntity<PageEntity<MySource>>> listMyCarSources(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 发布车源
     */
    @FormUrlEncoded
    @POST("mobile/car_source/car_source_submit")
    Observable<BaseEntity<String>> submitCarSource(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 编辑车源
     */
    @FormUrlEncoded
    @POST("mobile/car_source/car_source_update")
    Observable<BaseEntity<String>> updateCarSource(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 车源详情
     */
    @GET("mobile/car_source/view_detail/{sourceId}")
    Observable<BaseEntity<EditCarDetail>> getSourceDetail(@Header("x-token") String token, @Path("sourceId") int sourceId);

    /**
     * 车源审批详情
     */
    @GET("mobile/car_source/view_audit_detail/{sourceId}")
    Observable<BaseEntity<EditCarDetail>> getSourceAuditDetail(@Header("x-token") String token, @Path("sourceId") int sourceId);

    /**
     * 修改车源价格
     */
    @FormUrlEncoded
    @POST("mobile/car_source/change_price")
    Observable<BaseEntity<String>> changeCarPrice(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 车源反馈列表
     */
    @FormUrlEncoded
    @POST("mobile/car_source_feedback/list")
    Observable<BaseEntity<PageEntity<FeedbackList>>> listFeedbacks(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 提交车源反馈
     */
    @FormUrlEncoded
    @POST("mobile/car_source_feedback/submit")
    Observable<BaseEntity<String>> submitFeedback(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 寻车管理列表
     */
    @FormUrlEncoded
    @POST("mobile/car_demand/get_car_demand_list")
    Observable<BaseEntity<PageEntity<FindCarList>>> listCarDemands(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 寻车中心列表
     */
    @FormUrlEncoded
    @POST("mobile/car_demand/get_my_car_demand_list")
    Observable<BaseEntity<PageEntity<FindCarList>>> listMyCarDemands(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 发布寻车
     */
    @FormUrlEncoded
    @POST("mobile/car_demand/release_car")
    Observable<BaseEntity<String>> releaseCarDemand(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 删除寻车
     */
    @DELETE("mobile/car_demand/delete_car_demand")
    Observable<BaseEntity<String>> deleteCarDemand(@Header("x-token") String token, @QueryMap Map<String, String> params);

    /**
     * 下架寻车
     */
    @PUT("mobile/car_demand/cancel_car_demand/{id}")
    Observable<BaseEntity<String>> cancelCarDemand(@Header("x-token") String token, @Path("id") int id);

    /**
     * 上架寻车
     */
    @PUT("mobile/car_demand/putaway_car_demand/{id}")
    Observable<BaseEntity<String>> putawayCarDemand(@Header("x-token") String token, @Path("id") int id);

    /**
     * 具体寻车参数
     */
    @GET("mobile/car_demand/get_car_demand/{id}")
    Observable<BaseEntity<FindCarDetail>> getCarDemandDetail(@Header("x-token") String token, @Path("id") int id);

    /**
     * 发布报价
     */
    @FormUrlEncoded
    @POST("mobile/car_quote/add_car_quote")
    Observable<BaseEntity<String>> addCarQuote(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 获取寻车报价列表
     */
    @FormUrlEncoded
    @POST("mobile/car_quote/get_car_demand_quote_info")
    Observable<BaseEntity<PageEntity<FindCarDetailQuote>>> getCarDemandQuotes(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 寻车中心我的报价
     */
    @FormUrlEncoded
    @POST("mobile/car_quote/get_my_car_quote")
    Observable<BaseEntity<PageEntity<Quote>>> listMyQuotes(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 筛选（通用）所有品牌
     */
    @GET("mobile/car/find_all_car_brand")
    Observable<BaseEntity<List<AllBrands>>> listAllBrands(@Header("x-token") String token);

    /**
     * 筛选(通用)所有车系
     */
    @GET("mobile/car/get_series/{carBrandId}")
    Observable<BaseEntity<List<SeriesInfo>>> getSeriesList(@Header("x-token") String token, @Path("carBrandId") String carBrandId);

    /**
     * 筛选(通用)所有车型
     */
    @GET("mobile/car/get_types/{carSeriesId}")
    Observable<BaseEntity<ModelInfo>> getModelTypes(@Header("x-token") String token, @Path("carSeriesId") int carSeriesId);

    /**
     * 筛选（通用）车辆状况列表
     */
    @GET("mobile/car/find_all_car_procedure")
    Observable<BaseEntity<List<Voucher>>> listCarProcedures(@Header("x-token") String token);

    /**
     * 筛选（通用）车证状况列表
     */
    @GET("mobile/car/find_all_car_validity")
    Observable<BaseEntity<List<CarValidity>>> listCarValidities(@Header("x-token") String token);

    /**
     * 获取热门品牌列表
     */
    @GET("mobile/hot_brand/list")
    Observable<BaseEntity<PageEntity<HotBrandsItem>>> listHotBrands(@Header("x-token") String token);

    /**
     * 出库经销商搜索
     */
    @FormUrlEncoded
    @POST("mobile/out_stock/dealer_list")
    Observable<BaseEntity<PageEntity<ChooseDealerEntity>>> listDealers(@Header("x-token") String token, @Query("page") int page,
                                                                @Query("rows") int rows, @Field("name") String name);

    /**
     * 出库VIN搜索
     */
    @FormUrlEncoded
    @POST("mobile/out_stock/stock_list")
    Observable<BaseEntity<PageEntity<ChooseVinEntity>>> listStockVins(@Header("x-token") String token, @Query("page") int page,
                                                               @Query("rows") int rows, @Field("vin") String vin);

    /**
     * 提交出库信息
     */
    @FormUrlEncoded
    @POST("mobile/out_stock/stock_out_apply_add")
    Observable<BaseEntity<String>> addStockOutApply(@Header("x-token") String token,@FieldMap Map<String, String> params);

    /**
     * 编辑出库申请
     */
    @FormUrlEncoded
    @POST("mobile/out_stock/stock_out_apply_update")
    Observable<BaseEntity<String>> updateStockOutApply(@Header("x-token") String token,@FieldMap Map<String, String> params);

    /**
     * 是否有仓库信息
     */
    @GET("mobile/out_stock/view/{id}")
    Observable<BaseEntity<StoreDetailEntity>> getStoreDetail(@Header("x-token") String token, @Path("id") int id);

    /**
     * 入库明细
     */
    @FormUrlEncoded
    @POST("mobile/out_stock/stock_in_list")
    Observable<BaseEntity<PageEntity<StoreEntity>>> listStockIn(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 出库明细
     */
    @FormUrlEncoded
    @POST("mobile/out_stock/stock_out_list")
    Observable<BaseEntity<PageEntity<StoreEntity>>> listStockOut(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 车辆验车记录
     */
    @FormUrlEncoded
    @POST("mobile/car_inspection/list_car_inspection")
    Observable<BaseEntity<PageEntity<CheckVehicle>>> listCarInspections(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 验车详情
     */
    @GET("mobile/car_inspection/view/{id}")
    Observable<BaseEntity<CheckVehicleDetail>> getCarInspectionDetail(@Header("x-token") String token, @Path("id") int id);

    /**
     * 确认到货
     */
    @FormUrlEncoded
    @POST("mobile/car_inspection/confirm_car_inspection")
    Observable<BaseEntity<String>> confirmCarInspection(@Header("x-token") String token,@FieldMap Map<String, String> params);

    /**
     * 经销商下单（经销商）
     */
    @FormUrlEncoded
    @POST("mobile/car_order/deale_order_submit")
    Observable<BaseEntity<String>> submitDealerOrder(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 我的下单列表（经销商）
     */
    @FormUrlEncoded
    @POST("mobile/car_order/list_car_order")
    Observable<BaseEntity<PageEntity<AdvanceMoney>>> listCarOrders(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 经销商下单列表
     */
    @FormUrlEncoded
    @POST("mobile/dealer_car_order/list_car_order")
    Observable<BaseEntity<PageEntity<AdvanceMoney>>> listDealerCarOrders(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 经销商下单详情
     */
    @GET("mobile/dealer_car_order/view_detail/{orderId}")
    Observable<BaseEntity<AddAdvance>> getDealerOrderDetail(@Header("x-token") String token, @Path("orderId") int orderId);

    /**
     * 删除经销商下单
     */
    @DELETE("mobile/car_order/dealer_delete_car_order/{orderId}")
    Observable<BaseEntity<String>> deleteDealerOrder(@Header("x-token") String token, @Path("orderId") int orderId);

    /**
     * 补款列表
     */
    @FormUrlEncoded
    @POST("mobile/car_order/supplement_list")
    Observable<BaseEntity<PageEntity<AdvanceMoney>>> listSupplementOrders(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 提交补款
     */
    @FormUrlEncoded
    @POST("mobile/car_order/supplement_submit")
    Observable<BaseEntity<String>> submitSupplement(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 物流查询列表
     */
    @FormUrlEncoded
    @POST("mobile/logistics/list_logistics_info")
    Observable<BaseEntity<PageEntity<LogisticsBase>>> listLogistics(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 物流查询详情
     */
    @GET("mobile/logistics/view/{id}")
    Observable<BaseEntity<LogisticsDetail>> getLogisticsDetail(@Header("x-token") String token, @Path("id") int id);

    /**
     * 物流查询 确认到货
     */
    @FormUrlEncoded
    @POST("mobile/logistics/confirm_logistics_info")
    Observable<BaseEntity<String>> confirmLogistics(@Header("x-token") String token,@FieldMap Map<String, String> params);

    /**
     * 代垫资编辑
     */
    @GET("mobile/car_order/car_order_apply_view_detail/{orderId}")
    Observable<BaseEntity<AddAdvance>> getAdvanceApplyDetail(@Header("x-token") String token, @Path("orderId") int orderId);

    /**
     * 经销商保证金列表
     */
    @FormUrlEncoded
    @POST("mobile/cash_deposit/list_cash_deposit")
    Observable<BaseEntity<PageEntity<CashDeposit>>> listCashDeposits(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 保证金明细
     */
    @GET("mobile/cash_deposit/view/{id}")
    Observable<BaseEntity<CashDetail>> getCashDepositDetail(@Header("x-token") String token, @Path("id") int id);

    /**
     * 保证金提交申请
     */
    @FormUrlEncoded
    @POST("mobile/cash_deposit/add_cash_deposit")
    Observable<BaseEntity<String>> addCashDeposit(@Header("x-token") String token,@FieldMap Map<String, String> params);

    /**
     * 获取七牛云 token
     */
    @POST("mobile/center/qiniu/get_token")
    Observable<BaseEntity<QiniuEntity>> getQiniuToken(@Header("x-token") String token);

    /**
     * 编辑保证金
     */
    @FormUrlEncoded
    @POST("mobile/cash_deposit/edit_cash_deposit")
    Observable<BaseEntity<String>> editCashDeposit(@Header("x-token") String token,@FieldMap Map<String, String> params);

    /**
     * 查询车订单
     */
    @FormUrlEncoded
    @POST("mobile/cash_deposit/list_car_order")
    Observable<BaseEntity<PageEntity<CashItemEntity>>> listCashOrders(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 契约管理列表
     */
    @FormUrlEncoded
    @POST("mobile/contractinfo/get_contractinfo_list")
    Observable<BaseEntity<PageEntity<ContractInfo>>> listContracts(@Header("x-token") String token, @FieldMap Map<String, String> params);

    /**
     * 获取合同url
     */
    @GET("mobile/contractinfo/get_contract_url/{contractId}")
    Observable<BaseEntity<String>> getContractUrl(@Header("x-token") String token, @Path("contractId") String contractId);
}
