package co.belrabex.hypersnapsdk.model;

import java.io.Serializable;

import lombok.Data;

/**
 * The backend's answer to a started verification (its name is the one its callers use).
 */
@Data
public class a_2 implements Serializable {
    String txnId;
    String module;
    String tag;
    String status;
}
