/*
 * Checks the whole area pick under Robolectric. The province screen is started with a source extra
 * and its first row is tapped. The CityActivity it starts for a result is built from that intent,
 * and a district is tapped there. The city screen's result is then handed back to the province
 * screen by hand, so the test can check the result code and extras the province screen sets for
 * its own caller.
 */
package com.dorravex.OAConnect.UI.area;

import android.content.Intent;
import android.widget.ListView;

import com.dorravex.OAConnect.Model.dbn_area_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.me.CityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AreaChoiceProvinceActivityTest {

    /**
     * The cast assumes every adapter item is a dbn_area_Model, which holds for both the province
     * list and the district list.
     */
    private static String name(ListView list, int position) {
        return ((dbn_area_Model) list.getAdapter().getItem(position)).getarea_name();
    }

    @Test
    public void walksFromProvinceToDistrictAndReturnsTheArea() {
        // as the service map's area button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaChoiceProvinceActivity.class)
                .putExtra("source", "BaseServerFragment");
        AreaChoiceProvinceActivity screen = Robolectric.buildActivity(AreaChoiceProvinceActivity.class, intent).setup().get();
        ListView provinces = (ListView) screen.findViewById(R.id.lsvCity);
        assertEquals("北京市", name(provinces, 0));
        provinces.performItemClick(null, 0, 0);

        ShadowActivity shadow = shadowOf(screen);
        // This takes the intent the province screen started for a result; its intent is what the
        // real CityActivity would receive.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        CityActivity city = Robolectric.buildActivity(CityActivity.class, next.intent).setup().get();
        ListView districts = (ListView) city.findViewById(R.id.lsvCity);
        assertEquals(3, districts.getAdapter().getCount()); // a municipality lists its districts, not 市辖区
        assertEquals("东城区", name(districts, 0));
        districts.performItemClick(null, 0, 0);
        // Robolectric does not deliver results between activities by itself, so the city screen's
        // result code and intent are replayed into the province screen, which then sets its own
        // result.
        shadow.receiveResult(next.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());

        // This code and these extras are what the province screen returns after the district
        // result comes back: the joined province and district name, the district's id, coordinates
        // and a zoom value.
        assertEquals(10101, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("110101", result.getStringExtra("areaID"));
        assertEquals("北京市 东城区", result.getStringExtra("areaName"));
        assertEquals("39.9288", result.getStringExtra("lat"));
        assertEquals("116.416", result.getStringExtra("lng"));
        assertEquals("10", result.getStringExtra("zoom"));
    }
}
