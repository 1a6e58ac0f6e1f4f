package co.belrabex.hypersnapsdk.objects;

import java.io.Serializable;
import java.util.HashMap;

import lombok.Data;

/**
 * Additional details submitted with a verification, as named values (its name is the one its
 * callers use).
 */
@Data
public class l_2 implements Serializable {
    HashMap<String, String> details = new HashMap<>();
}
