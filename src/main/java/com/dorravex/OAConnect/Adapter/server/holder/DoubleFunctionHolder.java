/*
 * Lays out a function group like SingleFunctionHolder, two tiles per row.
 */
package com.dorravex.OAConnect.Adapter.server.holder;

/**
 * 每行 2 个功能格
 */
public class DoubleFunctionHolder extends SingleFunctionHolder {
    @Override
    protected int getColumns() {
        return 2;
    }
}
