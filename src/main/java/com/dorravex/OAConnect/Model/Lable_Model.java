/*
 * Holds one label record as public fields with setters. Only the title and code have getters, so
 * the other fields are read directly.
 */
package com.dorravex.OAConnect.Model;

public class Lable_Model {
    public int Lable_ID;
    public String Lable_Title;
    public String Lable_Title_PY;
    public String Lable_Title_DateTimer;
    public String Lable_Code;
    /**
     * The user count is kept as a String, not a number, so callers must parse it before doing
     * arithmetic.
     */
    public String Lable_UserCount;

    public void setLable_ID(int Lable_ID) { this.Lable_ID = Lable_ID; }
    public String getLable_Title() { return Lable_Title; }
    public void setLable_Title(String Lable_Title) { this.Lable_Title = Lable_Title; }
    public void setLable_Title_PY(String Lable_Title_PY) { this.Lable_Title_PY = Lable_Title_PY; }
    public void setLable_Title_DateTimer(String Lable_Title_DateTimer) { this.Lable_Title_DateTimer = Lable_Title_DateTimer; }
    public String getLable_Code() { return Lable_Code; }
    public void setLable_Code(String Lable_Code) { this.Lable_Code = Lable_Code; }
    public void setLable_UserCount(String Lable_UserCount) { this.Lable_UserCount = Lable_UserCount; }
}
