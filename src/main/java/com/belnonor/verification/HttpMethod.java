/*
 * The two request verbs that HttpSender attaches a JSON body to.
 */
package com.belnonor.verification;

enum HttpMethod {
  POST,
  PUT,
}
