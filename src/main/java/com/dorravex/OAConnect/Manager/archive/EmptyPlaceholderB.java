/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorravex.OAConnect.Manager.archive;

public class EmptyPlaceholderB {
}
