/*
 * Holds the display name, icon string and LoginType for one logout choice in private fields behind
 * getter and setter pairs; each stays null until its setter runs.
 */
package com.dorravex.OAConnect.Model;

import com.dorravex.OAConnect.Data.LoginType;

public class LogOutConfigModel {
    private String logOutName;
    private String logOutICO;
    private LoginType loginType;

    public String getLogOutName() { return logOutName; }
    public void setLogOutName(String logOutName) { this.logOutName = logOutName; }
    public String getLogOutICO() { return logOutICO; }
    public void setLogOutICO(String logOutICO) { this.logOutICO = logOutICO; }
    public LoginType getLoginType() { return loginType; }
    public void setLoginType(LoginType loginType) { this.loginType = loginType; }
}
