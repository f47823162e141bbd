/*
 * Gson target for the recharge limits and the daily time window.
 */
package com.dorvonix.mys.network.bean;

public class RechargeTipInfo {
    // 单笔限额，单位：分
    public int point_max;
    public int point_min;
    // 充值时间段 "HH:mm"
    public String begin_time;
    public String end_time;
}
