package com.dorravex.OAConnect.view.circle;

public abstract class BuyPostView {
}
