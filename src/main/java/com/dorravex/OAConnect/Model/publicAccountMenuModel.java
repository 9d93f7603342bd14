/*
 * Row object for one menu entry of a public account. It holds ids, a parent id, the account id, a
 * name, an icon, a type, a command name and value, notes, an order, an enable flag and a level,
 * all public with plain accessors. The only behaviour is getChildMenu, which builds the tree one
 * level at a time by asking MenuDao for entries under this one. Walking a whole menu means calling
 * getChildMenu again on each child.
 */
package com.dorravex.OAConnect.Model;

import com.dorravex.OAConnect.Manager.chatroom.MenuDao;
import java.util.ArrayList;
import java.util.List;

public class publicAccountMenuModel {
    public int menu_id;
    public String menu_menuid;
    public String menu_menufid;
    public String menu_accountid;
    public String menu_name;
    public String menu_ico;
    public String menu_type;
    public String menu_command_name;
    public String menu_command_value;
    public String menu_notes;
    public int menu_orders;
    public int menu_isenable;
    public int menu_level;

    public int getmenu_id() { return menu_id; }
    public void setmenu_id(int menu_id) { this.menu_id = menu_id; }
    public String getmenu_menuid() { return menu_menuid; }
    public void setmenu_menuid(String menu_menuid) { this.menu_menuid = menu_menuid; }
    public String getmenu_menufid() { return menu_menufid; }
    public void setmenu_menufid(String menu_menufid) { this.menu_menufid = menu_menufid; }
    public String getmenu_accountid() { return menu_accountid; }
    public void setmenu_accountid(String menu_accountid) { this.menu_accountid = menu_accountid; }
    public String getmenu_name() { return menu_name; }
    public void setmenu_name(String menu_name) { this.menu_name = menu_name; }
    public String getmenu_ico() { return menu_ico; }
    public void setmenu_ico(String menu_ico) { this.menu_ico = menu_ico; }
    public String getmenu_type() { return menu_type; }
    public void setmenu_type(String menu_type) { this.menu_type = menu_type; }
    public String getmenu_command_name() { return menu_command_name; }
    public void setmenu_command_name(String menu_command_name) { this.menu_command_name = menu_command_name; }
    public String getmenu_command_value() { return menu_command_value; }
    public void setmenu_command_value(String menu_command_value) { this.menu_command_value = menu_command_value; }
    public String getmenu_notes() { return menu_notes; }
    public void setmenu_notes(String menu_notes) { this.menu_notes = menu_notes; }
    public int getmenu_orders() { return menu_orders; }
    public void setmenu_orders(int menu_orders) { this.menu_orders = menu_orders; }
    public int getmenu_isenable() { return menu_isenable; }
    public void setmenu_isenable(int menu_isenable) { this.menu_isenable = menu_isenable; }
    public int getmenu_level() { return menu_level; }
    public void setmenu_level(int menu_level) { this.menu_level = menu_level; }

    /** Sub-entries of this menu (never null). */
    public List<publicAccountMenuModel> getChildMenu() {
        // The lookup uses this entry's account, its own menu id as the parent id, and the next
        // level. For example, an entry at level 1 with menu id "m1" asks for level-2 entries whose
        // parent is "m1". Nothing is cached, so every call queries MenuDao again.
        List<publicAccountMenuModel> list = MenuDao.getInstance().getMenuListByFid(menu_accountid, menu_menuid, menu_level + 1);
        // Turns a null from MenuDao into a fresh empty list.
        return list == null ? new ArrayList<publicAccountMenuModel>() : list;
    }
}
