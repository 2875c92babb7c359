/*
 * Describes the POST with code 1013 to sendmms. Every form value is taken from the supplied
 * MmsPayload rather than from fields of the request.
 */
package com.lorsarix.request;

import com.lorsarix.api.ApiEndpoints;
import com.lorsarix.api.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public final class SendMmsRequest extends Request
{
   public SendMmsRequest(Object payload)
   {
      method = "POST";
      code = 1013;
      this.payload = payload;
   }
   
   @Override
   public final String getUrl()  { return ApiEndpoints.getServiceUrl() + "sendmms"; }

   @Override
   public final List<NameValuePair> getParams()
   {
      // The payload must be an MmsPayload, or this cast throws ClassCastException. Its getter
      // values are passed unchanged, with no empty-string fallback for null.
      MmsPayload payload = (MmsPayload)getPayload();
      List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
      paramsList.add(new NameValuePair("userId", Integer.toString(payload.getUserId())));
      paramsList.add(new NameValuePair("token", payload.getToken()));
      paramsList.add(new NameValuePair("to", payload.getTo()));
      paramsList.add(new NameValuePair("from", payload.getFrom()));
      paramsList.add(new NameValuePair("text", payload.getText()));
      paramsList.add(new NameValuePair("fileName", payload.getFileName()));
      return paramsList;
   }

}
