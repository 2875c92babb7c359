/*
 * Describes the POST with code 1008 to updatetoken that replaces a registered device token. The
 * new token is stored in the inherited deviceToken field and sent alongside the old one, with the
 * user id, auth token and service type.
 */
package com.lorsarix.request;

import com.lorsarix.api.ApiEndpoints;
import com.lorsarix.api.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public final class UpdateTokenRequest extends DeviceTokenRequest {
    protected String oldDeviceToken = null;
    protected String serviceType = null;

    /**
     * All string arguments are trimmed and must be non-null. The request is its own payload.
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
        return ApiEndpoints.getServiceUrl() + "updatetoken";
    }

    @Override
    public final List<NameValuePair> getParams() {
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new NameValuePair("userId", Integer.toString(this.userId)));
        paramsList.add(new NameValuePair("token", this.token != null ? this.token : ""));
        // newDeviceToken is read from the inherited field, so getDeviceToken returns the new
        // token, not the old one.
        paramsList.add(new NameValuePair("newDeviceToken", this.deviceToken != null ? this.deviceToken : ""));
        paramsList.add(new NameValuePair("oldDeviceToken", this.oldDeviceToken != null ? this.oldDeviceToken : ""));
        paramsList.add(new NameValuePair("serviceType", this.serviceType != null ? this.serviceType : ""));
        return paramsList;
    }
}
