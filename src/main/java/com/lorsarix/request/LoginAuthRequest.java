/*
 * Describes the GET login call with code 1001 to v2/login/auth. It sends no form parameters and
 * authenticates through headers built at call time from the stored email and secret.
 */
package com.lorsarix.request;

import com.lorsarix.api.ApiEndpoints;
import com.lorsarix.api.NameValuePair;
import com.lorsarix.xmpp.XmppUtil;

import java.util.ArrayList;
import java.util.List;

public final class LoginAuthRequest extends Request
{
   private String password;
   private String secretKey;
   private final String signaturePath = "GET/api/v2/login/auth";
   
   /**
    * password and secretKey must be non-null. A failure trimming email or secret is caught, and
    * those two fields are then not assigned here.
    */
   public LoginAuthRequest(String email, String secret, String password, String secretKey)
   {
      this.method = "GET";
      this.code = 1001;
      try {
         this.email = email.trim();
         this.secret = secret.trim();
      }
      catch(Exception e)
      {
      }
      this.password = password.trim();
      this.secretKey = secretKey.trim();
   }
   
   @Override
   public final String getUrl()  { return ApiEndpoints.getApiUrl() + "v2/login/auth"; }

   @Override
   public final List<NameValuePair> getHeaders()
   {
      // Date is the current Unix time in seconds. The same value is appended to the signed string,
      // so both headers come from one reading of the clock.
      long now = System.currentTimeMillis()/1000;
      List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
      paramsList.add(new NameValuePair("Date", Long.toString(now)));
      // The signature covers the path, email, secret, timestamp and a decoded constant, in that
      // order. Changing the order changes the signature.
      paramsList.add(new NameValuePair("Authorization", "HMAC " + this.email + ":" + XmppUtil.encode(this.secret.getBytes()) + ":" + sign(new StringBuilder().append(signaturePath).append(this.email).append(this.secret).append(now).append(new String(XmppUtil.decode("Y3iGvzz3nCuKdMWcfgcsIX59OuUHLqukY7S1XCnGwKL="))).toString())));
      return paramsList;
   }

}
