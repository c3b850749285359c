/*
 * Plain mutable record describing one download: source url, file name, expected MD5, size and
 * update flags.
 */
package com.evrebex.mortar;

/**
 * 下载任务描述: 地址, 文件名, MD5, 大小等
 */
public class BaseUpdate {
    public boolean hasUpdate;
    public String downloadUrl;
    public String name;
    public String fileMd5;
    public String updateDesc;
    public long fileSize;
    public boolean isSilentDown;
    public boolean isForceUpdate;
}
