package com.dorravex.OAConnect.view.serviceview;

public abstract class PriceIndexView {
}
