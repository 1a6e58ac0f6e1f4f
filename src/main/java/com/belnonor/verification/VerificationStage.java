/*
 * Tags which request a response belongs to, START for the initial POST and CONFIRM for the
 * follow-up PUT, so RequestTask can route on it.
 */
package com.belnonor.verification;

public enum VerificationStage {
    START,
    CONFIRM
}
