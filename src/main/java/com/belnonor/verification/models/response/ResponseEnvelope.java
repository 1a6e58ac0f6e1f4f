package com.belnonor.verification.models.response;

import com.belnonor.verification.api.response.ErrorResponse;
import com.google.gson.JsonElement;

/**
 * Every server reply: the code (200 when it went well) and either data, which each handler reads
 * into its own type, or an error.
 */
public class ResponseEnvelope {

  private int code;
  private Response response;

  public int getCode() {
    return code;
  }

  public Response getResponse() {
    return response;
  }

  public static class Response {
    private ErrorResponse error;
    private JsonElement data;

    public ErrorResponse getError() {
      return error;
    }

    public JsonElement getData() {
      return data;
    }
  }
}
