/*
 * Holds a task's progress as a byte percentage and a string status code; a plain mutable holder
 * with no checks, so any byte value is stored as given.
 */
package com.fennolor.fastscreen.tv.socket;

public class TaskState {
    /**
	 * 百分点
	 */
    private byte percentPoint;
    /**
	 * 状态码
	 */
    private String statusCode = "0";

    public TaskState(byte percentPoint, String statusCode) {
        this.percentPoint = percentPoint;
        this.statusCode = statusCode;
    }

    public byte getPercentPoint() {
        return percentPoint;
    }

    public void setPercentPoint(byte percentPoint) {
        this.percentPoint = percentPoint;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
