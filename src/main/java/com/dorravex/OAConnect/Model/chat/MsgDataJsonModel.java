/*
 * Holds a parsed JSON message: its type and child type, which BaseChatMessage switches on to
 * choose a view type, plus a list of base items and an optional card payload.
 */
package com.dorravex.OAConnect.Model.chat;

import com.dorravex.OAConnect.Data.MsgDataJsonChildTypeEnum;
import com.dorravex.OAConnect.Data.MsgDataJsonEnum;
import java.util.List;

public class MsgDataJsonModel {
    private MsgDataJsonEnum type;
    private MsgDataJsonChildTypeEnum childType;
    private List<MsgDataJsonItemBaseModel> data;
    private MsgDataJsonItemCardModel cardData;

    public MsgDataJsonEnum getType() { return type; }
    public void setType(MsgDataJsonEnum type) { this.type = type; }
    public MsgDataJsonChildTypeEnum getChildType() { return childType; }
    public void setChildType(MsgDataJsonChildTypeEnum childType) { this.childType = childType; }
    public List<MsgDataJsonItemBaseModel> getData() { return data; }
    public void setData(List<MsgDataJsonItemBaseModel> data) { this.data = data; }
    public MsgDataJsonItemCardModel getCardData() { return cardData; }
    public void setCardData(MsgDataJsonItemCardModel cardData) { this.cardData = cardData; }

    /**
     * Returns the first item only. A null or empty list gives null, so callers need a null check
     * and must cast to the item subclass they expect.
     */
    public MsgDataJsonItemBaseModel getDataModel() {
        return data == null || data.isEmpty() ? null : data.get(0);
    }
}
