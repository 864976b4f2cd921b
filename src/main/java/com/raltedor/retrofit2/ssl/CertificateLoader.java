/*
 * Builds a TLS socket factory whose trust store holds only the given server certificates and, when
 * a BKS stream is given, whose key managers present that key store as the client certificate. The
 * returned CertificateStore pairs the factory with its trust manager so both can be passed to
 * OkHttp together. Every checked failure is rethrown as IllegalArgumentException.
 */
package com.raltedor.retrofit2.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 证书加载：服务端证书作为信任证书，BKS 密钥库（可选）作为客户端证书
 */
public final class CertificateLoader {

    private CertificateLoader() {/* cannot be instantiated */}

    /**
     * @param cerInputStreams 服务端证书（X.509），每个流读完后关闭
     * @param bksInputStream  客户端 BKS 密钥库，null 表示不做客户端认证
     * @param password        密钥库密码
     */
    public static CertificateStore load(InputStream[] cerInputStreams, InputStream bksInputStream, String password) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before use; null, null creates it empty.
            trustStore.load(null, null);
            for (int i = 0; i < cerInputStreams.length; i++) {
                Certificate certificate = factory.generateCertificate(cerInputStreams[i]);
                // Aliases are certificate0, certificate1 and so on, one per index, so no entry
                // replaces another.
                trustStore.setCertificateEntry("certificate" + i, certificate);
                cerInputStreams[i].close();
            }
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            // The trust manager is built from this store alone, so only chains ending at one of
            // the given certificates are accepted, not the system CAs.
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            KeyManager[] keyManagers = null;
            if (bksInputStream != null) {
                // A null password is passed on as null rather than converted.
                char[] keyPassword = password == null ? null : password.toCharArray();
                KeyStore keyStore = KeyStore.getInstance("BKS");
                keyStore.load(bksInputStream, keyPassword);
                bksInputStream.close();
                KeyManagerFactory keyManagerFactory =
                        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keyStore, keyPassword);
                keyManagers = keyManagerFactory.getKeyManagers();
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; the null random source
            // makes the context use the default one.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            return new CertificateStore(sslContext.getSocketFactory(), trustManager);
        } catch (GeneralSecurityException | IOException e) {
            // Callers need not catch checked exceptions; the cause keeps the original failure.
            throw new IllegalArgumentException("证书加载失败", e);
        }
    }

    /**
     * SSLSocketFactory 与其 TrustManager，交给 OkHttp 的 sslSocketFactory(factory, trustManager)
     */
    public static final class CertificateStore {
        public final SSLSocketFactory sslSocketFactory;
        public final X509TrustManager trustManager;

        CertificateStore(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            this.sslSocketFactory = sslSocketFactory;
            this.trustManager = trustManager;
        }
    }
}
