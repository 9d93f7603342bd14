package com.dorravex.OAConnect.Adapter.server.holder;

/**
 * 每行 3 个功能格
 */
public class TripleFunctionHolder extends SingleFunctionHolder {
    @Override
    protected int getColumns() {
        return 3;
    }
}
