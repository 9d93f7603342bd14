package com.dorravex.OAConnect.UI.search;

/** What SearchActivity searches; the value travels as the "from" extra. */
public enum SearchTypeEnum {
    Blend(0), Blend_Contacts_Room(1);

    private final int value;

    SearchTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
