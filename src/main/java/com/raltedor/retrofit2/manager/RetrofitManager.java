/*
 * Keeps one Retrofit and its OkHttpClient for the base URL currently in RetrofitConfig, rebuilding
 * both when that URL changes. The upload and download methods derive a separate client from the
 * shared one, add a progress interceptor, and build a fresh Retrofit on each call without caching
 * it. Every builder reads the baseUrl field, so getRetrofit must have run first; getClient makes
 * sure of that.
 */
package com.raltedor.retrofit2.manager;

import android.text.TextUtils;

import com.raltedor.retrofit2.adapter.RetrofitConfig;
import com.raltedor.retrofit2.callable.RxCallAdapterFactory;
import com.raltedor.retrofit2.converter.JsonConverterFactory;
import com.raltedor.retrofit2.logger.Logger;
import com.raltedor.retrofit2.progress.ProgressRequestBody;
import com.raltedor.retrofit2.progress.ProgressResponseBody;
import com.raltedor.retrofit2.ssl.CertificateLoader.CertificateStore;
import com.raltedor.retrofit2.transfer.progress2.ProgressListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * 按 RetrofitConfig 创建 Retrofit：fastjson 转换、Rx 适配、OkHttp（日志、主机验证、证书）
 */
public class RetrofitManager {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile RetrofitManager instance;

    private OkHttpClient client;
    private Retrofit retrofit;
    /**
     * The base URL the current Retrofit was built for. A different RetrofitConfig.getBaseUrl()
     * makes getRetrofit() build a new one.
     */
    private String baseUrl;

    private RetrofitManager() {
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    public synchronized Retrofit getRetrofit() {
        // TextUtils.equals treats two nulls as equal. Example: the config URL changes from one
        // host to another; the next call sees the mismatch and replaces client and Retrofit, while
        // services created earlier keep using the old ones.
        if (retrofit == null || !TextUtils.equals(baseUrl, RetrofitConfig.getBaseUrl())) {
            baseUrl = RetrofitConfig.getBaseUrl();
            client = buildClient();
            retrofit = buildRetrofit(client);
        }
        return retrofit;
    }

    /**
     * A service whose response bodies report their download progress to the listener.
     */
    public <T> T createDownloadService(Class<T> clazz, final ProgressListener listener) {
        // newBuilder keeps the shared client's settings, including the debug logging and
        // certificate setup, and adds the progress interceptor only to this copy.
        OkHttpClient downloadClient = getClient().newBuilder()
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder()
                            .body(new ProgressResponseBody(response.body(), listener))
                            .build();
                })
                .build();
        return buildRetrofit(downloadClient).create(clazz);
    }

    /**
     * A service whose request bodies report their upload progress to the listener.
     */
    public <S> S createUploadService(Class<S> clazz, final ProgressListener listener) {
        OkHttpClient uploadClient = getClient().newBuilder()
                .addNetworkInterceptor(chain -> {
                    Request request = chain.request();
                    // Requests without a body, such as GET, pass through unchanged.
                    if (request.body() == null) {
                        return chain.proceed(request);
                    }
                    return chain.proceed(request.newBuilder()
                            .method(request.method(), new ProgressRequestBody(request.body(), listener))
                            .build());
                })
                .build();
        return buildRetrofit(uploadClient).create(clazz);
    }

    /**
     * Java locks are reentrant, so calling the synchronized getRetrofit from here does not block.
     */
    private synchronized OkHttpClient getClient() {
        getRetrofit();
        return client;
    }

    private Retrofit buildRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build();
    }

    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (RetrofitConfig.isDebug()) {
            // Added as an application interceptor, so it logs once per call with the original URL
            // rather than once per redirect or retry.
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                Logger.debug(RetrofitConfig.getDefaultTag(), "--> " + request.method() + " " + request.url());
                Response response = chain.proceed(request);
                Logger.debug(RetrofitConfig.getDefaultTag(), "<-- " + response.code() + " " + request.url());
                return response;
            });
        }
        if (RetrofitConfig.getHostnameVerifier() != null) {
            builder.hostnameVerifier(RetrofitConfig.getHostnameVerifier());
        }
        CertificateStore certificate = RetrofitConfig.getCertificate();
        if (certificate != null) {
            // OkHttp needs the trust manager that built the socket factory; CertificateStore keeps
            // the two together.
            builder.sslSocketFactory(certificate.sslSocketFactory, certificate.trustManager);
        }
        return builder.build();
    }
}
