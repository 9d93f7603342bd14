package com.dorravex.OAConnect.view.dialog;

public abstract class RecommendDialog extends com.dorravex.OAConnect.view.dialog.BaseDialog {
}
