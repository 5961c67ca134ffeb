/*
 * Drives the province picker and then the cities picker as a parent would, clicking rows by their
 * text, and checks the slash-joined area the province screen returns. pick starts
 * ProvincesCitiesActivity and takes the intent it started for a result. It builds CitiesActivity
 * from that intent and clicks each further row there. It then hands the cities screen's result
 * back to the province screen, which must finish with RESULT_OK.
 */
package com.miritix.k12.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.miritix.k12.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The area pickers as a parent works them; RelevanceActivity reads the result's "cityname". */
@RunWith(RobolectricTestRunner.class)
public class AreaPickerTest {

    /** Clicks the province, then the rows of the cities screen, and returns the picked area. */
    private String pick(String province, String... rows) {
        ProvincesCitiesActivity provinces = Robolectric.buildActivity(ProvincesCitiesActivity.class).setup().get();
        click(provinces, province);
        // The cities screen is started for a result, so its answer has to come back to the
        // province screen.
        Intent toCities = shadowOf(provinces).getNextStartedActivityForResult().intent;
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class, toCities).setup().get();
        for (String row : rows) {
            click(cities, row);
        }
        // The cities screen finishes on its own once the last level is clicked.
        assertTrue(cities.isFinishing());
        // Robolectric does not pass results between activities, so the test delivers it by hand.
        shadowOf(provinces).receiveResult(toCities, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(provinces.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(provinces).getResultCode());
        return shadowOf(provinces).getResultIntent().getStringExtra("cityname");
    }

    private void click(Activity activity, String row) {
        ListView list = (ListView) activity.findViewById(R.id.listview_province);
        // Both screens use the list id listview_province; its rows must be populated before a row
        // can be found by its text.
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText(row);
    }

    @Test
    public void provinceThenCityThenDistrict() {
        // Three levels, and each name ends with "/".
        assertEquals("广东省/深圳市/南山区/", pick("广东省", "深圳市", "南山区"));
    }

    @Test
    public void municipalityListsItsDistrictsAtOnce() {
        // A municipality has only two levels: the screen after it lists districts directly.
        assertEquals("北京市/东城区/", pick("北京市", "东城区"));
    }
}
