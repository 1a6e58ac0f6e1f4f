package com.calveria.android.base;

/** The base of the SDK's device profiles. */
public abstract class BaseProfile {
}
