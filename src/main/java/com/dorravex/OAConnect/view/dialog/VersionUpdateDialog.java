package com.dorravex.OAConnect.view.dialog;

public abstract class VersionUpdateDialog extends com.dorravex.OAConnect.view.dialog.BaseDialog {
}
