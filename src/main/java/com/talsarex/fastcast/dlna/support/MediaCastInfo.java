/*
 * Mutable holder for one media item's cast data: cover image address, class type, description,
 * resource address and title. Each field starts as null and is read and written only through its
 * getter and setter, with no checks on the values stored.
 */
package com.talsarex.fastcast.dlna.support;

public class MediaCastInfo {

	// dlna 发现设备端，渲染设备绑定数据信息
	private String albumArtURI;	// 封面图片地址
	private String classType;	// 渲染静态数据类型
	private String description;	// 描述 遵从dlna 格式
	private String res; // 真实地址 传输给渲染设备使用
	private String title; // 标题
	
	public String getAlbumArtURI() {
		return albumArtURI;
	}

	public String getClassType() {
		return classType;
	}

	public String getDescription() {
		return description;
	}

	public String getRes() {
		return res;
	}

	public String getTitle() {
		return title;
	}

	public void setAlbumArtURI(String albumArtURI) {
		this.albumArtURI = albumArtURI;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
