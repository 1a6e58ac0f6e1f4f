package co.belrabex.hypersnapsdk.objects;

import java.io.Serializable;
import java.util.HashMap;

import lombok.Data;

/**
 * Additional details submitted with a verification, as named values.
 */
@Data
public class AdditionalDetails implements Serializable {
    HashMap<String, String> details = new HashMap<>();
}
