/*
 * Holds one configuration entry of four strings (name, type, value and enable) with a getter and
 * setter for each, and is Serializable.
 */
package com.dorravex.OAConnect.Model;

import java.io.Serializable;

public class System_Config_Model implements Serializable {
    public String System_Name;
    public String System_Type;
    public String System_Value;
    /**
     * The enable flag is a String, not a boolean, so callers compare its text; it starts null.
     */
    public String System_Enable;

    public String getSystem_Name() { return System_Name; }
    public void setSystem_Name(String System_Name) { this.System_Name = System_Name; }
    public String getSystem_Type() { return System_Type; }
    public void setSystem_Type(String System_Type) { this.System_Type = System_Type; }
    public String getSystem_Value() { return System_Value; }
    public void setSystem_Value(String System_Value) { this.System_Value = System_Value; }
    public String getSystem_Enable() { return System_Enable; }
    public void setSystem_Enable(String System_Enable) { this.System_Enable = System_Enable; }
}
