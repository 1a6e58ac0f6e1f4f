package mixpanel.api;

import kj.c_2;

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
    @c_2("error")
    private String error;
    @c_2("status")
    private String status;
}
