package co.belrabex.hypersnapsdk.objects;

import java.io.Serializable;

import lombok.Data;

/**
 * Failed-screen info: the texts a verification started with shows when it fails (its name is the
 * one its callers use).
 */
@Data
public class i_2 implements Serializable {
    String title;
    String description;
}
