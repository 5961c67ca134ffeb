package com.miritix.k12.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.k12.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The area pickers as a parent works them from the link-a-pupil screen. */
@RunWith(RobolectricTestRunner.class)
public class AreaPickerTest {

    /** Picks the rows in turn and gives the chosen area back to RelevanceActivity; returns it. */
    private RelevanceActivity pick(String province, String... rows) {
        ShadowLooper.idleMainLooper(); // the location fix asked for at the app's start
        RelevanceActivity relevance = Robolectric.buildActivity(RelevanceActivity.class).setup().get();
        relevance.findViewById(R.id.school_areas_text_linl).performClick();
        Intent toProvinces = shadowOf(relevance).getNextStartedActivityForResult().intent;
        ProvincesCitiesActivity provinces = Robolectric.buildActivity(ProvincesCitiesActivity.class, toProvinces).setup().get();
        click(provinces, province);
        Intent toCities = shadowOf(provinces).getNextStartedActivityForResult().intent;
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class, toCities).setup().get();
        for (String row : rows) {
            click(cities, row);
        }
        assertTrue(cities.isFinishing());
        shadowOf(provinces).receiveResult(toCities, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertTrue(provinces.isFinishing());
        shadowOf(relevance).receiveResult(toProvinces, Activity.RESULT_OK, shadowOf(provinces).getResultIntent());
        return relevance;
    }

    private void click(Activity activity, String row) {
        ListView list = (ListView) activity.findViewById(R.id.listview_province);
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText(row);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void provinceCityDistrictMatchesTheLocatedPlace() {
        RelevanceActivity relevance = pick("广东省", "深圳市", "南山区");
        assertEquals("广东省深圳市南山区", text(relevance, R.id.school_area_text));
        assertEquals(relevance.getString(R.string.relation_title_loc), text(relevance, R.id.user_current_location_title));
    }

    @Test
    public void municipalityGoesStraightToItsDistricts() {
        RelevanceActivity relevance = pick("北京市", "东城区");
        assertEquals("北京市东城区", text(relevance, R.id.school_area_text));
        assertEquals(relevance.getString(R.string.relation_title_select), text(relevance, R.id.user_current_location_title));
    }
}
