package com.lorsarix.utilities.contacts;

public class Contact {
    private final String id;

    public Contact(String id) {
        this.id = id;
    }

    public String getId() { return this.id; }
}
