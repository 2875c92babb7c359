/*
 * Describes the POST with code 1006 to the service's messages endpoint. It sends user id, token,
 * recipient, sender and text as form pairs, and the caller supplies the payload object carried
 * with the request.
 */
package com.lorsarix.request;

import com.lorsarix.api.ApiEndpoints;
import com.lorsarix.api.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public final class SendMessageRequest extends Request
{
   private String to = null;
   private String from = null;
   private String text = null;

   /**
    * token, to and from are trimmed, so they must be non-null. text is kept exactly as given,
    * including surrounding whitespace.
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
   public final String getUrl()  { return ApiEndpoints.getServiceUrl() + "messages"; }

   @Override
   public final List<NameValuePair> getParams()
   {
      List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
      paramsList.add(new NameValuePair("userId", Integer.toString(this.userId)));
      // Each string field falls back to an empty value, so five pairs are always sent in this
      // order.
      paramsList.add(new NameValuePair("token", this.token != null? this.token : ""));
      paramsList.add(new NameValuePair("to", this.to != null? this.to : ""));
      paramsList.add(new NameValuePair("from", this.from != null? this.from : ""));
      paramsList.add(new NameValuePair("text", this.text != null? this.text : ""));
      return paramsList;
   }

}
