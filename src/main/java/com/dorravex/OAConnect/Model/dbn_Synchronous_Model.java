/*
 * Row object naming a table, a field in it, a value for that field and a state string, together
 * with an int ID. Every member is public, and the setters only assign, so callers read values
 * straight from the fields. Apart from the ID, all values are strings, including the state.
 */
package com.dorravex.OAConnect.Model;

public class dbn_Synchronous_Model {
    public int Synchronous_ID;
    public String Synchronous_TableName;
    public String Synchronous_TableFeild;
    public String Synchronous_FeildValue;
    public String Synchronous_State;

    public void setSynchronous_ID(int Synchronous_ID) { this.Synchronous_ID = Synchronous_ID; }
    public void setSynchronous_TableName(String Synchronous_TableName) { this.Synchronous_TableName = Synchronous_TableName; }
    public void setSynchronous_TableFeild(String Synchronous_TableFeild) { this.Synchronous_TableFeild = Synchronous_TableFeild; }
    public void setSynchronous_FeildValue(String Synchronous_FeildValue) { this.Synchronous_FeildValue = Synchronous_FeildValue; }
    public void setSynchronous_State(String Synchronous_State) { this.Synchronous_State = Synchronous_State; }
}
