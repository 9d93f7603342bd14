package com.dorravex.OAConnect.view.dialog;

public abstract class LoadingDialog extends android.app.Dialog {
}
