/*
 * Describes the POST with code 1017 that sends an email and an empty vc field to a fixed
 * VerifyResend URL.
 */
package com.lorsarix.request;

import com.lorsarix.api.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public final class VerifyResendRequest extends Request
{
   private final String path;
   
   /**
    * email must be non-null because it is trimmed.
    */
   public VerifyResendRequest(String email)
   {
      this.path = "GET/api/v2/login/auth";
      this.method = "POST";
      this.code = 1017;
      this.email = email.trim();
   }

   @Override
   public final List<NameValuePair> getParams()
   {
      List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
      paramsList.add(new NameValuePair("email", email != null? email : ""));
      // vc is always sent, and always empty.
      paramsList.add(new NameValuePair("vc", ""));
      return paramsList;
   }

   /**
    * The URL is a fixed absolute address, not one built from ApiEndpoints like the other requests.
    */
   @Override
   public final String getUrl()  { return "https://service.example/api/Account/VerifyResend"; }

}
