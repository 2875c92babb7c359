package com.lorsarix.request;

import java.util.ArrayList;
import java.util.List;

/**
 * The inherited deviceToken holds the new token, so getDeviceToken returns the replacement value,
 * not the old one.
 */
public final class UpdateTokenRequest extends DeviceTokenRequest {
    protected String oldDeviceToken = null;
    protected String serviceType = null;

    /**
     * All string arguments are trimmed, so a null for any of them throws NullPointerException at
     * construction.
     */
    public UpdateTokenRequest(int uid, String token, String oldDeviceToken, String newDeviceToken, String serviceType) {
        this.method = "POST";
        this.code = 1008;
        this.payload = this;
        this.userId = uid;
        this.token = token.trim();
        this.oldDeviceToken = oldDeviceToken.trim();
        this.deviceToken = newDeviceToken.trim();
        this.serviceType = serviceType.trim();
    }

    @Override
    public final String getUrl() {
        return com.lorsarix.api.ApiEndpoints.getServiceUrl() + "updatetoken";
    }

    @Override
    public final List<com.lorsarix.api.NameValuePair> getParams() {
        List<com.lorsarix.api.NameValuePair> paramsList = new ArrayList<com.lorsarix.api.NameValuePair>();
        // Sent as userId, token, newDeviceToken, oldDeviceToken, serviceType. The inherited
        // deviceToken field maps to "newDeviceToken". A null field is sent as "".
        com.lorsarix.api.NameValuePair param_uid = new com.lorsarix.api.NameValuePair("userId", Integer.toString(this.userId));
        com.lorsarix.api.NameValuePair param_token = new com.lorsarix.api.NameValuePair("token", this.token != null ? this.token : "");
        com.lorsarix.api.NameValuePair param_newDeviceToken = new com.lorsarix.api.NameValuePair("newDeviceToken", this.deviceToken != null ? this.deviceToken : "");
        com.lorsarix.api.NameValuePair param_oldDeviceToken = new com.lorsarix.api.NameValuePair("oldDeviceToken", this.oldDeviceToken != null ? this.oldDeviceToken : "");
        com.lorsarix.api.NameValuePair param_serviceType = new com.lorsarix.api.NameValuePair("serviceType", this.serviceType != null ? this.serviceType : "");
        paramsList.add(param_uid);
        paramsList.add(param_token);
        paramsList.add(param_newDeviceToken);
        paramsList.add(param_oldDeviceToken);
        paramsList.add(param_serviceType);
        return paramsList;
    }
}
