/*
 * Immutable result built by RequestTask: the HTTP status, the whole body read from the success or
 * error stream, and the request's payload as tag.
 */
package com.lorsarix.request;

/**
 * An answer of the web API; the tag is the request's payload.
 */
public final class Response
{
   private final int statusCode;
   private final byte[] body;
   private final Object tag;

   public Response(int statusCode, byte[] body, Object tag)
   {
      this.statusCode = statusCode;
      this.body = body;
      this.tag = tag;
   }

   public final int getStatusCode()  { return this.statusCode; }

   /**
    * Returns the stored array itself, so changes a caller makes to it show in later calls.
    */
   public final byte[] getBody()  { return this.body; }

   public final Object getTag()  { return this.tag; }
}
