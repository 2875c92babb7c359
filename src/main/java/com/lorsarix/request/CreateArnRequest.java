package com.lorsarix.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts the user's device token and service type to the "createarn" endpoint. The request object
 * is its own payload.
 */
public final class CreateArnRequest extends DeviceTokenRequest
{
   protected String serviceType = null;

   public CreateArnRequest(int uid, String token, String deviceToken, String serviceType)
   {
      method = "POST";
      code = 1007;
      payload = this;
      this.userId = uid;
      // Every string argument is trimmed, so passing null for any of them throws
      // NullPointerException here.
      this.token = token.trim();
      this.deviceToken = deviceToken.trim();
      this.serviceType = serviceType.trim();
   }
   
   @Override
   public final String getUrl()  { return com.lorsarix.api.ApiEndpoints.getServiceUrl() + "createarn"; }

   @Override
   public final List<com.lorsarix.api.NameValuePair> getParams()
   {
      List<com.lorsarix.api.NameValuePair> paramsList = new ArrayList<com.lorsarix.api.NameValuePair>();
      // Parameters are sent in this order: userId, token, serviceType, deviceToken. A null field
      // is sent as an empty string.
      com.lorsarix.api.NameValuePair param_uid = new com.lorsarix.api.NameValuePair("userId", Integer.toString(this.userId));
      com.lorsarix.api.NameValuePair param_token = new com.lorsarix.api.NameValuePair("token", this.token != null? this.token : "");
      com.lorsarix.api.NameValuePair param_serviceType = new com.lorsarix.api.NameValuePair("serviceType", this.serviceType != null? this.serviceType : "");
      com.lorsarix.api.NameValuePair param_deviceToken = new com.lorsarix.api.NameValuePair("deviceToken", this.deviceToken != null? this.deviceToken : "");
      paramsList.add(param_uid);
      paramsList.add(param_token);
      paramsList.add(param_serviceType);
      paramsList.add(param_deviceToken);
      return paramsList;
   }

}
