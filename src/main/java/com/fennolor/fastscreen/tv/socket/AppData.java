/*
 * A plain bean of two strings with getters and setters. The icon field's meaning depends on where
 * the entry came from, so a caller must know its source before reading it.
 */
package com.fennolor.fastscreen.tv.socket;

/**
 * 遥控端应用列表中的一项：包名和图标（data.json 中为图标文件名，应答中为图标的十六进制 PNG）
 */
public class AppData {

    private String pkgName;

    private String icon;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
