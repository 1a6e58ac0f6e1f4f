package co.belrabex.hypersnapsdk.objects;

import java.io.Serializable;

import lombok.Data;

/**
 * Document info of a submitted identity document (its name is the one its callers use).
 */
@Data
public class f_2 implements Serializable {
    String documentType;
    String documentSide;
    String fileUrl;
}
