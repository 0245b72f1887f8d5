package com.peldabex.timerecorder.po;

/**
 * 版本更新信息，由 UpdataInfoParser 从 /Client/Version.xml 读出
 */
public class UpdateInfo {
	private int versioncode; // 最新版本号
	private int lastversion; // 不需强制升级的最低版本号
	private String path; // 安装包地址
	private String description; // 更新说明

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public int getLastversion() {
		return lastversion;
	}

	public void setLastversion(int lastversion) {
		this.lastversion = lastversion;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
