package com.calveria.android.request;

/** How a request's parameters are written in its body. */
public enum ReportFormat { FORM, JSON, DEFAULT }
