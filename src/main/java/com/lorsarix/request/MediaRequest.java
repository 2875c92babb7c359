/*
 * Builds a GET to the service's media endpoint, with user id, token and file name in the query
 * string. The file name is also the payload, so the listener can tell which file a Response
 * belongs to.
 */
package com.lorsarix.request;

import com.lorsarix.api.ApiEndpoints;
import com.lorsarix.api.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one MMS media file by name. The file name is the payload, so it comes back as the tag.
 */
public final class MediaRequest extends Request
{
   private String fileName = null;

   public MediaRequest(int uid, String token, String fileName)
   {
      this.method = "GET";
      // RequestTask copies the payload into the Response tag unchanged.
      this.payload = fileName;
      this.userId = uid;
      this.token = token;
      this.fileName = fileName;
   }

   @Override
   public final String getUrl()  { return ApiEndpoints.getServiceUrl() + "media"; }

   @Override
   public final List<NameValuePair> getParams()
   {
      // RequestTask appends these to the URL after "?", because the method is GET.
      List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
      // Order: userId, token, fileName.
      paramsList.add(new NameValuePair("userId", Integer.toString(this.userId)));
      paramsList.add(new NameValuePair("token", this.token));
      paramsList.add(new NameValuePair("fileName", this.fileName));
      return paramsList;
   }
}
