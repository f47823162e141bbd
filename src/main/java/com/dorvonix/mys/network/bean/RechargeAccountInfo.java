/*
 * One transfer account from the account list; it is Serializable so it can travel as an Intent
 * extra.
 */
package com.dorvonix.mys.network.bean;

import java.io.Serializable;

public class RechargeAccountInfo implements Serializable {
    public int id;
    public String bankName;
    public String realName;
    public String account;
    public String openCardAddress;
}
