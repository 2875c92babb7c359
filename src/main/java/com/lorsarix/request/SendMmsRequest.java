package com.lorsarix.request;

import java.util.ArrayList;
import java.util.List;

public final class SendMmsRequest extends Request
{
   /**
    * The payload is kept as an Object, but getParams casts it to MmsPayload. Any other type throws
    * ClassCastException only when the parameters are built.
    */
   public SendMmsRequest(Object payload)
   {
      method = "POST";
      code = 1013;
      this.payload = payload;
   }
   
   @Override
   public final String getUrl()  { return com.lorsarix.api.ApiEndpoints.getServiceUrl() + "sendmms"; }

   @Override
   public final List<com.lorsarix.api.NameValuePair> getParams()
   {
      MmsPayload payload = (MmsPayload)getPayload();
      List<com.lorsarix.api.NameValuePair> paramsList = new ArrayList<com.lorsarix.api.NameValuePair>();
      // Values are passed through as they are, with no null-to-empty replacement. Order: userId,
      // token, to, from, text, fileName.
      com.lorsarix.api.NameValuePair param_uid = new com.lorsarix.api.NameValuePair("userId", Integer.toString(payload.getUserId()));
      com.lorsarix.api.NameValuePair param_token = new com.lorsarix.api.NameValuePair("token", payload.getToken());
      com.lorsarix.api.NameValuePair param_to = new com.lorsarix.api.NameValuePair("to", payload.getTo());
      com.lorsarix.api.NameValuePair param_from = new com.lorsarix.api.NameValuePair("from", payload.getFrom());
      com.lorsarix.api.NameValuePair param_text = new com.lorsarix.api.NameValuePair("text", payload.getText());
      com.lorsarix.api.NameValuePair param_fileName = new com.lorsarix.api.NameValuePair("fileName", payload.getFileName());
      paramsList.add(param_uid);
      paramsList.add(param_token);
      paramsList.add(param_to);
      paramsList.add(param_from);
      paramsList.add(param_text);
      paramsList.add(param_fileName);
      return paramsList;
   }

}
