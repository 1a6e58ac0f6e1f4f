package plotline.sdk;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * The SDK backend's calls. Each sends the common parameters as headers and a JSON text body.
 */
public interface UserSession {
    @POST("init")
    Call<ResponseBody> init(@HeaderMap Map<String, String> params, @Body String body);

    @POST("events")
    Call<ResponseBody> sendEvents(@HeaderMap Map<String, String> params, @Body String body);

    @POST("register-event")
    Call<ResponseBody> registerEvent(@HeaderMap Map<String, String> params, @Body String body);

    @POST("eligible-content")
    Call<ResponseBody> fetchEligibleContent(@HeaderMap Map<String, String> params, @Body String body);

    @POST("user-attributes")
    Call<ResponseBody> updateUserAttributes(@HeaderMap Map<String, String> params, @Body String body);

    @POST("feature-flags")
    Call<ResponseBody> updateFeatureFlags(@HeaderMap Map<String, String> params, @Body String body);

    @POST("track-action")
    Call<ResponseBody> trackAction(@HeaderMap Map<String, String> params, @Body String body);

    @POST("study-answer")
    Call<ResponseBody> submitStudyAnswer(@HeaderMap Map<String, String> params, @Body String body);

    @POST("push-token")
    Call<ResponseBody> registerPushToken(@HeaderMap Map<String, String> params, @Body String body);

    @POST("push-notification")
    Call<ResponseBody> trackPushNotification(@HeaderMap Map<String, String> params, @Body String body);

    @POST("consent")
    Call<ResponseBody> updateConsent(@HeaderMap Map<String, String> params, @Body String body);

    @POST("page")
    Call<ResponseBody> registerPage(@HeaderMap Map<String, String> params, @Body String body);

    @POST("page-capture-user/remove")
    Call<ResponseBody> removePageCaptureUser(@HeaderMap Map<String, String> params, @Body String body);

    @POST("upload-url")
    Call<ResponseBody> getUploadUrl(@HeaderMap Map<String, String> params, @Header("device-token") String deviceToken, @Body String body);

    @PUT
    Call<ResponseBody> uploadFile(@Url String url, @Body RequestBody file);
}
