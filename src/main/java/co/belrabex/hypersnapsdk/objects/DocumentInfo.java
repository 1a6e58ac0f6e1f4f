package co.belrabex.hypersnapsdk.objects;

import java.io.Serializable;

import lombok.Data;

/**
 * Document info of a submitted identity document.
 */
@Data
public class DocumentInfo implements Serializable {
    String documentType;
    String documentSide;
    String fileUrl;
}
