/*
 * Lists the sync states: start, success, failure, and the add, update and delete outcomes.
 */
package com.dorravex.OAConnect.Data;

public enum SynchronousDataStateEnum {
    /**
     * 同步数据开始
     */
    SynchronousDataStart,

    /**
     * 同步数据成功
     */
    SynchronousDataSuccess,

    /**
     * 同步数据失败
     */
    SynchronousDataError,

    /**
     * 同步数据添加
     */
    SynchronousDataAdd,

    /**
     * 同步数据更新
     */
    SynchronousDataUpdate,

    /**
     * 同步数据删除
     */
    SynchronousDataDel
}
