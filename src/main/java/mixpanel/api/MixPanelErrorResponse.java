package mixpanel.api;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Lombok generates getters, equals, hashCode and toString over both fields.
 */
@Getter
@EqualsAndHashCode
@ToString
@Deprecated
public class MixPanelErrorResponse {
    @SerializedName("error")
    private String error;
    @SerializedName("status")
    private String status;
}
