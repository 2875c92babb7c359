/*
 * Immutable holder for the fields of one MMS send: user id, token, recipient, sender, text and
 * attached file name. The constructor stores the values as given and does no checks.
 */
package com.lorsarix.request;

/**
 * What SendMmsRequest sends.
 */
public final class MmsPayload
{
   /**
    * All fields are final and set only in the constructor.
    */
   private final int userId;
   private final String token;
   private final String to;
   private final String from;
   private final String text;
   private final String fileName;

   public MmsPayload(int userId, String token, String to, String from, String text, String fileName)
   {
      this.userId = userId;
      this.token = token;
      this.to = to;
      this.from = from;
      this.text = text;
      this.fileName = fileName;
   }

   public final int getUserId()  { return this.userId; }

   public final String getToken()  { return this.token; }

   public final String getTo()  { return this.to; }

   public final String getFrom()  { return this.from; }

   public final String getText()  { return this.text; }

   public final String getFileName()  { return this.fileName; }
}
