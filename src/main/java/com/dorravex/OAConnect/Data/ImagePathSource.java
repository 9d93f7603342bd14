/*
 * Tells whether an image comes from a local path or from the network.
 */
package com.dorravex.OAConnect.Data;

public enum ImagePathSource {
    path,
    net
}
