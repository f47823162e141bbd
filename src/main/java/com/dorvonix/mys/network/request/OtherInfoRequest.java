/*
 * Body for api/otherInfo, which names the wanted value by key.
 */
package com.dorvonix.mys.network.request;

public class OtherInfoRequest extends BaseRequest {
    public String key;
}
