/*
 * Describes one download (source url, target path and name, size, headers and flags) and moves it
 * between processes as a Parcelable. The only state logic is a pause marker held in downloadState.
 */
package com.mellavel.toothbrush_O1.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * 下载对象
 */

public class DownloadItem implements Parcelable {
    public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel parcel) {
            return new DownloadItem(parcel);
        }

        @Override
        public DownloadItem[] newArray(int count) {
            return new DownloadItem[count];
        }
    };
    /**
     * 暂停状态
     */
    private static final int STATE_PAUSE = 0x01;
    public String id;
    public String url;
    public String path;
    public long size;
    public String name;
    public Map<String, String> headers;
    public boolean isDownloadInstall;
    /**
     * Defaults to true; the six-argument constructor keeps that default.
     */
    public boolean netChangeAutoDown = true;
    public int downloadState;
    public boolean isWiFi;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later value. Headers come back from readHashMap as a HashMap.
     */
    protected DownloadItem(Parcel parcel) {
        id = parcel.readString();
        url = parcel.readString();
        path = parcel.readString();
        name = parcel.readString();
        isDownloadInstall = parcel.readByte() != 0;
        downloadState = parcel.readInt();
        headers = parcel.readHashMap(Map.class.getClassLoader());
        size = parcel.readLong();
        netChangeAutoDown = parcel.readByte() != 0;
        isWiFi = parcel.readByte() != 0;
    }

    public DownloadItem() {

    }

    /**
     * id, downloadState and isWiFi are left at their defaults: null, 0 and false.
     */
    DownloadItem(String url, String path, long size, String fileName, Map<String, String> headers, boolean isDownloadInstall) {
        this.url = url;
        this.path = path;
        this.name = fileName;
        this.size = size;
        this.headers = headers;
        this.isDownloadInstall = isDownloadInstall;
    }

    DownloadItem(String url, String path, long size, String fileName, Map<String, String> headers, boolean isDownloadInstall, boolean autoDown) {
        this.url = url;
        this.path = path;
        this.name = fileName;
        this.size = size;
        this.headers = headers;
        this.isDownloadInstall = isDownloadInstall;
        this.netChangeAutoDown = autoDown;
    }

    /**
     * 重置下载状态
     */
    public void resetState() {
        // 0 is the not-paused state; isPause tests only for STATE_PAUSE, so any other value also
        // counts as not paused.
        downloadState = 0;
    }

    /**
     * 设置暂停下载
     */
    public void setPause() {
        downloadState = STATE_PAUSE;
    }

    /**
     * 是否为暂停状态
     *
     * @return true = 暂停下载
     */
    public boolean isPause() {
        return downloadState == STATE_PAUSE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int index) {
        parcel.writeString(id);
        parcel.writeString(url);
        parcel.writeString(path);
        parcel.writeString(name);
        parcel.writeByte((byte) (isDownloadInstall ? 1 : 0));
        parcel.writeInt(downloadState);
        parcel.writeMap(headers);
        parcel.writeLong(size);
        parcel.writeByte((byte) (netChangeAutoDown ? 1 : 0));
        parcel.writeByte((byte) (isWiFi ? 1 : 0));
    }
}
