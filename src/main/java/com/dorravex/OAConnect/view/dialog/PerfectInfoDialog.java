package com.dorravex.OAConnect.view.dialog;

public abstract class PerfectInfoDialog extends com.dorravex.OAConnect.view.dialog.BaseDialog {
}
