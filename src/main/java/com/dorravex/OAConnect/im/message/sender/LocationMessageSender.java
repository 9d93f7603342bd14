/*
 * Builds a location-type message record from a longitude, a latitude and an address, all held as
 * strings. Nothing is uploaded.
 */
package com.dorravex.OAConnect.im.message.sender;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

/**
 * The record keeps "lng,lat" as content and the address as property.
 */
public class LocationMessageSender extends ChatMessageSender {

    private final String lng;
    private final String lat;
    private final String address;

    public LocationMessageSender(String toJid, String targetId, String lng, String lat, String address, BaseChatEnumType chatType) {
        super(toJid, targetId, chatType, NxinChatMessageTypeEnum.location);
        this.lng = lng;
        this.lat = lat;
        this.address = address;
    }

    public static LocationMessageSender create(BaseChatEnumType chatType) {
        return new LocationMessageSender(null, null, null, null, null, chatType);
    }

    @Override
    protected BaseChatMessage newRecord() {
        // Plain string concatenation, longitude first: lng "116.39" and lat "39.91" give
        // "116.39,39.91". A null part becomes "null", as in the instance from create.
        return createRecord(lng + "," + lat, "", address, "", "0KB");
    }
}
