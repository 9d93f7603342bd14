/*
 * Pairs two strings, of_id and of_key, behind lower-case getters and setters; both read null until
 * set.
 */
package com.dorravex.OAConnect.Model;

public class OfUserModel {
    private String of_id;
    private String of_key;

    public String getof_id() { return of_id; }
    public void setof_id(String of_id) { this.of_id = of_id; }
    public String getof_key() { return of_key; }
    public void setof_key(String of_key) { this.of_key = of_key; }
}
