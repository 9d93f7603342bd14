/*
 * Names the row groups that SearchManager puts on search results.
 */
package com.dorravex.OAConnect.Manager.bll.search;

public enum SearchGroupEnum {
	room,user,publicAccount,chat,groupchat,publicAccountchat
}
