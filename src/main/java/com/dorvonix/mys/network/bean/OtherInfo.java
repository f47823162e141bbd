/*
 * Gson target for the otherInfo reply, which carries a single string value.
 */
package com.dorvonix.mys.network.bean;

public class OtherInfo {
    public String otherValue;
}
