package com.dorravex.System.contacts.model;

public class ContactInfo {
    private String name;

    public ContactInfo(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
