/*
 * Catalogs service entries, each with a display name, id, value, label text and an optional jump
 * URL. getEnum looks up by id and getValueEnum by value, and both fall back to shop_map instead of
 * null.
 */
package com.dorravex.OAConnect.Data;

public enum ZntServerTypeEnum {

    /**
     * id and value differ for most entries, so the two lookups are not interchangeable: 3 through
     * getEnum gives Price_Veterinary, but through getValueEnum it gives FisherPrice.
     */
    isNull("", -100, -100, "", ""),//无


    notLogin("服务", 0, 0, "服务", ""),//未登陆
    breed("养殖服务", 1, -2, "服务", ""),
    plant("种植服务", 2, -1, "服务", ""),

    //服务中
    Price_Veterinary("兽医地图", 3, 1, "认证", "http://vet.example/app/veterinary/toVeterinaryList.shtml"),//兽医获取认证
    Price_Corn("玉米行情", 4, 5, "报价", "http://prices.example/app/priceRank/index.shtml"),//玉米行情
    Price_Market("猪价", 5, 4, "报价", "http://prices.example/app/priceRank/index.shtml"),// 猪行情
    shop_map("店铺", 8, 7, "开店", ""),
    //发布
    supply("供应", 9, 2, "发布", ""),
    buy("求购", 10, 8, "发布", ""),

    FisherPrice("渔价", 11, 3, "报价", ""),//渔价

    Farm("农场", 12, 11, "发布", "");



    private int _value = 0;
    private int _id = 0;
    private String _name;
    private String _lable;
    private String _data;//内部跳转地址

    private ZntServerTypeEnum(String Name, int id, int Value, String Lable, String Data) {
        this._id = id;
        this._value = Value;
        this._name = Name;
        this._lable = Lable;
        this._data = Data;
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

    public String getData() {
        return _data;
    }

    /**
     * isNull is found only with -100; an unused id such as 6 or 7 returns shop_map.
     */
    public static ZntServerTypeEnum getEnum(int ID) {
        for (ZntServerTypeEnum e : ZntServerTypeEnum.values()) {
            if (e.getID() == ID) {
                return e;
            }
        }
        return shop_map;//找不到时默认返回店铺

    }


    /**
     * 根据value获取对象，找不到时默认返回店铺
     */
    public static ZntServerTypeEnum getValueEnum(int vl) {
        // No entry has value 6, 9 or 10, so those values also resolve to shop_map.
        for (ZntServerTypeEnum e : ZntServerTypeEnum.values()) {
            if (e.getValue() == vl) {
                return e;
            }
        }
        return shop_map;

    }


}
