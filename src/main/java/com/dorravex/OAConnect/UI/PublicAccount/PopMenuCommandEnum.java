package com.dorravex.OAConnect.UI.PublicAccount;

/** Command names of menu items and public-account links, compared by toString(). */
public enum PopMenuCommandEnum {
    info, forward, share, userinfo, open, chat, senddesktop, clear, cancel, addblack, removeblack, copy, sharecircle, collection
}
