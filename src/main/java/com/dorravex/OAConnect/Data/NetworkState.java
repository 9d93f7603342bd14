package com.dorravex.OAConnect.Data;

/**
 * Three states. suspended is kept separate from unavailable.
 */
public enum NetworkState {
    available,  //可用
    suspended,  //待机
    unavailable //不可用
}
