/*
 * Builds the app's HTTP stack and puts the REST and user operations behind the RestService and
 * UserService methods. The constructor runs configure, which builds several Retrofit instances on
 * separate OkHttp clients: a content API with a query-parameter interceptor, an identity API with
 * an auth/token-refresh interceptor, two more services for content and identity, and a plain
 * client for client-stream posts. Callback-style methods hand their Retrofit calls to one enqueue
 * routine, which picks the error-body format by which helper was used and reports through
 * RestService.Callback. Some methods read or update the shared LoginSession. Several profile
 * predicates only inspect User fields, and they replace null lists with empty ones as a side
 * effect.
 */
package com.quanero.android.common.data.rest.api2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.quanero.android.BaseApplication;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api.UserService;
import com.quanero.android.common.data.rest.dto.AppConfig;
import com.quanero.android.common.data.rest.dto.ArticleResponse;
import com.quanero.android.common.data.rest.dto.Block;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.data.rest.dto.StaticPagesResponse;
import com.quanero.android.common.models.ApiEnvironment;
import com.quanero.android.common.models.Newsletter;
import com.quanero.android.common.models.Regulation;
import com.quanero.android.common.models.User;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.clientstream.ClientStreamRequest;
import com.quanero.android.common.statistics.ga.GaStatistics;
import com.quanero.android.common.ui.ConnectivityUtils;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.data.resource.ResponseCallAdapterFactory;
import com.quanero.android.login.model.AccessTokenResponse;
import com.quanero.android.login.model.FacebookLoginRequest;
import com.quanero.android.login.model.LoginRequest;
import com.quanero.android.login.model.RefreshTokenRequest;
import com.quanero.android.login.model.SessionResponse;
import com.quanero.android.login.model.UpdateUserRequestBody;
import com.quanero.android.login.model.UserLoginResponse;
import com.quanero.android.login.model.UserResponse;
import com.quanero.android.login.model.AccessTokenRequest;
import com.quanero.android.login.model.CredentialsRequest;
import com.quanero.android.login.model.PasswordPolicyResponse;
import com.quanero.android.login.changevitalsetting.ChangePasswordRequest;
import com.quanero.android.login.changevitalsetting.ResetPasswordRequest;
import com.quanero.android.services.ContentService;
import com.quanero.android.services.StarredMarksService;
import com.quanero.android.videoplayer.ad.models.Freewheel;
import com.quanero.android.videoplayer.ad.models.Midroll;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import se.quanero.android.R;

/**
 * Holds the converters and service proxies that configure builds, so the fields below are only
 * usable once the constructor has returned.
 */
public class ApiClient implements RestService, UserService {
    private final static String TAG = ApiClient.class.getSimpleName();
    /**
     * Content API on the main base URL; requests go through the country interceptor and failed
     * bodies are decoded with messageConverter.
     */
    private ApiService contentApi;
    /**
     * Identity API whose client runs the auth interceptor; the interceptor itself calls back into
     * this field to refresh tokens.
     */
    private IdentityApi identityApi;
    /**
     * Decodes identity error bodies shaped as {"error":{"errorCode":...}}; used by deliverResponse
     * for calls sent through enqueueAuthenticated.
     */
    private Converter<ResponseBody, ErrorResponse> errorConverter;
    /**
     * Decodes error bodies shaped as {"msg":...}; used by deliverMessageResponse for calls sent
     * through enqueueCall or enqueue(false, ...).
     */
    private Converter<ResponseBody, MessageResponse> messageConverter;
    private Context context;
    /**
     * Standalone client with no interceptors and no cache, used only by sendClientStreamEvent.
     */
    private OkHttpClient httpClient;
    private LoginSession session;
    private ContentService quaneroContentApi;
    private StarredMarksService identityContentApi;
    private Cache cache;

    /**
     * context and session must be assigned before configure runs, because buildHttpClient reads
     * the cache directory and the interceptors read the session.
     */
    public ApiClient(Context context, LoginSession session, ApiEnvironment environment) {
        this.context = context;
        this.session = session;
        configure(environment);
    }

    private void configure(ApiEnvironment environment) {
        // One Gson shared by every Retrofit instance: Midroll values are read from a bare JSON
        // integer, and Date values go through DateDeserializer.
        Gson typeSupportingGson = new GsonBuilder()
                .registerTypeAdapter(Midroll.class, (JsonDeserializer<Midroll>) (json, typeOfT, context) -> new Midroll(json.getAsInt()))
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .create();
        Retrofit retrofit = buildRetrofit(
                environment.getBaseUrl(),
                typeSupportingGson,
                createCountryInterceptor());
        // The message converter comes from the content Retrofit, so it uses the same Gson and
        // converter chain as the content calls it decodes errors for.
        messageConverter = retrofit.responseBodyConverter(MessageResponse.class, new Annotation[0]);
        contentApi = retrofit.create(ApiService.class);

        // Reuses the local variable for a second Retrofit on the identity base URL; its client
        // carries the auth interceptor with throttling left enabled.
        retrofit = buildRetrofit(
                environment.getIdentityBaseUrl(),
                typeSupportingGson,
                createAuthInterceptor(false));
        identityApi = retrofit.create(IdentityApi.class);
        errorConverter = retrofit.responseBodyConverter(ErrorResponse.class, new Annotation[0]);
        // Built here, but it is independent of the Retrofit instances above; it only has to exist
        // before sendClientStreamEvent is called.
        initHttpClient();

        quaneroContentApi = buildQuaneroContentApi(
                environment.getQuaneroContentBaseUrl(),
                typeSupportingGson,
                createUserAgentInterceptor());

        // Points at the same identity base URL as identityApi, but on its own client, its own
        // interceptor instance and a different call adapter factory.
        identityContentApi = buildIdentityApi(
                environment.getIdentityBaseUrl(),
                typeSupportingGson,
                createAuthInterceptor(false));
    }

    /**
     * Unlike buildRetrofit, this omits the scalars converter and the RxJava adapter, so the
     * service's return types must suit ResponseCallAdapterFactory and Gson.
     */
    private StarredMarksService buildIdentityApi(String baseUrl, Gson gson, Interceptor interceptor) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(new ResponseCallAdapterFactory())
                .client(buildHttpClient(interceptor))
                .build();
        return retrofit.create(StarredMarksService.class);
    }

    private ContentService buildQuaneroContentApi(String baseUrl, Gson gson, Interceptor interceptor) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(new ResponseCallAdapterFactory())
                .client(buildHttpClient(interceptor))
                .build();
        return retrofit.create(ContentService.class);
    }

    /**
     * All three timeouts are set explicitly to 10 seconds; no cache or interceptor is attached.
     */
    private void initHttpClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Sends one client-stream event fire-and-forget: the request body is serialized to JSON,
     * POSTed to the URL the request carries, and failures are only logged, never reported back to
     * the caller.
     */
    @Override
    public void sendClientStreamEvent(final ClientStreamRequest clientStreamRequest) {
        // A plain Gson is used, so the custom Date and Midroll adapters don't apply when
        // serializing the request.
        Gson gson = new Gson();
        String jsonDataString = gson.toJson(clientStreamRequest);
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonDataString
        );
        Request request = new Request.Builder()
                .url(clientStreamRequest.getReportUrl())
                .post(requestBody)
                .build();
        okhttp3.Call call = httpClient.newCall(request);
        // The call is enqueued through the Firebase Performance wrapper so the request is timed;
        // OkHttp runs the callback on its own thread.
        FirebasePerfOkHttpClient.enqueue(call, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Transport failures are logged only while the device reports being online, so
                // offline drops stay silent.
                if (ConnectivityUtils.isConnected(context)) {
                    Logger.logException("ClientStreamTracker", new Exception("Failed request: " + clientStreamRequest.getActionType()));
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // A reply arrived but with a non-2xx status; the response object is included in
                // the logged message.
                if (!response.isSuccessful()) {
                    Logger.logException("ClientStreamTracker",
                            new Exception("Failed request: " + clientStreamRequest.getActionType() + " response: " + response));
                }
                response.close();
            }
        });
    }

    /**
     * The scalars converter is added before Gson, so endpoints declared to return String get the
     * raw body text rather than a Gson parse; all other types fall through to Gson.
     */
    private Retrofit buildRetrofit(String baseUrl, Gson gson, Interceptor interceptor) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(buildHttpClient(interceptor))
                .build();
    }

    @Override
    public void fetchConfig(RestService.Callback<AppConfig> callback) {
        // Errors are delivered through deliverMessageResponse, since enqueueCall passes false.
        enqueueCall(contentApi.getConfig(), callback);
    }

    /**
     * Builds the ad request URL by hand, fetches it as a raw string, and returns the Call so the
     * caller can cancel it; a cancelled call never reaches stringCallback.
     */
    @Override
    public Call<String> getAdUrl(ProgramObject video, Freewheel freewheel, RestService.Callback<String> stringCallback) {

        // Each segment becomes its own flag parameter, e.g. segments {"a","b"} add
        // "&kxseg_a=1&kxseg_b=1".
        String[] keywordSegments = BaseApplication.getInstance().getStatisticsHelper().getSegments();
        StringBuilder urlBuilder = new StringBuilder(
                freewheel.getServerUrl() + "/ad/g/1?" +
                        "prof=PROFILE_ID:ACME_Play_HTML5_Live" +
                        "&nw=" + freewheel.getNetworkId() +
                        "&csid=" + freewheel.getSiteSectionId() +
                        "&caid=" + freewheel.getAssetId() +
                        "&resp=ad;_fw_fss=_fw_search;slid=ad_banner" +
                        "&ptgt=s&h=720&w=1280" +
                        "&slau=1280x720%20Pause%7C1024x576%20Pause" +
                        "&tpcl=DISPLAY" +
                        "&flag=%2Bcmpn" +
                        "&cd=1280,720%7C1024,576"
        );
        // .. and more dynamic stuff
        for (String segment : keywordSegments) {
            urlBuilder.append("&kxseg_");
            urlBuilder.append(segment);
            urlBuilder.append("=1");
        }

        // Logged-in users add SignedIn=1 and their user id, plus the gender enum name when one is
        // set; everyone else only gets SignedIn=0.
        if (session.isLoggedIn()) {
            User user = session.getUser();
            urlBuilder.append("&User.SignedIn=1");
            urlBuilder.append("&User.Uuid=");
            urlBuilder.append(user.getUserId());
            if (user.getGender() != null) {
                urlBuilder.append("&User.Gender=");
                urlBuilder.append(user.getGender().name());
            }
        } else {
            urlBuilder.append("&User.SignedIn=0");
        }

        if (video.isLiveStream()) {
            urlBuilder.append("&mode=live");
        }
        // These two values are appended as returned, without URL encoding.
        urlBuilder
                .append("&_pbformat=")
                .append(video.getAdParameter("_pbformat"))
                .append("&_pbseason=")
                .append(video.getAdParameter("_pbseason"));

        // The full URL replaces the Retrofit base URL for this call, and the request still passes
        // through the country interceptor, which appends its own query parameters.
        Call<String> adUrlCall = contentApi.fetchHtml(urlBuilder.toString());
        enqueueCall(adUrlCall, stringCallback);
        return adUrlCall;
    }

    /**
     * Login calls go through enqueueAuthenticated, so a failed response surfaces as an
     * ApiException whose detail comes from the error body's errorCode.
     */
    @Override
    public void loginWithEmail(String username, String passwordHash, RestService.Callback<UserLoginResponse> callback) {
        LoginRequest loginRequestBody = new LoginRequest(username, passwordHash);
        enqueueAuthenticated(identityApi.loginWithEmail(loginRequestBody), callback);
    }

    @Override
    public void loginWithFacebook(String facebookToken, RestService.Callback<UserLoginResponse> callback) {
        FacebookLoginRequest loginRequestBody = new FacebookLoginRequest(facebookToken);
        enqueueAuthenticated(identityApi.loginWithFacebook(loginRequestBody), callback);
    }

    @Override
    public void createUserWithPassword(User user, RestService.Callback<UserLoginResponse> callback) {
        // Defaults are applied to the caller's User object in place before it is sent.
        user.applyQuaneroDefaults();
        enqueueAuthenticated(identityApi.createUserWithPassword(user), callback);
    }

    @Override
    public void createUserWithFacebook(User user, RestService.Callback<UserLoginResponse> callback) {
        user.applyQuaneroDefaults();
        enqueueAuthenticated(identityApi.createUserWithFacebook(user), callback);
    }

    /**
     * Sends an update built from the whole user with the given token, then stores the returned
     * user in the session before the caller's onSuccess runs, so readers of the session see the
     * new data first.
     */
    @Override
    public void updateUser(User user, String idToken, RestService.Callback<UserResponse> callback) {
        enqueueAuthenticated(identityApi.updateUser(user.getUserId(),
                "ACME-AT " + idToken,
                UpdateUserRequestBody.fromUser(user)), new RestService.Callback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                session.saveUser(response.getUser());
                callback.onSuccess(response);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });

    }

    /**
     * Sends a ChangePasswordRequest with the password and its confirmation, under the user's id
     * and the given token.
     */
    @Override
    public void changePassword(User user, String idToken, String password, String passwordConfirmation, RestService.Callback<UserResponse> callback) {
        enqueueAuthenticated(identityApi.changePassword(user.getUserId(),
                "ACME-AT " + idToken,
                new ChangePasswordRequest(password, passwordConfirmation)), callback);
    }

    @Override
    public void requestPasswordReset(String email, RestService.Callback<Object> callback) {
        enqueueAuthenticated(identityApi.requestPasswordToken(email), callback);
    }

    /**
     * Returns an error right away when nobody is logged in, so getUser() below is never reached
     * with no session; otherwise it uses the session's stored auth token, not the accessToken
     * argument.
     */
    @Override
    public Observable<UserResponse> updateUserEmail(String email, String password, String accessToken) {
        if (!session.isLoggedIn()) {
            return Observable.error(new Exception("User needs to be logged in"));
        }
        return identityApi.updateEmail(session.getUser().getUserId(),
                "ACME-AT " + session.getAuthToken(),
                new CredentialsRequest(email, password));
    }

    @Override
    public void resetPassword(String oobCode, String password, RestService.Callback<Object> callback) {
        enqueueAuthenticated(identityApi.resetPassword(new ResetPasswordRequest(oobCode, password)), callback);
    }

    /**
     * The access token is sent with the same prefix that the other identity calls use.
     */
    @Override
    public void getUser(String userId, String accessToken, RestService.Callback<UserResponse> callback) {
        enqueueAuthenticated(identityApi.getUser(userId, "ACME-AT " + accessToken), callback);
    }

    /**
     * Refreshes the session user in two stages: exchange idToken for a session, then fetch the
     * user with the session's id and access token. If the first exchange fails for any reason, it
     * falls back to retryLogin with the refresh token.
     */
    @Override
    public void refreshSessionUser(String idToken, String refreshToken, RestService.Callback<UserResponse> callback) {
        requestSession(idToken, new RestService.Callback<SessionResponse>() {
            @Override
            public void onSuccess(SessionResponse res) {
                getUser(res.getUserId(), res.getAccessToken(), callback);
            }

            @Override
            public void onError(Throwable throwable) {
                // Only one fallback attempt is made; errors inside retryLogin go straight to the
                // caller.
                retryLogin(refreshToken, callback);
            }
        });
    }

    /**
     * Refreshes the token, then uses the new access token as the idToken for a second session
     * request, then fetches the user. Any failure along the chain ends in callback.onError.
     */
    private void retryLogin(String refreshToken, RestService.Callback<UserResponse> callback) {
        refreshToken(refreshToken, new RestService.Callback<AccessTokenResponse>() {
            @Override
            public void onSuccess(AccessTokenResponse res) {
                String idToken = res.getAccessToken();
                requestSession(idToken, new RestService.Callback<SessionResponse>() {
                    @Override
                    public void onSuccess(SessionResponse res) {
                        getUser(res.getUserId(), res.getAccessToken(), callback);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callback.onError(throwable);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    /**
     * Public so other code can exchange an id token on its own; errors are decoded as identity
     * errors.
     */
    public void requestSession(String idToken, RestService.Callback<SessionResponse> callback) {
        AccessTokenRequest body = new AccessTokenRequest(idToken);
        enqueueAuthenticated(identityApi.validateAccessToken(body), callback);
    }

    /**
     * Before forwarding, a successful refresh stores the new access token as the session's auth
     * token, so later authenticated calls pick it up.
     */
    public void refreshToken(String refreshToken, RestService.Callback<AccessTokenResponse> callback) {
        RefreshTokenRequest body = new RefreshTokenRequest(refreshToken);
        enqueueAuthenticated(identityApi.refreshAccessToken(body), new RestService.Callback<AccessTokenResponse>() {
            @Override
            public void onSuccess(AccessTokenResponse response) {
                session.setAuthToken(response.getAccessToken());
                callback.onSuccess(response);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    /**
     * True only when given name, family name and email are all non-empty, the address has a
     * postal code, gender is set and hasValidBirthdate passes; e.g. a user without an address
     * returns false whatever else is filled in.
     */
    @Override
    public boolean hasCompleteProfile(User user) {
        boolean hasName = !TextUtils.isEmpty(user.getGivenName()) && !TextUtils.isEmpty(user.getFamilyName()) && !TextUtils.isEmpty(user.getEmail());
        boolean hasAddress = user.getAddress() != null && !TextUtils.isEmpty(user.getAddress().getPostalCode());
        boolean hasBirthdate = user.getGender() != null && hasValidBirthdate(user);
        return hasName && hasAddress && hasBirthdate;
    }

    @Override
    public boolean isRegistrationComplete(User user) {
        // Requires all four predicates at once; three of them also replace null lists on the user
        // with empty ones.
        return hasCompleteProfile(user) && isTermsAccepted(user) && isPrivacyAccepted(user) && isCookiePolicyAccepted(user);
    }

    /**
     * Returns the subscribe flag of the first newsletter whose brand equals the app's brand string
     * resource, or false when none matches. A null newsletter list is replaced on the user with an
     * empty one.
     */
    @Override
    public boolean isNewsletterAccepted(User user) {
        if (user.getNewsletters() == null) {
            user.setNewsletters(new ArrayList<>());
        }
        for (Newsletter newsletter : user.getNewsletters()) {
            if (TextUtils.equals(newsletter.getBrand(), context.getString(R.string.quanero_brand))) {
                return newsletter.getSubscribe();
            }
        }
        return false;
    }

    @Override
    public boolean isTermsAccepted(User user) {
        // A null terms list is replaced on the user with an empty one; the result is true as soon
        // as any entry is accepted.
        if (user.getTermsAccepted() == null) {
            user.setTermsAccepted(new ArrayList<>());
        }

        for (Regulation regulation : user.getTermsAccepted()) {
            if (regulation.isAccepted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same pattern as isTermsAccepted, applied to the privacy list.
     */
    @Override
    public boolean isPrivacyAccepted(User user) {
        if (user.getPrivacyAccepted() == null) {
            user.setPrivacyAccepted(new ArrayList<>());
        }
        for (Regulation regulation : user.getPrivacyAccepted()) {
            if (regulation.isAccepted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same pattern as isTermsAccepted, applied to the cookie-policy list.
     */
    @Override
    public boolean isCookiePolicyAccepted(User user) {
        if (user.getCookiePolicies() == null) {
            user.setCookiePolicies(new ArrayList<>());
        }
        for (Regulation regulation : user.getCookiePolicies()) {
            if (regulation.isAccepted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void checkEmailRegistered(String email, RestService.Callback<PasswordPolicyResponse> callback) {
        // Passes false to enqueue, so even though this goes to the identity API, failures are
        // decoded as {"msg":...} bodies and not as errorCode bodies.
        enqueue(false, identityApi.checkRegistrationAllowed(email), callback);
    }

    @Override
    public void clearSession(String refreshToken) {
        RefreshTokenRequest body = new RefreshTokenRequest(refreshToken);
        // The result is discarded through the EMPTY callback; the local session is not touched
        // here.
        enqueueAuthenticated(identityApi.deleteSession(body), RestService.Callback.EMPTY);
    }

    /**
     * Requires day, month and year all set and above zero. When the app age check is on, the user
     * must also be at least 15 today; e.g. a birth month of 0 fails before the age is computed.
     */
    private boolean hasValidBirthdate(User user) {
        return user != null &&
                user.getBirthdate() != null &&
                isPositive(user.getBirthdate().getDay()) &&
                isPositive(user.getBirthdate().getMonth()) &&
                isPositive(user.getBirthdate().getYear()) &&
                (!BaseApplication.getInstance().isAppAgeCheckEnabled() ||
                        user.ageAt(Calendar.getInstance()) >= 15);
    }

    private boolean isPositive(Integer value) {
        return value != null && value > 0;
    }

    @Override
    public void fetchMenu(RestService.Callback<StaticPagesResponse> callback) {
        enqueueCall(contentApi.getStaticPages(), callback);
    }

    /**
     * The timestamp is passed to the content API unchanged; errors use the message format.
     */
    @Override
    public void fetchCustomDimensions(long videoId, RestService.Callback<GaStatistics> callback) {
        Call<GaStatistics> stat = contentApi.getCustomDimensions(videoId);
        enqueueCall(stat, callback);
    }

    /**
     * The authenticated branch passes the session's current auth token as the header argument, and
     * the unauthenticated branch passes the endpoint alone. Both yield raw strings, which the
     * scalars converter allows, and each is parsed into the requested type when it is emitted.
     */
    @Override
    public <T> Observable<T> request(String endpoint, Type type, boolean isAuthenticated) {
        Observable<String> stat;
        if (isAuthenticated) {
            stat = identityApi.fetchUrl(endpoint, "ACME-AT " + session.getAuthToken());
        } else {
            stat = identityApi.fetchPlainUrl(endpoint);
        }
        return stat.map(json -> parseJson(type, json));
    }

    /**
     * A fresh default Gson is used here, so the custom Date and Midroll adapters don't apply to
     * these results.
     */
    private static <T> T parseJson(Type type, String json) throws Exception {
        return new Gson().fromJson(json, type);
    }

    @Override
    public void fetchContentConfig(String url, RestService.Callback<ArticleResponse> callback) {
        Call<ArticleResponse> endpoint = contentApi.fetchPage(url);
        enqueueCall(endpoint, callback);
    }

    @Override
    public void fetchPageDetail(String pageDetailId, RestService.Callback<Block> callback) {
        Call<Block> params = contentApi.fetchLinks(pageDetailId);
        enqueueCall(params, callback);
    }

    /**
     * For the content API: errors are decoded as {"msg":...} bodies.
     */
    protected void enqueueCall(Call call,
                               RestService.Callback callback) {
        enqueue(false, call, callback);
    }

    /**
     * For the identity API: errors are decoded as {"error":{"errorCode":...}} bodies.
     */
    protected void enqueueAuthenticated(Call call,
                                        RestService.Callback callback) {
        enqueue(true, call, callback);
    }

    /**
     * The flag selects the error-body decoder only; success always hands the deserialized body to
     * onSuccess unchanged.
     */
    private void enqueue(final boolean hasErrorResponse,
                         Call call,
                         final RestService.Callback callback) {
        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call,
                                   Response response) {
                if (hasErrorResponse) {
                    deliverResponse(response, callback);
                } else {
                    deliverMessageResponse(response, callback);
                }
            }

            @Override
            public void onFailure(Call call,
                                  Throwable t) {
                // A cancelled call returns without invoking either callback method, so callers
                // that cancel must not wait for a result.
                if (call.isCanceled()) {
                    return;
                }

                HttpUrl url = call.request().url();
                boolean hasNetwork = ConnectivityUtils.isConnected(context);
                Logger.debug(TAG, "Call failed, hasNetwork: " + hasNetwork + ", url: " + url);
                Logger.logCrashlytics("Call failed: " + url);

                // With no network the original throwable is replaced by an IdentityException, so
                // callers can tell offline failures apart from other transport errors.
                if (!hasNetwork) {
                    callback.onError(new IdentityException());
                } else {
                    callback.onError(t);
                }
            }
        });
    }

    private void deliverResponse(Response response,
                                 RestService.Callback callback) {
        Object body = response.body();
        // Any non-2xx status counts as an error, and its body is decoded for an error code.
        if (!response.isSuccessful()) {
            ErrorResponse errorResponse = null;
            try {
                // If decoding throws, the exception is logged and the ApiException carries a null
                // detail; the HTTP status code is still reported.
                errorResponse = errorConverter.convert(response.errorBody());
            } catch (IOException e) {
                Logger.logException(TAG, e);
            }
            callback.onError(new ApiException(response.code(), errorResponse != null ? errorResponse.getErrorCode() : null));
        } else {
            callback.onSuccess(body);
        }
    }

    private void deliverMessageResponse(Response response,
                                        RestService.Callback callback) {
        Object body = response.body();
        if (!response.isSuccessful()) {
            MessageResponse messageResponse = null;
            try {
                messageResponse = messageConverter.convert(response.errorBody());
            } catch (IOException e) {
                Logger.logException(TAG, e);
            }
            // Same flow as deliverResponse, but the detail comes from the body's msg field.
            callback.onError(new ApiException(response.code(), messageResponse != null ? messageResponse.message : null));
        } else {
            callback.onSuccess(body);
        }
    }

    /**
     * Each call makes a new client with its own pool and the shared cache; the interceptor is optional
     * and is added as an application interceptor.
     */
    private OkHttpClient buildHttpClient(Interceptor interceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        // The pool keeps up to one idle connection per CPU core, each for up to 60 seconds, e.g. 8
        // cores allow 8 idle connections.
        int coreNumber = Runtime.getRuntime().availableProcessors();
        builder.connectionPool(new ConnectionPool(coreNumber, 60, TimeUnit.SECONDS));
        // A 10 MiB (10 * 1024 * 1024 = 10,485,760 bytes) HTTP cache in the app cache directory;
        // every client built here shares that one cache object.
        if (cache == null) {
            cache = new Cache(context.getCacheDir(), 10 * 1024 * 1024);
        }
        builder.cache(cache);
        return builder.build();
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" timestamps, which carry no zone, and then shifts them by the
     * Stockholm offset. Unparseable values become null instead of failing the whole response.
     */
    private class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json,
                                Type typeOfT,
                                JsonDeserializationContext context) throws JsonParseException {
            // The format is built per call because SimpleDateFormat is not thread-safe; parsing
            // uses the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Date date = null;
            try {
                date = format.parse(json.getAsString());
            } catch (ParseException e) {
                Logger.logException(TAG, e);
            }
            // A parse failure has already been logged, so the field simply deserializes as null.
            if (date == null) {
                return null;
            }
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Stockholm"), Locale.getDefault());
            cal.setTime(date);
            // The offset is for the parsed date, not for the current moment: in summer it is
            // 3,600,000 + 3,600,000 = 7,200,000 ms, so a parsed 10:00 becomes 12:00; in winter the
            // shift is one hour.
            long offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
            return new Date(date.getTime() + offset);
        }
    }

    /**
     * Adds JSON content headers and, when the flag is set, a header that turns off throttling. On
     * a 4xx reply whose status message is exactly "Token expired", with a logged-in session
     * holding a refresh token, it refreshes the token synchronously and retries once.
     */
    private Interceptor createAuthInterceptor(final boolean isDisableThrottling) {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Accept", "application/json");
                Request request = builder.build();
                // Add an extra header to disable gateway throttling
                if (isDisableThrottling) {
                    // header() replaces any existing value, so the throttling header is sent once
                    // per request.
                    builder = request.newBuilder()
                            .header("X-Gateway-Throttling", "disabled");
                    request = builder.build();
                }
                okhttp3.Response response = chain.proceed(request);
                int code = response.code();
                // All four conditions are required; for example, a 401 with a different status
                // message is returned to the caller unchanged.
                if (session.isLoggedIn() && !TextUtils.isEmpty(session.getRefreshToken()) && (code >= 400 && code <= 499) &&
                        TextUtils.equals(response.message(), "Token expired")) {
                    Logger.errorFormat(TAG, "authToken is expired so try to refresh the token");

                    String refreshToken = session.getRefreshToken();
                    RefreshTokenRequest body = new RefreshTokenRequest(refreshToken);

                    // Runs on the interceptor's thread with execute(), blocking this request until
                    // the refresh finishes; the refresh goes through identityApi's client.
                    Response<AccessTokenResponse> tokenResponse = identityApi.refreshAccessToken(body).execute();
                    if (tokenResponse.isSuccessful() && tokenResponse.body() instanceof AccessTokenResponse) {
                        String idToken = tokenResponse.body().getAccessToken();
                        Logger.debug(TAG, "the new authToken is fetched successfully!");
                        // The new token is saved to the session before the retry, so later
                        // requests and the request() method see it too.
                        session.setAuthToken(idToken);
                        // Only the Authorization header is replaced; the retry keeps everything
                        // else from the original request, the throttling header included.
                        request = request.newBuilder()
                                .header("Authorization", "ACME-AT " + idToken).build();
                        //retry the original call with the new TOKEN!
                        response.close();
                        return chain.proceed(request);
                    } else {
                        // A failed refresh logs the user out with no Activity, and the original
                        // error response is still returned.
                        Logger.errorFormat(TAG, "failed to refresh token, so logout user... ");
                        // invalid session , logout the user
                        session.logout((Activity) null);
                    }
                }
                return response;
            }
        };
    }

    /**
     * Unless the request has an Ignore-interceptor header, it appends country, platform and
     * include_prepublished, and adds device=mobile only when the URL has no device parameter.
     * Every request gets a User-Agent, and the marker header is removed before sending.
     */
    private Interceptor createCountryInterceptor() {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url;
                // addQueryParameter appends, so only device is checked for an existing value; the
                // other three are added even if the URL already has them.
                if (request.header("Ignore-interceptor") == null) {
                    HttpUrl.Builder builder = request.url().newBuilder()
                            .addQueryParameter("country", "se")
                            .addQueryParameter("platform", "android")
                            .addQueryParameter("include_prepublished", "1");
                    if (!request.url().queryParameterNames().contains("device")) {
                        builder.addQueryParameter("device", "mobile");
                    }
                    url = builder.build();
                } else {
                    url = request.url();
                }
                String userAgent = buildUserAgent(context);
                // The Ignore-interceptor header is removed in both branches, so it is never sent
                // to the server.
                request = request.newBuilder().url(url).addHeader("User-Agent", userAgent).removeHeader("Ignore-interceptor").build();
                return chain.proceed(request);
            }
        };
    }

    /**
     * Used for the content service: it adds only the User-Agent and leaves the URL untouched.
     */
    private Interceptor createUserAgentInterceptor() {
        return chain -> addUserAgent(chain);
    }

    private okhttp3.Response addUserAgent(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String userAgent = buildUserAgent(context);
        // addHeader appends, so a request that already has a User-Agent ends up with two.
        request = request.newBuilder().url(url).addHeader("User-Agent", userAgent).build();
        return chain.proceed(request);
    }

    /**
     * Produces "<app name>/<fixed string> (Android <release>-<brand>-<model>)"; for example,
     * release "9", brand "x" and model "y" give "... (Android 9-x-y)".
     */
    private static String buildUserAgent(Context context) {
        return String.format("%s/%s (Android %s-%s-%s)",
                context.getString(R.string.app_name),
                "4.4.2",
                Build.VERSION.RELEASE,
                Build.BRAND,
                Build.MODEL);
    }

    /**
     * Changes the builder only below API 21; on newer devices it returns the builder as is.
     */
    public static OkHttpClient.Builder enableTls12(OkHttpClient.Builder client) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Loads one X.509 certificate from a raw resource into an empty keystore; the
                // trust managers built from it trust only that certificate.
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                InputStream caInput = BaseApplication.getInstance().getResources().openRawResource(R.raw.certificates);
                Certificate ca = cf.generateCertificate(caInput);
                caInput.close();
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // Loading with null arguments creates an empty in-memory keystore to hold the
                // single entry.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);
                TrustManager[] trustManagers = tmf.getTrustManagers();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, null);
                // OkHttp's two-argument overload needs the X509TrustManager; the cast assumes the
                // first manager is of that type.
                if (trustManagers.length > 0) {
                    client.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
                } else {
                    client.sslSocketFactory(sslContext.getSocketFactory());
                }
                // TLS 1.2 is tried first, then the compatible spec, then cleartext, so plain http
                // URLs still work on clients built from this builder.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                client.connectionSpecs(specs);
            } catch (Exception exc) {
                // Any failure is only logged; the builder is returned possibly half-configured,
                // e.g. with the socket factory set but the default connection specs.
                exc.printStackTrace();
                Logger.logException("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }
        return client;
    }

    /**
     * Reports a non-2xx HTTP reply: the status code, plus the server's errorCode or msg text when
     * the error body could be decoded, else null.
     */
    public class ApiException extends Exception {
        private final int statusCode;
        private final String detail;

        public ApiException(int statusCode, String detail) {
            this.statusCode = statusCode;
            this.detail = detail;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getDetail() {
            return detail != null ? detail : null;
        }
    }

    /**
     * Gson target for identity error bodies; getErrorCode returns null when the error object was
     * absent from the JSON.
     */
    public class ErrorResponse {
        @SerializedName("error")
        ErrorDetail error;

        String getErrorCode() {
            return error != null ? error.errorCode : null;
        }

        private class ErrorDetail {
            @SerializedName("errorCode")
            String errorCode;
        }
    }

    /**
     * Gson target for content error bodies, where the text is read from the msg field.
     */
    public class MessageResponse {
        @SerializedName("msg")
        String message;
    }

    /**
     * Returns the content service built in configure on the content base URL, with the User-Agent
     * interceptor.
     */
    @Override
    public ContentService getContentService() {
        return quaneroContentApi;
    }

    /**
     * Returns the service built in configure on the identity base URL, with its own auth
     * interceptor.
     */
    @Override
    public StarredMarksService getStarredMarksService() {
        return identityContentApi;
    }
}
