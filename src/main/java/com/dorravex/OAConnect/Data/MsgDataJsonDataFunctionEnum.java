/*
 * Names function kinds in a message's JSON data, each carrying a name string and an int value.
 */
package com.dorravex.OAConnect.Data;

public enum  MsgDataJsonDataFunctionEnum {

    other("other",0),
    Comment("Comment",1);





    String  name="";
    int value = 0;

    private MsgDataJsonDataFunctionEnum(String name,int value){

        this.name =name;
        this.value =value;
    }


    public int getValue(){
        return value;
    }

    public String getName(){
        return name;
    }



    /**
     *  获取对象
     */
    public static MsgDataJsonDataFunctionEnum getEnum(String value){
        // Matches on toString, which here equals the name field; a numeric string such as "1" does
        // not find Comment, and a string with no match returns null.
        MsgDataJsonDataFunctionEnum[] MsgDataJsonEnumList = values();
        for (int i=0;i<MsgDataJsonEnumList.length;i++) {
            if (MsgDataJsonEnumList[i].toString().equals(value)){
                return MsgDataJsonEnumList[i];
            }
        }
        return null;
    }
}
