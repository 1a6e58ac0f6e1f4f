package mixpanel.api;

import z40.k_2;
import z40.o_2;
import z40.t_2;

@Deprecated
public interface BatchEventsService {
    /**
     * The headers declare a form-encoded request body and a plain-text reply.
     */
    @o_2("#past-events-batch")
    @k_2({"Accept: text/plain","Content-Type: application/x-www-form-urlencoded"})
    w40.b_2<Object> postEventBatch(@t_2("data") String data);
}
