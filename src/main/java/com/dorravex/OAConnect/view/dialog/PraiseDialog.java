package com.dorravex.OAConnect.view.dialog;

public abstract class PraiseDialog extends com.dorravex.OAConnect.view.dialog.BaseDialog {
}
