/*
 * Defines the state codes that file listeners share. Stage values use only bits inside STATE_MASK
 * and failure reasons only bits inside STATE_FAILED_MASK, so the two can be ORed into one int and
 * recovered. For example, STATE_FAILED | STATE_FAILED_IO gives 0x203, which masks back to 0x200
 * and 0x03.
 */
package com.mellavel.toothbrush_O1.download.net;

public interface IFileListener {
    /** 任务过程状态值掩码 */
    public final static int STATE_MASK = 0x00FFFF00;
    /** 等待下载 */
    public final static int STATE_CONTINUE = 0x00000300;
    /** 暂停 */
    public final static int STATE_PAUSE = 0x00000400;
    /** 下载完毕 */
    public final static int STATE_DONE = 0x00000100;
    /** 失败的任务状态值掩码(下载失败情况下的状态值) */
    public final static int STATE_FAILED = 0x00000200;
    /** 异常 */
    public final static int STATE_EXCEPTION = 0x00000500;
    /** 安装中 */
    public final static int STATE_INSTALLING = 0x00000600;
    /** 安装完成 */
    public final static int STATE_INSTALLED = 0x00000700;
    /** 下载失败-网络异常 */
    public final static int STATE_FAILED_NET = 0x00000001;
    /** 下载失败-服务器端错误 */
    public final static int STATE_FAILED_SERVER = 0x00000002;
    /** 下载失败-IO错误 */
    public final static int STATE_FAILED_IO = 0x00000003;
    /** 下载失败-未知错误 */
    public final static int STATE_FAILED_UNKNOW = 0x00000004;
    /** MD5校验错误 */
    public final static int STATE_DOWNLOAD_MD5_ERROR = 0x00000005;
    /** 失败原因掩码 */
    public final static int STATE_FAILED_MASK = 0x000000FF;
}
