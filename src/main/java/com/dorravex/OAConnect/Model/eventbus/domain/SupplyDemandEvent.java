/*
 * Event carrying the base fields plus one SupplyDemandModel, which is stored as passed and may be
 * null.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import com.dorravex.OAConnect.Model.server.SupplyDemandModel;
import java.util.Date;

public class SupplyDemandEvent extends BaseMsgEvent {
    public SupplyDemandModel model;

    public SupplyDemandEvent(String mid, String content, Date datetime, int type, SupplyDemandModel model) {
        super(mid, content, datetime, type);
        this.model = model;
    }
}
