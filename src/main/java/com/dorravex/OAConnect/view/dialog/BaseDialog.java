package com.dorravex.OAConnect.view.dialog;

public abstract class BaseDialog extends android.app.Dialog {
}
