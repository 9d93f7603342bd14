/*
 * Lists outcomes of group data operations, local and network loads, and group creation, and
 * getGroupOperation maps each constant to an int code. Codes cluster by kind: local loads 0, 1, 4;
 * network loads 10, 11, 14; operations 20, 21, 24; creation 30, 34; then 35 for the chat room icon
 * step and 36 for a network reload. Within the first three clusters, success, no data and failure
 * end in 0, 1 and 4. Constants are declared in a different order from their codes, so ordinal()
 * does not match getGroupOperation().
 */
package com.dorravex.OAConnect.comm;

import java.io.Serializable;

public enum GroupDataOperationdEnum implements Serializable {
    /**
     * 创建群聊信息界面广播类型——生成群头像
     */
    Group_Create_ChatRoomICO,
    /**
     * 操作数据成功广播类型
     */
    Group_Operationd_success,
    /**
     * 操作数据无结果广播类型
     */
    Group_Operationd_notData,
    /**
     * 操作数据失败广播类型
     */
    Group_Operationd_Failure,
    /**
     * 创建群数据成功广播类型
     */
    Group_Create_success,
    /**
     * 创建群数据失败广播类型
     */
    Group_Create_Failure,
    /**
     * 获取数据成功广播类型
     */
    Local_loading_success,
    /**
     * 获取数据无结果广播类型
     */
    Local_loading_notData,
    /**
     * 加载本地数据失败广播类型
     */
    Local_loading_Failure,
    /**
     * 获取数据成功广播类型
     */
    NetWork_loading_success,
    /**
     * 获取数据无结果广播类型
     */
    NetWork_loading_notData,
    /**
     * 加载网络数据失败广播类型
     */
    NetWork_loading_Failure,
    /**
     * 重新获取网络数据广播
     */
    NetWork_loading_RefacshData
    ;

    /**
     * 得到对话操作类型
     *
     * @return 成功返回相应类型状态 失败-1
     */
    public int getGroupOperation() {
        // 获取数据成功广播类型
        if (this == Local_loading_success)
            return 0;
            // 获取数据无结果广播类型
        else if (this == Local_loading_notData)
            return 1;
            // 获取数据失败广播类型
        else if (this == Local_loading_Failure)
            return 4;

        // 获取数据成功广播类型
        if (this == NetWork_loading_success)
            return 10;
            // 获取数据无结果广播类型
        else if (this == NetWork_loading_notData)
            return 11;
            // 获取数据失败广播类型
        else if (this == NetWork_loading_Failure)
            return 14;

        // 操作数据成功广播类型
        else if (this == Group_Operationd_success)
            return 20;
            // 操作数据无结果广播类型
        else if (this == Group_Operationd_notData)
            return 21;
            // 操作数据失败广播类型
        else if (this == Group_Operationd_Failure)
            return 24;
        // 创建群数据成功广播类型
        else if (this == Group_Create_success)
            return 30;
            // 创建群数据失败广播类型
        else if (this == Group_Create_Failure)
            return 34;

            // 创建群数据成功广播触发类型
        else if (this == Group_Create_ChatRoomICO)
            return 35;

            // 加载网络群数据广播类型
        else if (this == NetWork_loading_RefacshData)
            return 36;
        // Every constant has its own branch above, so -1 comes back only for a constant added
        // later without a matching branch.
        return -1;
    }


}
