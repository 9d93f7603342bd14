package com.dorravex.OAConnect.Manager.chatroom;

/**
 * 基础信息记录.
 */
public abstract class BaseRecord {

	/**
	 * Gets the simple class name.
	 * @return the simple class name
	 */
	public String getSimpleClassName() {
        // Returns the runtime subclass name, not BaseRecord.
        return this.getClass().getSimpleName();
    }
}
