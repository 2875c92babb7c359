/*
 * Builds the POST request with code 1007 that sends a user id, auth token, device token and
 * service type to the service's createarn endpoint. The values are trimmed when the request is
 * constructed, and getParams turns them into form pairs.
 */
package com.lorsarix.request;

import com.lorsarix.api.ApiEndpoints;
import com.lorsarix.api.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public final class CreateArnRequest extends DeviceTokenRequest
{
   protected String serviceType = null;

   /**
    * Every string argument must be non-null because each one is trimmed. The request is its own
    * payload.
    */
   public CreateArnRequest(int uid, String token, String deviceToken, String serviceType)
   {
      method = "POST";
      code = 1007;
      payload = this;
      this.userId = uid;
      this.token = token.trim();
      this.deviceToken = deviceToken.trim();
      this.serviceType = serviceType.trim();
   }
   
   @Override
   public final String getUrl()  { return ApiEndpoints.getServiceUrl() + "createarn"; }

   @Override
   public final List<NameValuePair> getParams()
   {
      List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
      paramsList.add(new NameValuePair("userId", Integer.toString(this.userId)));
      paramsList.add(new NameValuePair("token", this.token != null? this.token : ""));
      paramsList.add(new NameValuePair("serviceType", this.serviceType != null? this.serviceType : ""));
      // A null field is sent as an empty value, so exactly four pairs go out in this order.
      paramsList.add(new NameValuePair("deviceToken", this.deviceToken != null? this.deviceToken : ""));
      return paramsList;
   }

}
