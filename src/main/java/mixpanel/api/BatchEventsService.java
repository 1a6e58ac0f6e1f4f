package mixpanel.api;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

@Deprecated
public interface BatchEventsService {
    /**
     * The headers declare a form-encoded request body and a plain-text reply.
     */
    @POST("#past-events-batch")
    @Headers({"Accept: text/plain","Content-Type: application/x-www-form-urlencoded"})
    Call<Object> postEventBatch(@Query("data") String data);
}
