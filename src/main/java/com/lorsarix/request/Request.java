/*
 * Base of the web API requests. Subclasses set the method, user, token and payload in their
 * constructors and override getUrl and getParams. RequestTask reads them through the getters to
 * build the HTTP call and returns the payload unchanged as the Response tag.
 */
package com.lorsarix.request;

import com.lorsarix.api.NameValuePair;
import com.lorsarix.xmpp.XmppUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * One call of the web API, sent by RequestTask.
 */
public abstract class Request
{
   /**
    * Null until a subclass sets it. RequestTask sends form parameters in the body only when this
    * equals "POST".
    */
   protected String method = null;
   protected int code = 0;
   protected Object payload = null;
   protected int userId = 0;
   protected String token = null;
   protected String email = null;
   protected String secret = null;

   public abstract String getUrl();

   public final String getMethod()  { return this.method; }

   /**
    * Defaults to an empty list, so a request that does not override this sends no parameters and
    * adds nothing to the URL.
    */
   public List<NameValuePair> getParams()  { return new ArrayList<NameValuePair>(); }

   public List<NameValuePair> getHeaders()  { return new ArrayList<NameValuePair>(); }

   public final Object getPayload()  { return this.payload; }

   /** Base64 of the SHA-256 digest of the text. */
   protected final String sign(String text)
   {
      try {
         return XmppUtil.encode(MessageDigest.getInstance("SHA-256").digest(text.getBytes()));
      }
      catch(NoSuchAlgorithmException e)
      {
         // Every Java platform must provide SHA-256, so this checked exception is rethrown
         // unchecked.
         throw new IllegalStateException(e);
      }
   }
}
