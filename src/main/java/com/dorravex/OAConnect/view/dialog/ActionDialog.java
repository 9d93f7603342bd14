package com.dorravex.OAConnect.view.dialog;

public abstract class ActionDialog extends com.dorravex.OAConnect.view.dialog.BaseDialog {
}
