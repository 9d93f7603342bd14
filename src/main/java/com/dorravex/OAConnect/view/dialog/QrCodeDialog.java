package com.dorravex.OAConnect.view.dialog;

public abstract class QrCodeDialog extends com.dorravex.OAConnect.view.dialog.BaseDialog {
}
