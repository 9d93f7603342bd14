/*
 * Declares an empty class with no fields or methods, only the implicit constructor.
 */
package com.dorravex.OAConnect.Model;

public class Contacts_List_V2_Model {
}
