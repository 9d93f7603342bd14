/*
 * Orders phone contacts first by state rank and then by name, with the rank taken from
 * STATE_ORDER.
 */
package com.dorravex.OAConnect.Adapter.friend;

import com.dorravex.OAConnect.Model.PhoneContacts_Model;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 手机联系人排序：可添加(2)、未邀请(0)、已邀请(1)、已添加(3)，同组按姓名
 */
public class PhoneContactsComparator implements Comparator<PhoneContacts_Model> {
    /**
     * Indexed by state, this gives the rank: state 2 ranks 0, state 0 ranks 1, state 1 ranks 2 and
     * state 3 ranks 3. Any other state ranks 4 and sorts last.
     */
    private static final int[] STATE_ORDER = {1, 2, 0, 3};
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    private static int rank(int state) {
        return state >= 0 && state < STATE_ORDER.length ? STATE_ORDER[state] : STATE_ORDER.length;
    }

    @Override
    public int compare(PhoneContacts_Model a, PhoneContacts_Model b) {
        int diff = rank(a.getPhoneContacts_State()) - rank(b.getPhoneContacts_State());
        if (diff != 0) {
            return diff;
        }
        String nameA = a.getPhoneContacts_Name() == null ? "" : a.getPhoneContacts_Name();
        String nameB = b.getPhoneContacts_Name() == null ? "" : b.getPhoneContacts_Name();
        return collator.compare(nameA, nameB);
    }
}
