/*
 * Body of the offline recharge submission; every field, including the amount, is sent as a JSON
 * string.
 */
package com.dorvonix.mys.network.request;

public class RechargeOfflineRequest extends BaseRequest {
    public String accountId;
    public String account;
    public String accountType;
    public String realName;
    public String bankName;
    // 充值金额，单位：分
    public String point;
    public String pic;
}
