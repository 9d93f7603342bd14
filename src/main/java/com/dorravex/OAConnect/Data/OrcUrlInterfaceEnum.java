/*
 * Describes link kinds by an int code, a name, a path segment and a type word;
 * setOrcUrlInterfaceEnum maps a code back to its constant.
 */
package com.dorravex.OAConnect.Data;

public enum OrcUrlInterfaceEnum {
    /**
     * otherURL has an empty path and type; groupURL uses /qr/, where the person and public entries
     * use /ocr/.
     */
    otherURL(0, "otherURL", "", ""),
    personURL(1, "personURL", "/ocr/", "person"),
    publicURL(2, "publicURL", "/ocr/", "public"),
    groupURL(3, "groupURL", "/qr/", "group");

    private int _value;
    private String _name;
    private String _urltype;
    private String _type;


    private OrcUrlInterfaceEnum(int Value, String Name, String URLType, String Type) {
        this._value = Value;
        this._name = Name;
        this._urltype = URLType;
        this._type = Type;
    }

    public int getValue() {
        return _value;
    }

    public String getName() {
        return _name;
    }


    public String getURLType() {
        return _urltype;
    }

    public String getType() {
        return _type;
    }

    /**
     * Scans values() and returns null for any code outside 0 to 3.
     */
    public static OrcUrlInterfaceEnum  setOrcUrlInterfaceEnum(int Value) {
        for (OrcUrlInterfaceEnum e : OrcUrlInterfaceEnum.values()) {
            if (e.getValue()==Value) {
                return e;
            }
        }
        return null;
    }
}
