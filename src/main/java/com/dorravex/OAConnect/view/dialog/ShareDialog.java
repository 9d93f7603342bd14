package com.dorravex.OAConnect.view.dialog;

public abstract class ShareDialog extends com.dorravex.OAConnect.view.dialog.BaseDialog {
}
