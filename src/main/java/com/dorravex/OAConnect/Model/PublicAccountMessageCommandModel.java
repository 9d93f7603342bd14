/*
 * Holds one command entry of five strings (type, commandName, commandValue, title and
 * commandType), each private behind a getter and setter pair. No defaults are set, so every field
 * reads null until assigned, and the class does no parsing or checking of the values.
 */
package com.dorravex.OAConnect.Model;

public class PublicAccountMessageCommandModel {
    private String type;
    private String commandName;
    private String commandValue;
    private String title;
    private String commandType;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCommandName() { return commandName; }
    public void setCommandName(String commandName) { this.commandName = commandName; }
    public String getCommandValue() { return commandValue; }
    public void setCommandValue(String commandValue) { this.commandValue = commandValue; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCommandType() { return commandType; }
    public void setCommandType(String commandType) { this.commandType = commandType; }
}
