/*
 * Checks SearchModel.equals and hashCode. A room hit equals the ChatRoomModel whose room id
 * matches its data id, and two hits are equal only when group and id both match.
 */
package com.dorravex.OAConnect.Model.search;

import com.dorravex.OAConnect.Manager.bll.search.SearchGroupEnum;
import com.dorravex.OAConnect.Model.ChatRoomModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SearchModelTest {
    private static final String ROOM = SearchGroupEnum.room.toString();
    private static final String USER = SearchGroupEnum.user.toString();
    private static final String CHAT = SearchGroupEnum.chat.toString();

    private static SearchModel hit(String group, String id) {
        SearchModel m = new SearchModel();
        m.setGroup(group);
        m.setDataID(id);
        return m;
    }

    private static ChatRoomModel room(String id) {
        ChatRoomModel r = new ChatRoomModel();
        r.setroom_roomid(id);
        return r;
    }

    /** ChatRoomList removes a searched room from its List&lt;ChatRoomModel&gt; with indexOf(searchModel). */
    @Test
    public void aRoomHitFindsItsRoomAndHitsCompareByGroupAndId() {
        List<ChatRoomModel> rooms = new ArrayList<ChatRoomModel>(Arrays.asList(room("r1"), room("r2")));
        // ArrayList.indexOf calls the argument's equals on each element, so SearchModel.equals is
        // what must accept a ChatRoomModel: r2 sits at index 1, r3 is absent, and a user hit never
        // matches a room.
        assertEquals(1, rooms.indexOf(hit(ROOM, "r2")));
        assertEquals(-1, rooms.indexOf(hit(ROOM, "r3")));
        assertEquals(-1, rooms.indexOf(hit(USER, "r2")));

        assertEquals(hit(USER, "bob"), hit(USER, "bob"));
        // Equal hits must also hash alike for hash-based collections.
        assertEquals(hit(USER, "bob").hashCode(), hit(USER, "bob").hashCode());
        assertFalse(hit(USER, "bob").equals(hit(ROOM, "bob")));
    }
}
