/*
 * Describes a POST with code 1004 to the password/reset endpoint that carries only the trimmed
 * email as a form field.
 */
package com.lorsarix.request;

import com.lorsarix.api.ApiEndpoints;
import com.lorsarix.api.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public final class PasswordResetRequest extends Request
{
   /**
    * email must be non-null because it is trimmed. getParams sends it with no empty-string
    * fallback.
    */
   public PasswordResetRequest(String email)
   {
      this.method = "POST";
      this.code = 1004;
      this.email = email.trim();
   }

   @Override
   public final String getUrl() { return ApiEndpoints.getApiUrl() + "password/reset?"; }

   @Override
   public final List<NameValuePair> getParams()
   {
      List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
      paramsList.add(new NameValuePair("email", this.email));
      return paramsList;
   }
   
}
