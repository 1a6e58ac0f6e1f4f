package com.calveria.android.request;

/** What a request is: a plain POST, the config fetch, an event, a ping, or a basic or extended report. */
public enum ReportType { POST, CONFIG, EVENT, PING, BASIC, EXTENDED }
