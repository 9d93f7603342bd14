/*
 * Event whose only extra field is a flag; without a constructor of its own, the base fields start
 * null or 0 and isUpdate starts false.
 */
package com.dorravex.OAConnect.Model.eventbus.domain.im;

import com.dorravex.OAConnect.Model.eventbus.domain.BaseMsgEvent;

public class UpdatePublicAccountEvent extends BaseMsgEvent {
    public boolean isUpdate;
}
