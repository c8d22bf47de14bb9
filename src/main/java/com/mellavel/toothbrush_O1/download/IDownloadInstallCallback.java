package com.mellavel.toothbrush_O1.download;

/***
 * 下载安装回调。
 */
public interface IDownloadInstallCallback {
	/**
	 * 下载安装完成。
	 * 
	 * @param packageName
	 *            app包名
	 * @param versionCode
	 *            代码版本号
	 */
	void onDownloadInstallFinish(String packageName, int versionCode);
}
