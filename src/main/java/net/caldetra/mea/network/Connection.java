/*
 * Runs one synchronous OkHttp request per Connection. The constructor sets language and version
 * headers, the fluent setters fill the request builder and timeouts, and connect() builds a fresh
 * client in prepare(), executes the call and routes the outcome to the registered callbacks. A
 * successful body goes to the stream callback and, read into one string, to the string callback.
 * Every failure, from the server or the transport, passes through parseError, which receives
 * negative codes for transport exceptions and remaps an expired-password 423. All clients share
 * one static ConnectionSpec limited to TLS 1.1/1.2 and a filtered cipher list, and cookies are
 * bridged to the WebView CookieManager.
 */
package net.caldetra.mea.network;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.joshdholtz.sentry.Sentry;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SentryHelper;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles all connections of the client.
 * Callers specify their connection through the fluent interface (url, method, request body, timeouts)
 * and then call the connect method, which executes the request synchronously.
 * The response is forwarded to the set response runnables in the manner of callbacks,
 * and the status code is returned by the connect method.
 */
@SuppressWarnings("Since15")
public final class Connection {

    private static final String TAG = Connection.class.getSimpleName();

    /**
     * Header names set on every request in the constructor; header() replaces any earlier value
     * under the same name.
     */
    private static final String lanKey = "X-LANGUAGE";
    private static final String verKey = "X-VERSION";
    /**
     * Default for each timeout, in seconds. prepare() substitutes it for any timeout still at 0,
     * so a caller cannot get OkHttp's unlimited (0) timeout.
     */
    private static final int TIMEOUT = 30;
    private static boolean wasInterrupted;
    /**
     * Filled once in the static block with the OkHttp suites that pass the name filter, then
     * handed to connectionSpec.
     */
    private static final CipherSuite[] enabledCipherSuites;
    private static final ConnectionSpec connectionSpec;
    /**
     * Set at the start of connect() and used only for the elapsed-milliseconds part of the log
     * lines.
     */
    private long startTime;
    /**
     * Result of the last connect(): the HTTP code, or a negative code set in connect()'s exception
     * handlers.
     */
    private int statusCode;

    static {
        // Reads every public field of CipherSuite by reflection. The fields are static, so get()
        // ignores its argument, and fields that are not CipherSuite constants fail the instanceof
        // check and are skipped.
        Field[] fields = CipherSuite.class.getFields();
        List<CipherSuite> cipherSuiteList = new ArrayList<>();
        for(int i = 0; i < fields.length; i++){
            try {
                if(fields[i] != null
                        && fields[i].get(CipherSuite.class) != null
                        && fields[i].get(CipherSuite.class) instanceof CipherSuite){
                    CipherSuite c = (CipherSuite) fields[i].get(CipherSuite.class);
                    // Keeps only suites whose name starts with TLS_ and contains none of NULL,
                    // EXPORT, anon, MD5 or RC4. For example, TLS_RSA_WITH_RC4_128_SHA is dropped
                    // for RC4, while TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 is kept; names starting
                    // with SSL_ fail the prefix test.
                    if (c.toString().startsWith("TLS_")
                            && !c.toString().contains("NULL")
                            && !c.toString().contains("EXPORT")
                            && !c.toString().contains("anon")
                            && !c.toString().contains("MD5")
                            && !c.toString().contains("RC4")) {
                        cipherSuiteList.add(c);
                    }
                }
            } catch (IllegalAccessException ignore) {

            }
        }

        // Copies the list into the array form that ConnectionSpec.Builder.cipherSuites takes.
        enabledCipherSuites = new CipherSuite[ cipherSuiteList.size() ];

        for(int i = 0; i < cipherSuiteList.size(); i++){
            enabledCipherSuites[i] = cipherSuiteList.get(i);
        }

        // The later tlsVersions and cipherSuites calls replace what allEnabledTlsVersions and
        // allEnabledCipherSuites set. The spec therefore ends with exactly TLS 1.1 and 1.2 and the
        // filtered suites, and a server offering none of them fails the handshake.
        connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .allEnabledTlsVersions()
                .allEnabledCipherSuites()
                .tlsVersions(TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                .cipherSuites(enabledCipherSuites)
                .supportsTlsExtensions(true)
                .build();

        wasInterrupted = false;
    }

    /**
     * Kept as text for logging, breadcrumbs and the API-prefix check in post(). It stays null
     * until url() is called, so calling post() before url() throws.
     */
    private String reqUrl;
    private RequestBody requestBody;
    /**
     * Timeouts in seconds; 0 means not set and is replaced by TIMEOUT in prepare().
     */
    private int readTimeout = 0;
    private int writeTimeout = 0;
    private int connectTimeout = 0;

    private boolean isPost = false;

    //OkHttp
    private OkHttpClient okClient;
    /**
     * Created with the two headers in the constructor. url(), the method setters and connect() all
     * work on this one builder.
     */
    private Request.Builder okRequestBuilder;
    private Call okCall;

    /**
     * Two optional callback styles, both used when both are set: the first receives the raw body
     * stream, the second the body read into a String. connect() hands the stream to the first
     * before the second reads it, so whatever the first consumes the second no longer sees.
     */
    private Network.RequestResponseRunnable requestResponseRunnable;
    private Network.ResponseRunnable responseRunnable;

    /**
     * Constructor of connection class
     * Here we are setting the language and app version headers of the request
     */
    public Connection() {
        this.okRequestBuilder = new Request.Builder();
        // Language and app version are read once, at construction, so a later change only affects
        // Connections created afterwards.
        this.okRequestBuilder.header(lanKey, GlobalPreferences.getInstance().getCurrentLanguage());
        this.okRequestBuilder.header(verKey, Controller.getInstance().getMajorAppVersion());
    }

    public static ConnectionSpec getSecureConnectionConfig() {
        // Returns the same static spec that every Connection uses, for clients built elsewhere.
        return connectionSpec;
    }


    public static OkHttpClient getSecureConnectionClient() {
        // A throwaway Connection runs prepare() with all timeouts at the 30 s default.
        // getOkClient() throws if prepare() left the client unset.
        Connection connection = new Connection();
        connection.prepare();
        return connection.getOkClient();
    }

    /**
     * @param url will be inserted into builder
     * @return this may be chainable
     */
    public Connection url(@NonNull String url) {
        this.okRequestBuilder.url(url);
        // The string form is kept for post() and the logs. An unparseable URL makes OkHttp's url()
        // throw IllegalArgumentException before reqUrl is set.
        this.reqUrl = url;
        return this;
    }

    /**
     * @param url will be inserted in to builder
     * @return this
     */
    public Connection url(@NonNull URL url) {
        this.okRequestBuilder.url(url);
        this.reqUrl = url.toString();
        return this;
    }

    /**
     * get
     *
     * @return this
     */
    public Connection get() {
        // Marks the request as GET, which is also OkHttp's default when no method setter is
        // called.
        this.okRequestBuilder.get();
        return this;
    }

    /**
     * post
     *
     * @return this
     */
    public Connection post() {
        // Only URLs containing this API prefix may omit the body; an empty one is posted. Every
        // other URL throws when setRequestBody() was not called first.
        if (reqUrl.contains(RequestDefinitions.marketURL)) {
            this.okRequestBuilder.post(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
        } else {
            if (requestBody != null) {
                this.okRequestBuilder.post(requestBody);
            } else {
                throw new NullPointerException("RequestBody is null");
            }
        }
        return this;
    }

    /**
     * put request
     *
     * @return this
     */
    public Connection put() {
        // Unlike post(), put() makes no empty-body exception for any URL.
        if (requestBody != null) {
            this.okRequestBuilder.put(requestBody);
        } else {
            throw new NullPointerException("RequestBody is null");
        }
        return this;
    }

    /**
     * delete
     */
    public Connection delete(boolean useRequestBody) {
        // False sends DELETE with no body; true requires a body set earlier through
        // setRequestBody().
        if (!useRequestBody) {
            this.okRequestBuilder.delete();
        } else {
            if (requestBody != null) {
                this.okRequestBuilder.delete(requestBody);
            } else {
                throw new NullPointerException("RequestBody is null");
            }
        }
        return this;
    }


    /**
     * Set Request Body
     *
     * @param requestBody
     * @return this
     */
    public Connection setRequestBody(RequestBody requestBody) {
        // The body is only stored here. post(), put() and delete(true) read it when they run, so
        // this must be called before them; a body set afterwards never reaches the request.
        this.requestBody = requestBody;
        return this;
    }

    /**
     * set response runnable for input stream
     *
     * @param responseRunnable the runnable to set
     * @return this
     */
    @Deprecated
    public Connection setResponseRunnable(Network.RequestResponseRunnable responseRunnable) {
        // Receives the body as an InputStream on success, and the error stream (null for internal
        // failures) on error.
        this.requestResponseRunnable = responseRunnable;
        return this;
    }

    public Connection setResponseRunnable(Network.ResponseRunnable responseRunnable) {
        // Receives the body as one String on success, and the error text (empty for internal
        // failures) on error.
        this.responseRunnable = responseRunnable;
        return this;
    }

    /**
     * Set Connection timeout (seconds)
     *
     * @param connectTimeout connect timeout
     * @return this
     */
    public Connection setConnectTimeout(int connectTimeout) {
        // The value is in seconds. 0 keeps the 30 s default, and a negative value makes OkHttp
        // throw IllegalArgumentException when prepare() builds the client.
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * Set read timeout
     *
     * @param readTimeout
     * @return this
     */
    public Connection setReadTimeout(int readTimeout) {
        // Seconds, treated by prepare() the same way as the connect timeout.
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * set write timeout
     *
     * @param writeTimeout
     * @return this
     */
    public Connection setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    /**
     * Execute the request depending on the status of the parameters.
     * For example, if connection timeout is set, given value will be used.
     * If the timeout is not set, default timeout will be used.
     * After the response is arrived, the code will be returned and the response runnables
     * will receive the response.
     *
     * @return the status code of response.
     */
    public int connect() {
        startTime = System.currentTimeMillis();
        statusCode = -1; //Default Status Code until a response arrives

        // Builds a fresh OkHttpClient on every connect() and writes the default timeouts back into
        // the fields.
        this.prepare();
        // OkHttp's build() throws IllegalStateException when url() was never called.
        final Request request = this.okRequestBuilder.build();

        this.okCall = okClient.newCall(request);

        Sentry.addBreadcrumb("Network", TAG + " connect: " + this.reqUrl);

        // A call fresh from newCall() has not run yet, so this check passes here.
        if(!okCall.isExecuted()) {
            try {
                // Blocks the calling thread until response headers arrive or a timeout fires.
                Response response = okCall.execute();
                try {

                statusCode = response.code();

                Sentry.addHttpBreadcrumb(reqUrl, request.method(), statusCode);

                // isSuccessful() covers codes 200 to 299; every other code goes to parseError
                // together with the body stream.
                if(response.isSuccessful()) {
                    InputStream stream = response.body().byteStream();

                    if (requestResponseRunnable != null) {
                        requestResponseRunnable.onSuccess(stream);
                    }

                    if (responseRunnable != null) {
                        // readLine() drops line endings, so a body of "a\nb" reaches the callback
                        // as "ab".
                        StringBuilder builder = new StringBuilder();
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                            String line;
                            while((line = reader.readLine()) != null) {
                                builder.append(line);
                            }
                            stream.close();

                        } catch (IOException ignore) {
                            ignore.printStackTrace();
                            // The rethrown IOException passes through the finally below and lands
                            // in the outer handlers. A read that times out after a 200 therefore
                            // replaces statusCode with -89 and reports an error instead of
                            // success.
                            throw ignore;
                        }

                        Log.d(TAG, "*** Request Success: " + this.reqUrl + " | Status Code: " + statusCode + " | ElapsedTime: " + (System.currentTimeMillis() - startTime));
                        responseRunnable.onSuccess(builder.toString());
                    }
                } else {
                    parseError(response.code(), response.message(), response.body().byteStream());
                }
                } finally {
                    // Runs on success, on error and on a rethrown read failure, and releases the
                    // response.
                    response.body().close();
                }
            } catch (SSLHandshakeException ignore) {
                // Handler order matters. SSLHandshakeException and SocketTimeoutException are
                // subclasses of IOException, and SocketTimeoutException also of
                // InterruptedIOException, so each must be caught before its parent or it would be
                // reported as -69 or -1.
                statusCode = -78;
                parseError(statusCode, "SSL handshake exception",  null);
            } catch (SocketTimeoutException ex) {
                // Connect, read and write timeouts all end here.
                statusCode = -89;
                parseError(statusCode, "Timeout exception",  null);
            } catch (InterruptedIOException ex) {
                statusCode = -69;
                parseError(statusCode, "Thread Interrupted",  null);
            } catch (IOException ex) {
                statusCode = -1;
                parseError(statusCode, "IO exception", null);
            }
        }
        // Runtime exceptions, such as those thrown from a callback or a builder, are not caught
        // above and propagate to the caller instead of yielding a code.
        return statusCode;
    }

    /**
     * Prepare the OkHttp client with timeouts, connection spec and a cookie jar
     * backed by the WebView CookieManager.
     */
    private void prepare() {
        // Defaults are written back to the fields, so a later connect() on this object sees 30
        // rather than 0.
        if (connectTimeout == 0) {
            connectTimeout = TIMEOUT;
        }

        if (readTimeout == 0) {
            readTimeout = TIMEOUT;
        }

        if (writeTimeout == 0) {
            writeTimeout = TIMEOUT;
        }

        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            //Secure Socket Factory for Pre Kitkat devices
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Sentry.addBreadcrumb("Network", "prepare connection for pre kitkat devices");
                new CertificateManager();
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                TrustManager trustManager[] = factory.getTrustManagers();
                // OkHttp's sslSocketFactory overload needs one X509TrustManager. Any other result
                // throws IllegalStateException, which the handlers below do not catch, so it
                // escapes from connect().
                if (trustManager.length != 1 ||
                        !(trustManager[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManager));
                }

                SecureSocketFactory sockFactory = new SecureSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                builder.sslSocketFactory(sockFactory, (X509TrustManager) trustManager[0]);
            }

            // Only this one spec is allowed, so every request is held to the TLS version and
            // cipher limits set in the static block.
            builder.
                    connectionSpecs(Collections.singletonList(connectionSpec)).
                    connectTimeout(connectTimeout, TimeUnit.SECONDS).
                    writeTimeout(writeTimeout, TimeUnit.SECONDS).
                    readTimeout(readTimeout, TimeUnit.SECONDS);

            //enable cookies
            android.webkit.CookieSyncManager.createInstance(Controller.getInstance().getCurrentApplication().getApplicationContext());
            // The createInstance call above must run first, because
            // CookieSyncManager.getInstance() inside the jar throws IllegalStateException
            // otherwise. The jar stores and reads cookies in the WebView CookieManager, so
            // WebViews and these requests share one cookie store.
            builder.cookieJar( new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    android.webkit.CookieSyncManager.getInstance().startSync();
                    android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                    for (Cookie cookie : cookies) {
                        // cookie.toString() yields Set-Cookie style text with attributes, which
                        // setCookie stores for this URL.
                        cookieManager.setCookie(url.toString(), cookie.toString());
                    }
                    android.webkit.CookieSyncManager.getInstance().stopSync();
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    android.webkit.CookieSyncManager.getInstance().startSync();
                    android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

                    List<Cookie> cookies = new ArrayList<>();
                    if (cookieManager.getCookie(url.toString()) != null) {
                        // getCookie returns pairs such as "a=1; b=2". Splitting on ';' or ',' and
                        // trimming gives "a=1" and "b=2", each parsed against the request URL;
                        // pieces that Cookie.parse rejects with null are dropped.
                        String[] cookieRawArray = cookieManager.getCookie(url.toString()).split("[,;]");
                        for (int i = 0; i < cookieRawArray.length; i++) {
                            Cookie parsedCookie = Cookie.parse(url, cookieRawArray[i].trim());
                            if (parsedCookie != null) {
                                cookies.add(parsedCookie);
                            }
                        }
                    }
                    android.webkit.CookieSyncManager.getInstance().stopSync();
                    return cookies;
                }
            });

            this.okClient = builder.build();

        } catch (NoSuchAlgorithmException e) {
            // Only printed; okClient is left as it was, which is null on a fresh Connection.
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get OkClient from Connection
     *
     * @return the configured OkHttpClient
     */
    private OkHttpClient getOkClient() {
        // Throws instead of returning null when prepare() did not finish building the client.
        if (this.okClient != null) {
            return this.okClient;
        } else {
            throw new NullPointerException("OkClient not initialized");
        }
    }

    /**
     * Handles an unsuccessful response or an internal connection error
     * and forwards the error code and message to the response runnables.
     * @param errorCode http status code or internal (negative) error code
     * @param message humanreadable error message
     * @param errorStream inputstream from error, null for internal errors
     */
    private void parseError(int errorCode, String message, InputStream errorStream) {
        // Collects context lines into one Sentry breadcrumb, added once the error body has been
        // read.
        SentryHelper.BreadCrumbBuilder breadCrumbBuilder = new SentryHelper.BreadCrumbBuilder();
        breadCrumbBuilder.add(TAG + " parse Error");
        // A null stream marks an internal failure from connect()'s exception handlers; a non-null
        // one is the server's error body.
        if(errorStream == null) {
            breadCrumbBuilder.add("internal error");
        } else {
            breadCrumbBuilder.add("received error from cms");
        }
        breadCrumbBuilder.add("error code " + errorCode);

        // A copy that the 423 case may remap, while errorCode stays the original for the log line.
        int error = errorCode;
        StringBuilder errorResponse = new StringBuilder();
        if(errorStream != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
                String line;
                while((line = reader.readLine()) != null) {
                    errorResponse.append(line);
                }

                breadCrumbBuilder.add("error response " + errorResponse);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        switch (errorCode) {
            // A 423 whose JSON body has message "password expired" becomes 4230 for the callbacks.
            // When no string callback is set, BaseRequest.pwExpiredReceived() is also called. A
            // 423 with any other message, or a body that is not JSON, keeps 423.
            case 423: //password expired;
                try {
                    JSONObject pwJson = new JSONObject(errorResponse.toString());
                    if(pwJson.optString("message", "").equals("password expired")) {
                        error = 4230;
                        if (responseRunnable == null) {
                            BaseRequest.pwExpiredReceived();
                        }
                    }
                    break;
                } catch (JSONException e) {
                    break;
                }
            default:
                break;
        }

        Sentry.addBreadcrumb("Network", breadCrumbBuilder.build());

        // Logs the original code, not the remapped one.
        Log.d(TAG, "*** Request Error: " + this.reqUrl + " | Status Code: " + errorCode + ": " + message + " | ElapsedTime: " + (System.currentTimeMillis() - startTime));

        if (requestResponseRunnable != null) {
            try {
                // An IOException thrown by the stream callback is only printed and does not stop
                // the string callback below.
                requestResponseRunnable.onError(error, message, errorStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (responseRunnable != null) {
            // Receives the text read above, which is empty for internal failures.
            responseRunnable.onError(error, message, errorResponse.toString());
        }
    }

    private void sendSentryEvent(String errMsg) {
        String url = "";
        String replace = "";
        if(SessionController.getInstance().isLoggedIn()) {
            replace = SessionController.getInstance().getLoginData().getIdentifier();
        }

        if(this.reqUrl.contains(replace)) {
            url = this.reqUrl.replace(replace, "");
        }

        Sentry.captureEvent(new Sentry.SentryEventBuilder()
                .setLevel(Sentry.SentryEventLevel.ERROR)
                .setMessage("Error while connect to " + url + ".\nOccurred Error: " + errMsg));
    }

    /**
     * Handles certificates and ensure ssl-handshake.
     */
    static class CertificateManager {
        private Context context;
        private SSLSocketFactory sslSocketFactory;
        private Certificate certificate;
        private X509TrustManager x509Manager;
        private TrustManager[] trustManager;
        private X509Certificate[] x509cert;

        /**
         * Order matters: context must be set before initializeCert() opens the asset. The
         * constructor then builds a trust manager that defers to the platform default and an
         * SSLContext around it; if that setup fails, the error is printed and
         * getSSLSocketFactory() returns null.
         */
        CertificateManager() {
            this.context = Controller.getInstance().getCurrentApplication().getApplicationContext();
            this.certificate = this.initializeCert();

            x509Manager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                    // validate the server chain against the platform's default trust store
                    try {
                        // Builds a fresh default TrustManagerFactory on each check and validates
                        // the chain with the first X509TrustManager it returns. Failure to build
                        // the factory, or to find such a manager, becomes a CertificateException,
                        // so the handshake fails.
                        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        factory.init((KeyStore) null);
                        for (TrustManager defaultManager : factory.getTrustManagers()) {
                            if (defaultManager instanceof X509TrustManager) {
                                ((X509TrustManager) defaultManager).checkServerTrusted(x509Certificates, s);
                                return;
                            }
                        }
                    } catch (NoSuchAlgorithmException | KeyStoreException e) {
                        throw new CertificateException(e);
                    }
                    throw new CertificateException("No default X509TrustManager available");
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                     // Advertises no accepted issuers; the empty array is also stored in x509cert.
                     x509cert = new X509Certificate[0];
                    return x509cert;
                }
            };

            trustManager = new TrustManager[] {x509Manager};

            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers send no client certificate, and a null SecureRandom uses the
                // default source.
                sslContext.init(null, trustManager, null);
                this.sslSocketFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

        }

        public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
        }

        SSLSocketFactory getSSLSocketFactory() {
            return this.sslSocketFactory;
        }

        X509TrustManager getX509Manager() {
            return x509Manager;
        }

        /**
         * initialize the certificate.
         * The certificate is located in the assets of the client app.
         * @return the loaded certificate or null if it could not be loaded
         */
        private Certificate initializeCert(){
            final String tag = "initializeCert";
            Certificate ca;
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // getting the raw file
                InputStream caInput = new BufferedInputStream(context.getAssets().open("certificates/ca.crt"));
                try {
                    // Parses one X.509 certificate from the asset stream. The finally closes the
                    // stream whether parsing succeeds or not, and any failure, such as a missing
                    // asset or a bad format, is logged and yields null.
                    ca = cf.generateCertificate(caInput);
                } finally {
                    caInput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(tag, e.toString());
                ca = null;
            }
            return ca;
        }
    }

}
