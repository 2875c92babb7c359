package com.lorsarix.request;

import java.util.ArrayList;
import java.util.List;

public final class SendMessageRequest extends Request
{
   private String to = null;
   private String from = null;
   private String text = null;

   /**
    * Token, to and from are trimmed, so a null for any of them throws. Text is neither trimmed nor
    * required: whitespace around the message body is kept, and null is sent as "".
    */
   public SendMessageRequest(int uid, String token, String to, String from, String text, Object payload)
   {
      method = "POST";
      code = 1006;
      this.payload = payload;
      this.userId = uid;
      this.token = token.trim();
      this.from = from.trim();
      this.to = to.trim();
      this.text = text;
   }
   
   @Override
   public final String getUrl()  { return com.lorsarix.api.ApiEndpoints.getServiceUrl() + "messages"; }

   @Override
   public final List<com.lorsarix.api.NameValuePair> getParams()
   {
      List<com.lorsarix.api.NameValuePair> paramsList = new ArrayList<com.lorsarix.api.NameValuePair>();
      // Order: userId, token, to, from, text. A null field becomes an empty string.
      com.lorsarix.api.NameValuePair param_uid = new com.lorsarix.api.NameValuePair("userId", Integer.toString(this.userId));
      com.lorsarix.api.NameValuePair param_token = new com.lorsarix.api.NameValuePair("token", this.token != null? this.token : "");
      com.lorsarix.api.NameValuePair param_to = new com.lorsarix.api.NameValuePair("to", this.to != null? this.to : "");
      com.lorsarix.api.NameValuePair param_from = new com.lorsarix.api.NameValuePair("from", this.from != null? this.from : "");
      com.lorsarix.api.NameValuePair param_text = new com.lorsarix.api.NameValuePair("text", this.text != null? this.text : "");
      paramsList.add(param_uid);
      paramsList.add(param_token);
      paramsList.add(param_to);
      paramsList.add(param_from);
      paramsList.add(param_text);
      return paramsList;
   }

}
