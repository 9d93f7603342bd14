package com.dorravex.OAConnect.view.dialog;

public abstract class ServiceDialog extends com.dorravex.OAConnect.view.dialog.BaseDialog {
}
