package co.belrabex.hypersnapsdk.objects;

import java.io.Serializable;

import lombok.Data;

/**
 * Failed-screen info: the texts a verification started with shows when it fails.
 */
@Data
public class FailedScreenInfo implements Serializable {
    String title;
    String description;
}
