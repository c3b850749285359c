package com.evrebex.myou.update;

import com.evrebex.myou.update.model.Update;

/**
 * 检查更新的结果.
 * updateStatus: 0 有更新, 1 无更新, 3 超时, 7 忽略的版本, 10 appKey无效, 11 服务器错误, 13 网络错误, 14 其它错误.
 * errorCode: 2 未连接Wifi, 4 网络不可用.
 */
public interface OnUpdateListener {
    void onUpdateReturned(int updateStatus, Update update);

    void onUpdateError(int errorCode);
}
