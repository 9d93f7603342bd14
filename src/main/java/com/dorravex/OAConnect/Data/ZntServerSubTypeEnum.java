/*
 * Catalogs product subtypes (pigs, grains, fish, shrimp), each with a display name, id, value, an
 * empty label, a code and a type-group string. getEnum looks up by id and getCodeEnum by code, and
 * both return null when nothing matches. getTypeEnumList and getTypeFishEnumList filter by type
 * group, and only the first appends Other at the end.
 */
package com.dorravex.OAConnect.Data;

import java.util.ArrayList;
import java.util.List;

public enum ZntServerSubTypeEnum {

    /**
     * id and value are equal for every constant; the type group is "3" for the pig entries, "2"
     * for grains and "4" for the aquatic ones, while Other has an empty type.
     */
    Pig("商品猪", 0, 0, "", "0201", "3"),
    Piglet("仔猪", 1, 1, "", "0202", "3"),
    Boar("种猪", 2, 2, "", "0203", "3"),
    Corn("玉米", 3, 3, "", "0501", "2"),
    Rice("水稻", 4, 4, "", "0502", "2"),
    Wheat("小麦", 5, 5, "", "0503", "2"),
    Soybean("大豆", 6, 6, "", "0504", "2"),
    GrassCarp("草鱼", 7, 7, "", "0302", "4"),
    Tilapia("罗非鱼", 8, 8, "", "0303", "4"),
    PenaeusVannamei("南美白对虾", 9, 9, "", "0304", "4"),
    Other("其他", 101, 101, "", "0301", "");


    public final static String type_pig = "pig";
    public final static String type_fish = "fish";

    private int _value = 0;
    private int _id = 0;
    private String _name;
    private String _lable;
    private String _code;
    private String _type;


    private ZntServerSubTypeEnum(String Name, int id, int Value, String Lable, String Code, String Type) {
        this._id = id;
        this._value = Value;
        this._name = Name;
        this._lable = Lable;
        this._code = Code;
        this._type = Type;
    }

    public int getID() {
        return _id;
    }

    public int getValue() {
        return _value;
    }

    public String getName() {
        return _name;
    }


    public String getLabel() {
        return _lable;
    }

    public String getCode() {
        return _code;
    }

    public String get_type() {
        return _type;
    }

    /**
     * Enum constants are shared singletons, so a type set here changes every later filter result
     * across the app.
     */
    public void set_type(String _type) {
        this._type = _type;
    }


    public static ZntServerSubTypeEnum getEnum(int ID) {
        for (ZntServerSubTypeEnum e : ZntServerSubTypeEnum.values()) {
            if (e.getID() == ID) {
                return e;
            }
        }
        return null;

    }

    /**
     * For example, "2" yields Corn, Rice, Wheat, Soybean and then Other; "" matches Other in the
     * loop, and the append then adds it a second time.
     */
    public static List<ZntServerSubTypeEnum> getTypeEnumList(String _type) {
        List<ZntServerSubTypeEnum> zntServerSubTypeEnumList = new ArrayList<>();
        for (ZntServerSubTypeEnum typeEnum : ZntServerSubTypeEnum.values()) {
            if (typeEnum.get_type().equals(_type)) {
                zntServerSubTypeEnumList.add(typeEnum);
            }
        }
        zntServerSubTypeEnumList.add(ZntServerSubTypeEnum.Other);
        return zntServerSubTypeEnumList;

    }


    /**
     * Same filter without the trailing Other, so "4" yields only GrassCarp, Tilapia and
     * PenaeusVannamei.
     */
    public static List<ZntServerSubTypeEnum> getTypeFishEnumList(String _type) {
        List<ZntServerSubTypeEnum> zntServerSubTypeEnumList = new ArrayList<>();
        for (ZntServerSubTypeEnum typeEnum : ZntServerSubTypeEnum.values()) {
            if (typeEnum.get_type().equals(_type)) {
                zntServerSubTypeEnumList.add(typeEnum);
            }
        }
        return zntServerSubTypeEnumList;

    }



    /**
     * Matches the four-digit code exactly, so "0503" gives Wheat; null or an unknown code returns
     * null.
     */
    public static ZntServerSubTypeEnum getCodeEnum(String code) {
        for (ZntServerSubTypeEnum e : ZntServerSubTypeEnum.values()) {
            if (e.getCode().equals(code)) {
                return e;
            }
        }
        return null;

    }


}
