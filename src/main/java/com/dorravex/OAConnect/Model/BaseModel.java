/*
 * Empty Serializable base type that declares no fields or methods.
 */
package com.dorravex.OAConnect.Model;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
