/*
 * Plain holder of five public String fields that are read and written directly: device id, type,
 * name, LAN IP address and next heartbeat time.
 */
package com.fennolor.fastscreen.tv.entity;

public class HeartBeatBean {
	/*
     * 设备id
     */
    public String device_id;

    /**
     * 设备类型
     */
    public String device_type;

    /**
     * 设备名称
     */
    public String device_name;

    /**
     * lan终端ip地址
     */
    public String lan_ip;

    /**
     * 下次心跳时间
     */
    public String next_heartbeat_time;
	
}
