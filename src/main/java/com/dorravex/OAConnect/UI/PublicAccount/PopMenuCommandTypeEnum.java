package com.dorravex.OAConnect.UI.PublicAccount;

/** Command types; the handler also accepts "1".."4" for them, in this order. */
public enum PopMenuCommandTypeEnum {
    function, send, url, dialog
}
