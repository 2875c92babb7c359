/*
 * Base for requests that carry a device token, read through getDeviceToken.
 */
package com.lorsarix.request;

public abstract class DeviceTokenRequest extends Request
{
   protected String deviceToken = null;
   
   public final String getDeviceToken()  { return this.deviceToken; }
}
