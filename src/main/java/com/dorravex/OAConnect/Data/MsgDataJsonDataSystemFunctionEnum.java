/*
 * Names system function kinds in a message's JSON data, each with a name and an int value; getEnum
 * resolves the value when it is sent as text.
 */
package com.dorravex.OAConnect.Data;

public enum MsgDataJsonDataSystemFunctionEnum {

    notice("notice",1),//公告
    praises("praises",2),
    jing("jing",3),
    dian("dian",4),
    praises2("praises2",5),
    qiandao("qiandao",6),//签到
    upgrade("upgrade",7);//升级




    String  name="";
    int value = 0;

    private MsgDataJsonDataSystemFunctionEnum(String name,int value){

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
     *  按value获取对象，找不到时返回notice
     */
    public static MsgDataJsonDataSystemFunctionEnum getEnum(String value){
        MsgDataJsonDataSystemFunctionEnum[] MsgDataJsonEnumList = values();
        for (int i=0;i<MsgDataJsonEnumList.length;i++) {
            // Compares the value rendered as decimal text, so "6" gives qiandao, while "qiandao"
            // or " 6" match nothing and fall through to notice.
            if ((MsgDataJsonEnumList[i].getValue()+"").equals(value)){
                return MsgDataJsonEnumList[i];
            }
        }
        return notice;
    }
}
