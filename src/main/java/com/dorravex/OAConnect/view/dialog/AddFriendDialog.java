package com.dorravex.OAConnect.view.dialog;

public abstract class AddFriendDialog extends com.dorravex.OAConnect.view.dialog.BaseDialog {
}
