package co.belrabex.hypersnapsdk.model;

import java.io.Serializable;

import lombok.Data;

/**
 * The backend's answer to a started verification.
 */
@Data
public class VerificationStartResponse implements Serializable {
    String txnId;
    String module;
    String tag;
    String status;
}
