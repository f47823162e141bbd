/*
 * Gson target for the service reply, holding a list of strings under kefu_live800.
 */
package com.dorvonix.mys.network.bean;

import java.util.List;

public class KefuInfo {
    public List<String> kefu_live800;
}
