/*
 * Exercises each job of the request framework end to end under Robolectric, against the shared
 * test server from AppTestSupport. Builders from the adapter, zip, download, upload and bus
 * packages are called the way screens call them. Screen records what a loading view is told and
 * the progress it receives. Got records a callback's answer or error, and whether onSuccess ran on
 * the main looper. The helpers await, wrap and wrapErrors poll with waitUntil until one of those
 * fields is set. Expected values are read back from the server's database, so the assertions
 * follow its seed data.
 */
package com.raltedor.retrofit2;

import static com.zenlefen.car.AppTestSupport.server;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.retrofit2.adapter.RetrofitConfig;
import com.raltedor.retrofit2.adapter.map.MapRequest;
import com.raltedor.retrofit2.adapter.retry.RetryRequest;
import com.raltedor.retrofit2.download.DownloadCall;
import com.raltedor.retrofit2.exception.ExceptionHandle;
import com.raltedor.retrofit2.exception.HttpException;
import com.raltedor.retrofit2.manager.RetrofitManager;
import com.raltedor.retrofit2.progress.ProgressRequestBody;
import com.raltedor.retrofit2.progress.upload.FileUploader;
import com.raltedor.retrofit2.progress.upload.MultipartUploader;
import com.raltedor.retrofit2.rxbus.RxBus;
import com.raltedor.retrofit2.ui.LoadingView;
import com.raltedor.retrofit2.ui.ProgressListener;
import com.raltedor.retrofit2.upload.UploadRequest;
import com.raltedor.retrofit2.upload2.UploadFileCall;
import com.raltedor.retrofit2.upload2.UploadFilesCall;
import com.raltedor.retrofit2.zip.ZipFour;
import com.raltedor.retrofit2.zip.ZipThree;
import com.raltedor.retrofit2.zip.ZipTwo;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.PhoneAddress;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.model.SeriesInfo;
import com.zenlefen.car.model.UserInfo;
import com.zenlefen.car.model.Version;
import com.zenlefen.car.utils.ParamUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.Result;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import rx.Observable;
import rx.Single;
import rx.Subscription;

/** The request framework's jobs (K1–K9), called as the app's screens call them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RequestFrameworkJobsTest {

    /** A caller's own service on the stand-in server's plain upload path. */
    interface UploadService {
        /**
         * A single multipart part; the server answers with each stored file's name and byte count,
         * as k6 expects with "a.png 3000".
         */
        @Multipart
        @POST("upload")
        Observable<BaseEntity<String>> uploadFile(@Part MultipartBody.Part file);

        /**
         * Part names come from the caller's map keys, and k6 expects the answer to name every file
         * in the map.
         */
        @Multipart
        @POST("upload")
        Observable<BaseEntity<String>> uploadFiles(@PartMap Map<String, RequestBody> files);

        /**
         * A raw body; k6 expects the server to store it as upload/body.json and to answer with
         * that name and its length, 16 for the sixteen-character JSON.
         */
        @POST("upload")
        Observable<BaseEntity<String>> uploadJson(@Body RequestBody json);

        /**
         * Returning Single lets k9 check that the shared Retrofit instance adapts Single and
         * serialises a Map body exactly as fastjson's JSON.toJSONString does.
         */
        @POST("upload")
        Single<BaseEntity<String>> postBean(@Body Map<String, Object> bean);

        /**
         * No token parameter, so the server refuses the call; the Result wrapper delivers that
         * refusal as a response rather than as an error.
         */
        @GET("mobile/push_log/get_count")
        Observable<Result<BaseEntity<String>>> noticeCountWithoutToken();
    }

    /** A screen as the requests' loading view (and the uploads' progress view): notes what it is told, on which thread. */
    static class Screen implements LoadingView, ProgressListener {
        /**
         * Synchronized because calls may arrive from worker threads; entries made off the main
         * looper get " (off main)", so an exact-list assertion also checks the thread.
         */
        final List<String> told = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile because progress is written on the upload or download thread and read by the
         * test thread once waitUntil returns.
         */
        volatile int totalKb;
        volatile int currentKb;
        /**
         * Set by a "show" note and cleared only by dismiss; k2 waits for it to be false on every
         * screen.
         */
        volatile boolean showing;

        private void note(String what) {
            // The or-assignment can only set the flag, so notes other than "show" never clear it.
            showing |= what.equals("show");
            told.add(what + (Looper.myLooper() == Looper.getMainLooper() ? "" : " (off main)"));
        }

        @Override public void showLoading() {
            note("show");
        }

        @Override public void showTitle(String title) {
            note("title " + title);
        }

        @Override public void showMessage(String message) {
            note(message);
        }

        /**
         * Only the latest value is kept; k5 expects whole kilobytes, the byte length divided by
         * 1024 and rounded down.
         */
        @Override public void showTotalKb(int totalKb) {
            this.totalKb = totalKb;
        }

        @Override public void showCurrentKb(int currentKb) {
            this.currentKb = currentKb;
        }

        @Override public boolean isShowing() {
            return showing;
        }

        @Override public void dismiss() {
            // Cleared before the note is recorded, so a waiter that sees "dismiss" in told also
            // sees showing as false.
            showing = false;
            note("dismiss");
        }
    }

    /** A screen's callback: keeps the answer (or the error) and whether it came on the main thread. */
    static class Got<T> extends HttpSubscriber<T> {
        /**
         * Volatile so that waitUntil, polling on the test thread, sees what the callback thread
         * wrote.
         */
        volatile T value;
        volatile Throwable error;
        volatile boolean onMain;

        @Override public void onSuccess(T response) {
            // onMain is written before the volatile value, so a waiter that sees value non-null
            // also sees the right onMain.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            value = response;
        }

        /**
         * The thread is not recorded for errors; only success delivery is checked for the main
         * thread.
         */
        @Override public void onError(Throwable e) {
            error = e;
        }
    }

    /**
     * Obtained once before any test runs and shared by every request that needs a signed-in user.
     */
    private static String token;

    @BeforeClass
    public static void startServer() {
        token = server().signIn("13800000001");
    }

    /**
     * A fresh proxy is built on each call from whatever Retrofit the manager returns at that
     * moment.
     */
    private static ApiService api() {
        return RetrofitManager.getInstance().getRetrofit().create(ApiService.class);
    }

    /** The count of unread messages the server holds for the user. */
    private static String unread(String phone) {
        // Counts push rows for this user whose logStatus is 0. If two such rows exist, it returns
        // "2", a string, to match getNoticeCount's data type.
        int user = server().db().userByPhone(phone).getIntValue("id");
        return String.valueOf(server().db().rows("push").stream().filter(p -> p.getIntValue("dealerId") == user && p.getIntValue("logStatus") == 0).count());
    }

    /**
     * Returns null when the request failed; tests that expect a failure use wrapErrors instead.
     */
    private static <T> T await(Got<T> got) {
        waitUntil(() -> got.value != null || got.error != null);
        return got.value;
    }

    @Test
    public void k1_singleRequestWithLoadingView() {
        Screen screen = new Screen();
        Got<BaseEntity<Version>> got = new Got<>();
        List<String> started = new ArrayList<>();
        // The tag becomes the loading view's title, and the start action runs once, when the
        // request is subscribed.
        Subscription request = ObservableRequest.Builder.create(api().getAppVersion()).setLoadingView(screen).setTag("版本更新")
                .setStartAction(() -> started.add("start")).setCallback(got).subscribe();
        await(got);
        assertEquals(server().db().row("version", 1).getString("version"), got.value.getData().getVersion());
        assertTrue(got.onMain);
        // No entry carries " (off main)", so the view was shown, titled, given the default message
        // and dismissed, all on the main thread.
        assertEquals(Arrays.asList("show", "title 版本更新", "加载中，请稍候……", "dismiss"), screen.told);
        assertEquals(Arrays.asList("start"), started);
        // Once the answer has been delivered, the returned subscription is already unsubscribed.
        assertTrue(request.isUnsubscribed());
        // A builder with no callback set returns null from subscribe.
        assertNull(ObservableRequest.Builder.create(api().getAppVersion()).subscribe());
    }

    @Test
    public void k2_combinedRequests() {
        // Synchronized because nine requests run at once and all append here.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        List<Screen> views = new ArrayList<>();
        // Each request gets its own Screen, kept in views so that the end of the test can check
        // every one was shown and dismissed.
        Supplier<Screen> view = () -> {
            views.add(new Screen());
            return views.get(views.size() - 1);
        };
        Got<String> zip2 = new Got<>(), zip3 = new Got<>(), zip4 = new Got<>();
        // The combiner receives both answers and its result reaches the callback; for example, 3
        // carousel items and 2 unread messages give "3+2".
        com.raltedor.retrofit2.adapter.zip.ZipRequest2.Builder.create(api().getCarouselList(token, 10), api().getNoticeCount(token), String.class)
                .setCombiner((carousel, count) -> carousel.getData().size() + "+" + count.getData()).setCallback(zip2).setLoadingView(view.get()).execute();
        com.raltedor.retrofit2.adapter.zip.ZipRequest3.Builder.create(api().getCarouselList(token, 10), api().getActivityList(token, 1),
                api().getHotCarList(token, 10), String.class)
                .setCombiner((a, b, c) -> a.getData().size() + "+" + b.getData().size() + "+" + c.getData().size()).setCallback(zip3).setLoadingView(view.get()).execute();
        com.raltedor.retrofit2.adapter.zip.ZipRequest.Builder.of(api().getCarouselList(token, 10), api().getActivityList(token, 1),
                api().getHotCarList(token, 10), api().getNoticeCount(token), String.class)
                .setCombiner((a, b, c, d) -> a.getData().size() + "+" + b.getData().size() + "+" + c.getData().size() + "+" + d.getData())
                .setCallback(zip4).setLoadingView(view.get()).subscribe();
        // Capped at 10 because each request asks the server for at most 10 carousel items.
        long carousel = Math.min(10, server().db().rows("home").stream().filter(h -> "carousel".equals(h.getString("kind"))).count());
        assertEquals(carousel + "+" + unread("13800000001"), await(zip2));
        // zip4 repeats zip3's three requests and adds the notice count, so its answer is zip3's
        // string followed by "+" and the unread count.
        assertEquals(await(zip3) + "+" + unread("13800000001"), await(zip4));
        assertTrue(zip2.onMain && zip3.value.startsWith(carousel + "+"));

        // These variants take one action per source instead of a combiner; each action runs once,
        // with its own source's answer.
        com.raltedor.retrofit2.adapter.zip2.ZipRequest2.Builder.create(api().getCarouselList(token, 10), api().getNoticeCount(token))
                .setNextAction1(r -> seen.add("zip2 1")).setNextAction2(r -> seen.add("zip2 2")).setLoadingView(view.get()).subscribe();
        com.raltedor.retrofit2.adapter.zip2.ZipRequest3.Builder.create(api().getCarouselList(token, 10), api().getActivityList(token, 1),
                api().getHotCarList(token, 10))
                .setNextAction1(r -> seen.add("zip2 1")).setNextAction2(r -> seen.add("zip2 2")).setNextAction3(r -> seen.add("zip2 3")).setLoadingView(view.get()).subscribe();
        com.raltedor.retrofit2.adapter.zip2.ZipRequest4.Builder.create(api().getCarouselList(token, 10), api().getActivityList(token, 1),
                api().getHotCarList(token, 10), api().getNoticeCount(token))
                .setNextAction1(r -> seen.add("zip2 1")).setNextAction2(r -> seen.add("zip2 2")).setNextAction3(r -> seen.add("zip2 3"))
                .setNextAction4(r -> seen.add("zip2 4")).setLoadingView(view.get()).subscribe();
        ZipTwo.ZipTwoBuilder.from(api().getCarouselList(token, 10), api().getNoticeCount(token))
                .setOnNext1(r -> seen.add("ZipTwo 1")).setOnNext2(r -> seen.add("ZipTwo 2")).setDialog(view.get()).execute();
        ZipThree.ZipThreeBuilder.from(api().getCarouselList(token, 10), api().getActivityList(token, 1), api().getHotCarList(token, 10))
                .setOnNext1(r -> seen.add("ZipThree 1")).setOnNext2(r -> seen.add("ZipThree 2")).setOnNext3(r -> seen.add("ZipThree 3")).setDialog(view.get()).execute();
        ZipFour.ZipFourBuilder.from(api().getCarouselList(token, 10), api().getActivityList(token, 1), api().getHotCarList(token, 10),
                api().getNoticeCount(token))
                .setOnNext1(r -> seen.add("ZipFour 1")).setOnNext2(r -> seen.add("ZipFour 2")).setOnNext3(r -> seen.add("ZipFour 3"))
                .setOnNext4(r -> seen.add("ZipFour 4")).setDialog(view.get()).execute();
        // Eighteen actions in all: 2 + 3 + 4 from the zip2 package and 2 + 3 + 4 from ZipTwo,
        // ZipThree and ZipFour.
        waitUntil(() -> seen.size() == 18);
        // Sorted because arrival order across concurrent requests is not fixed; capital "Z" sorts
        // before lowercase "z", which puts the Zip entries first.
        Collections.sort(seen);
        assertEquals(Arrays.asList("ZipFour 1", "ZipFour 2", "ZipFour 3", "ZipFour 4", "ZipThree 1", "ZipThree 2", "ZipThree 3",
                "ZipTwo 1", "ZipTwo 2", "zip2 1", "zip2 1", "zip2 1", "zip2 2", "zip2 2", "zip2 2", "zip2 3", "zip2 3", "zip2 4"), seen);
        // Each request closes its loading view when it completes.
        waitUntil(() -> views.stream().allMatch(v -> v.told.contains("show") && !v.showing));
        // Nine views: three combiner requests, three zip2 requests and three ZipN requests.
        assertEquals(9, views.size());
    }

    @Test
    public void k3_chainedRequest() {
        Got<BaseEntity<List<SeriesInfo>>> got = new Got<>();
        List<String> brand = new ArrayList<>();
        Screen screen = new Screen();
        // The mapper receives the brands answer and returns the follow-up request, and only that
        // request's answer reaches the callback.
        MapRequest.Builder.create(api().listAllBrands(token), api().getSeriesList(token, "")).setLoadingView(screen)
                .setMapper(brands -> {
                    // Takes the id of the first brand in the first group; the seed data makes it
                    // "1", as asserted below.
                    brand.add(brands.getData().get(0).getBrand().get(0).getId());
                    return api().getSeriesList(token, brand.get(0));
                })
                .setCallback(got).execute();
        await(got);
        assertTrue(got.onMain);
        assertEquals("1", brand.get(0));
        assertEquals("A4L", got.value.getData().get(0).getCarSeries().get(0).getName());
        waitUntil(() -> screen.told.contains("dismiss"));
    }

    @Test
    public void k4_retry() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("phone", "13800000002");
        params.put("password", "123456");
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        // The signature is computed over the joined parameters before "sign" is put in the map, so
        // the sign value never signs itself; the timestamp changes the signature on every run.
        params.put("sign", com.raltedor.utils.digest.SignDigest.digest(com.raltedor.utils.digest.TextDigest.digest(ParamUtils.joinParams(params) + "YOUR_SIGN_SALT")));
        Got<BaseEntity<String>> got = new Got<>();
        List<String> tokens = new ArrayList<>();
        Screen screen = new Screen();
        // The stale token makes the first request fail with 777. The framework then runs login,
        // hands its answer to the mapper, and retries with the fresh token from the mapper.
        RetryRequest.Builder.create(api().getNoticeCount("stale token"), api().login(params)).setLoadingView(screen)
                .setMapper((BaseEntity<UserInfo> login) -> {
                    tokens.add(login.getData().getToken());
                    return api().getNoticeCount(login.getData().getToken());
                })
                .setCallback(got).execute();
        await(got);
        // Exactly one token shows that login ran only once before the retried request succeeded.
        assertEquals(1, tokens.size());
        assertTrue(got.value.isSuccess());
        assertEquals(unread("13800000002"), got.value.getData());
        waitUntil(() -> screen.told.contains("dismiss"));

        // A token that stays stale fails each retry: the last failure reaches the callback.
        Got<BaseEntity<String>> stale = new Got<>();
        // The mapper keeps the stale token, so the single allowed retry fails too and the
        // HttpException is handed to the callback.
        RetryRequest.Builder.create(api().getNoticeCount("stale token"), api().login(params)).setRetryCount(1)
                .setMapper((BaseEntity<UserInfo> login) -> api().getNoticeCount("stale token")).setCallback(stale).execute();
        waitUntil(() -> stale.error != null);
        assertEquals(777, ((HttpException) stale.error).code());
        // An answer that is no JSON is no HTTP error: it is not retried, and reaches the callback.
        Got<PhoneAddress> notJson = new Got<>();
        // The URL points at an HTML page, so parsing the answer fails; handleException maps that
        // failure to 1001.
        RetryRequest.Builder.create(api().queryPhoneAddress(server().baseUrl() + "pages/about_us.html", "key", "13800000001"), api().login(params))
                .setCallback(notJson).execute();
        waitUntil(() -> notJson.error != null);
        assertEquals(1001, ExceptionHandle.handleException(notJson.error).code);
    }

    @Test
    public void k5_downloadWithProgress() throws Exception {
        Screen screen = new Screen();
        List<long[]> progress = Collections.synchronizedList(new ArrayList<>());
        Got<Response<ResponseBody>> got = new Got<>();
        // The download address is read first, from the version answer, through an ordinary
        // request.
        String url = await(wrap(api().getAppVersion())).getData().getUrl();
        // The service factory receives the download interface and returns the request. Each
        // progress report gives bytes so far, the total, and whether the download is done.
        DownloadCall.DownloadCallBuilder.create(ApiService.class).setLoadingView(screen).setTitle("版本更新")
                .setProgressListener((bytes, total, done) -> progress.add(new long[]{bytes, total, done ? 1 : 0}))
                .setDownloadService(service -> service.downloadFile(url)).setCallback(got).build();
        byte[] apk = await(got).body().bytes();
        assertArrayEquals(server().db().file(server().db().row("version", 1).getString("file")), apk);
        long[] last = progress.get(progress.size() - 1);
        // The last report must be complete: bytes equal to the total, both equal to the file
        // length, with the done flag set.
        assertArrayEquals(new long[]{apk.length, apk.length, 1}, last);
        assertEquals(apk.length / 1024, screen.totalKb);
        assertEquals(apk.length / 1024, screen.currentKb);
        assertEquals(Arrays.asList("show", "title 版本更新", "文件下载中，请稍候……", "dismiss"), screen.told);

        // The callback is optional: a download with only the onNext action delivers there.
        List<Integer> codes = new ArrayList<>();
        // With neither a loading view nor a callback set, the onNext action alone receives the raw
        // response.
        DownloadCall.DownloadCallBuilder.create(ApiService.class).setDownloadService(service -> service.downloadFile(url))
                .setOnNext(response -> codes.add(response.code())).build();
        waitUntil(() -> !codes.isEmpty());
        assertEquals(Arrays.asList(200), codes);
    }

    private static <T> Got<T> wrap(Observable<T> request) {
        Got<T> got = new Got<>();
        ObservableRequest.Builder.create(request).setCallback(got).subscribe();
        return got;
    }

    @Test
    public void k6_uploads() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File a = new File(dir, "a.png"), b = new File(dir, "b.png"), c = new File(dir, "c.jpg");
        // The three files hold only zero bytes; only their names and sizes matter to the server's
        // answer.
        Files.write(a.toPath(), new byte[3000]);
        Files.write(b.toPath(), new byte[5000]);
        Files.write(c.toPath(), new byte[7000]);
        UploadService upload = RetrofitManager.getInstance().getRetrofit().create(UploadService.class);
        Screen screen = new Screen();
        List<long[]> progress = Collections.synchronizedList(new ArrayList<>());

        Got<BaseEntity<String>> one = new Got<>();
        // The null observable, cast to a type, only fixes the builder's answer type; the request
        // itself comes from setUploadService.
        UploadFileCall.UploadFileCallBuilder.create(UploadService.class, (Observable<BaseEntity<String>>) null).setFilePath(a.getPath())
                .setLoadingView(screen).setProgressListener((bytes, total, done) -> progress.add(new long[]{bytes, total}))
                .setUploadService((service, part) -> service.uploadFile(part)).setCallback(one).build();
        assertEquals("a.png 3000", await(one).getData());
        // Progress counts the whole multipart body, boundary and part headers included, so the
        // last count exceeds the file's 3000 bytes.
        assertTrue(progress.get(progress.size() - 1)[0] > 3000);
        // No title or message was set, so the view gets the uploader's own title and message.
        assertEquals(Arrays.asList("show", "title 文件上传", "文件上传中，请稍候……", "dismiss"), screen.told);

        Got<BaseEntity<String>> two = new Got<>();
        UploadFilesCall.UploadFilesCallBuilder.create(UploadService.class, (Observable<BaseEntity<String>>) null).addFile(a).addFile(b)
                .setUploadService((service, parts) -> service.uploadFiles(parts)).setCallback(two).build();
        assertEquals("a.png 3000,b.png 5000", await(two).getData());

        Got<BaseEntity<String>> three = new Got<>();
        // The empty observable serves the same purpose as the null cast above: it fixes the answer
        // type.
        FileUploader.Builder.of(Observable.<BaseEntity<String>>empty()).setFilePath(c.getPath()).setLoader(screen)
                .setApi(upload::uploadFile).setCallback(three).build();
        assertEquals("c.jpg 7000", await(three).getData());
        // The loader receives the total in whole kilobytes, rounded down.
        assertEquals(6, screen.totalKb);

        Got<BaseEntity<String>> four = new Got<>();
        MultipartUploader.Builder.of(Observable.<BaseEntity<String>>empty()).addFile(b).addFile(c).setLoader(screen)
                .setApi(upload::uploadFiles).setCallback(four).build();
        assertEquals("b.png 5000,c.jpg 7000", await(four).getData());
        // The server stores each upload under upload/ with its original name, and the stored bytes
        // must equal the zeros written above.
        assertArrayEquals(new byte[7000], server().db().file("upload/c.jpg"));

        Got<BaseEntity<String>> json = new Got<>();
        // The JSON string is sent as the request body and stored by the server as
        // upload/body.json.
        UploadRequest.UploadRequestBuilder.from((Observable<BaseEntity<String>>) null).setJsonParams("{\"vin\":\"LSVAB4\"}").setLoading(screen)
                .setRequestService(upload::uploadJson).setCallback(json).execute();
        assertEquals("body.json 16", await(json).getData());
        assertEquals("{\"vin\":\"LSVAB4\"}", new String(server().db().file("upload/body.json")));

        // A body written twice (as by a logging interceptor or a retry) reaches each sink whole.
        ProgressRequestBody body = new ProgressRequestBody(c, (bytes, total, done) -> { });
        okio.Buffer first = new okio.Buffer(), second = new okio.Buffer();
        body.writeTo(first);
        body.writeTo(second);
        assertEquals(7000, second.size());
    }

    @Test
    public void k7_eventBus() {
        List<Object> heard = new ArrayList<>();
        // Only posted objects of the requested class reach the subscriber, so the String post
        // below is skipped.
        Subscription listening = RxBus.getInstance().toObservable(RxEntity.class).subscribe(heard::add);
        RxBus.getInstance().post(new RxEntity(2));
        RxBus.getInstance().post("not an RxEntity");
        RxBus.getInstance().post(new RxEntity("issueCarSource"));
        // After unsubscribing, RxEntity(3) is no longer delivered, which leaves two entries heard.
        listening.unsubscribe();
        RxBus.getInstance().post(new RxEntity(3));
        assertEquals(2, heard.size());
        assertEquals(2, ((RxEntity) heard.get(0)).getPageTab());
        assertEquals("issueCarSource", ((RxEntity) heard.get(1)).getIssueType());
    }

    @Test
    public void k8_errorMapping() throws Exception {
        // Without a token the server answers with status 777. The framework raises that as an
        // HttpException, and handleException maps it to 1003 with its message.
        Got<BaseEntity<String>> noToken = wrapErrors(api().getNoticeCount(null));
        assertEquals(777, ((HttpException) noToken.error).code());
        ExceptionHandle.ResponseThrowable mapped = ExceptionHandle.handleException(noToken.error);
        assertEquals(1003, mapped.code);
        assertEquals("网络错误", mapped.message);

        Got<?> notJson = wrapErrors(api().queryPhoneAddress(server().baseUrl() + "pages/about_us.html", "key", "13800000001"));
        assertEquals(1001, ExceptionHandle.handleException(notJson.error).code);

        int closed;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the later connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The base URL is restored in the finally block so that a failed assertion cannot leave
        // later tests aimed at the closed port.
        String base = RetrofitConfig.getBaseUrl();
        RetrofitConfig.Settings.setBaseUrl("http://127.0.0.1:" + closed + "/");
        try {
            Got<?> down = wrapErrors(api().getAppVersion());
            mapped = ExceptionHandle.handleException(down.error);
            assertEquals(1002, mapped.code);
            // The message begins with a fixed prefix and then the connection failure's own detail.
            assertTrue(mapped.message.startsWith("连接失败 >>> "));
        } finally {
            RetrofitConfig.Settings.setBaseUrl(base);
        }
    }

    /**
     * Waits for an error only; a request that succeeds instead keeps waiting until waitUntil gives
     * up.
     */
    private static <T> Got<T> wrapErrors(Observable<T> request) {
        Got<T> got = wrap(request);
        waitUntil(() -> got.error != null);
        return got;
    }

    @Test
    public void k9_retrofitSetup() {
        UploadService service = RetrofitManager.getInstance().getRetrofit().create(UploadService.class);
        Map<String, Object> bean = new HashMap<>();
        bean.put("price", 12.5);
        bean.put("name", "朗逸");
        // toBlocking().value() blocks the test thread until the Single emits, so no polling is
        // needed.
        BaseEntity<String> answer = service.postBean(bean).toBlocking().value();
        assertTrue(answer.isSuccess());
        assertEquals(JSON.toJSONString(bean), new String(server().db().file("upload/body.json"), java.nio.charset.StandardCharsets.UTF_8));

        // Through Result, a refused status comes as a response with a code, and error stays null.
        Result<BaseEntity<String>> refused = service.noticeCountWithoutToken().toBlocking().single();
        assertEquals(777, refused.response().code());
        assertNull(refused.error());
        // The shared Retrofit instance's base URL must equal the one RetrofitConfig currently
        // reports.
        assertEquals(RetrofitConfig.getBaseUrl(), RetrofitManager.getInstance().getRetrofit().baseUrl().toString());
    }
}
