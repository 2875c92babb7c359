/*
 * Builds a POST to the service's call endpoint, with user id, token and call id as form parameters
 * that RequestTask writes in the body. No payload is set, so the Response tag is null.
 */
package com.lorsarix.request;

import com.lorsarix.api.ApiEndpoints;
import com.lorsarix.api.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the service to put an incoming call through to this user.
 */
public final class CallRequest extends Request
{
   private String callId = null;

   public CallRequest(int uid, String token, String callId)
   {
      this.method = "POST";
      this.userId = uid;
      this.token = token;
      this.callId = callId;
   }

   @Override
   public final String getUrl()  { return ApiEndpoints.getServiceUrl() + "call"; }

   @Override
   public final List<NameValuePair> getParams()
   {
      // A new list is built on each call, so callers may change it freely.
      List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
      // Order: userId, token, callId.
      paramsList.add(new NameValuePair("userId", Integer.toString(this.userId)));
      paramsList.add(new NameValuePair("token", this.token));
      paramsList.add(new NameValuePair("callId", this.callId));
      return paramsList;
   }
}
