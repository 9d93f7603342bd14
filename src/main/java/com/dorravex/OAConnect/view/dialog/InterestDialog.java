package com.dorravex.OAConnect.view.dialog;

public abstract class InterestDialog extends com.dorravex.OAConnect.view.dialog.BaseDialog {
}
