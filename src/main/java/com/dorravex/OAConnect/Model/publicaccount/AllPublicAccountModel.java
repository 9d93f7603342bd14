/*
 * Data holder for a public-account listing: under d.domains it keeps two lists, service accounts
 * and followed accounts, and each account carries profile strings and a two-level menu. All fields
 * are public and typed as String, including flags and times, so any numeric or flag meaning is
 * left to whoever reads them. Attrs has no fields.
 */
package com.dorravex.OAConnect.Model.publicaccount;

import com.dorravex.OAConnect.Model.BaseModel;

import java.util.List;

public class AllPublicAccountModel extends BaseModel {

    public DBean d;

    /**
     * Nothing here creates nested objects, so every level from d down to menulist and subMenuList
     * may be null.
     */
    public static class DBean {

        public Attrs attrs;
        public DomainsBean domains;

        public static class Attrs {
        }

        public static class DomainsBean {
            public List<AddServiceListBean> addServiceList;
            public List<AddAttentionAccountListBean> addAttentionAccountList;

            public static class AddServiceListBean {

                public String accountJid;
                public String accountId;
                public String accountIcon;
                public String accountSmallIcon;
                public String accountSpell;
                public String accountMark;
                public String accountName;
                public String accountIntro;
                public String contact;
                public String isEnable;
                public String forceTime;
                public String accountForce;
                public String messageUrl;
                public String adviseUrl;
                public String isHidden;
                public String manager;
                public String createTime;
                public String subscriptionFlag;
                /**
                 * Service-list entries start as selected ("1") when an instance is constructed;
                 * any value assigned later replaces it.
                 */
                public String isService = "1"; // 是否为选中公众号(1 选中 0 未选中)
                public String attachMenu;
                public String accountType;
                public String serviceUrl;
                public List<MenulistBean> menulist;
                public String accountVersion;

                /**
                 * A top-level menu entry; subMenuList holds its second-level entries.
                 */
                public static class MenulistBean {

                    public String menuId;
                    public String menuType;
                    public String menuName;
                    public String commandName;
                    public String commandValue;
                    public List<SubMenuList> subMenuList;

                    /**
                     * Leaf menu entry with the same five menu fields as its parent but no child
                     * list.
                     */
                    public static class SubMenuList {
                        public String menuId;
                        public String menuType;
                        public String menuName;
                        public String commandName;
                        public String commandValue;
                    }
                }
            }

            /**
             * Has the same fields as AddServiceListBean except serviceUrl. Its nested menu classes
             * are separate types, so a menu cannot be moved between the two lists without copying
             * it.
             */
            public static class AddAttentionAccountListBean {

                public String accountJid;
                public String accountId;
                public String accountIcon;
                public String accountSmallIcon;
                public String accountSpell;
                public String accountMark;
                public String accountName;
                public String accountIntro;
                public String contact;
                public String isEnable;
                public String forceTime;
                public String accountForce;
                public String messageUrl;
                public String adviseUrl;
                public String isHidden;
                public String manager;
                public String createTime;
                public String subscriptionFlag;
                /**
                 * Followed-account entries start as not selected ("0"), the opposite of the
                 * service list's default.
                 */
                public String isService= "0";// 是否为选中公众号(1 选中 0 未选中)
                public String attachMenu;
                public String accountType;
                public List<MenulistBean> menulist;
                public String accountVersion;

                public static class MenulistBean {

                    public String menuId;
                    public String menuType;
                    public String menuName;
                    public String commandName;
                    public String commandValue;
                    public List<SubMenuList> subMenuList;

                    public static class SubMenuList {
                        public String menuId;
                        public String menuType;
                        public String menuName;
                        public String commandName;
                        public String commandValue;
                    }
                }
            }
        }
    }
}
