/*
 * Declares an empty public class in the archive package, with no members.
 */
package com.dorravex.OAConnect.Manager.archive;

public class EmptyPlaceholder {
}
