package com.belnonor.verification.models.response;

import java.util.List;

/** An orchestration start reply read as a whole: the mechanisms to try. */
public class MechanismListResponse {

  private Response response;

  public Response getResponse() {
    return response;
  }

  public static class Response {
    private List<Mechanism> data;

    public List<Mechanism> getData() {
      return data;
    }
  }
}
