/*
 * Body for the account list request; Gson sends type as a JSON string.
 */
package com.dorvonix.mys.network.request;

public class AccountListRequest extends BaseRequest {
    public String type;
}
