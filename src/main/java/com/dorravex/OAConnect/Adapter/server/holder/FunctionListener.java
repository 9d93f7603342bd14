/*
 * Callback fired by the function holders when a tile is tapped; position is the group position
 * that was passed to getView.
 */
package com.dorravex.OAConnect.Adapter.server.holder;

import com.dorravex.OAConnect.Model.server.function.ZntServerFunction;
import com.dorravex.OAConnect.Model.server.function.ZntServerFunction_Item;

/**
 * 服务功能点击；index 是 item 在 function.getData() 中的下标
 */
public interface FunctionListener {
    void onFunctionClick(ZntServerFunction function, ZntServerFunction_Item item, int position, int index);
}
