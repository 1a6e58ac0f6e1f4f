package co.belrabex.hypersnapsdk.objects;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * The holder's details read from an identity QR code. Field names are the attribute names of the
 * text (XML) QR; the numeric (secure) QR is decoded into the same names, and it alone carries
 * referenceId.
 */
@Getter
@EqualsAndHashCode
@ToString
public class AadhaarQrResponse implements Serializable {
    String uid;
    String referenceId;
    String name;
    String gender;
    String yob;
    String dob;
    String co;
    String house;
    String street;
    String lm;
    String loc;
    String vtc;
    String po;
    String dist;
    String subdist;
    String state;
    String pc;
}
