package com.lorlalin.core.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TimePicker;

import com.google.gson.Gson;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.TimePickerFragment;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimePickerTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void eatInPickerStillCorrectsTimesAfterARejectedOne() {
        TacitApp app = AppHarness.startApp(TacitApp.class);
        // A zone where it is about noon now; the eat-in menu is served until 20:00, the restaurant's
        // own schedule ends at 01:00.
        int offset = ((12 - new GregorianCalendar(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24) - 12;
        Gson gson = new Gson();
        Restaurant restaurant = gson.fromJson(String.format("{\"Id\":9001,\"Timezone\":\"GMT%+03d:00\","
                + "\"AvailabilitySchedules\":[{\"StartTime\":\"00:00\",\"EndTime\":\"01:00\"}]}", offset), Restaurant.class);
        restaurant.setMenus(Collections.singletonList(gson.fromJson("{\"Id\":1,\"DeliveryType\":\"Eat In\","
                + "\"AvailabilitySchedules\":[{\"StartTime\":\"00:00\",\"EndTime\":\"20:00\"}]}", Menu.class)));
        SignInActivity host = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TimePickerFragment.newInstance(restaurant, Consts.MENU_TYPE_DINE_IN).show(host.getSupportFragmentManager(), "time");
        AppHarness.idleFor(300);
        TimePickerFragment dialog = (TimePickerFragment) host.getSupportFragmentManager().findFragmentByTag("time");
        TimePicker picker = dialog.getDialog().findViewById(R.id.time_picker);

        picker.setCurrentHour(22);  // after the menu ends: rejected
        picker.setCurrentHour(8);   // before now: moved up to the nearest time
        Date nearest = app.getOrderManager().validatePickUpTime(restaurant, Consts.MENU_TYPE_DINE_IN,
                Utils.getRestaurantDate(restaurant, 8, 0), true);
        // shown rounded up to the picker's 15-minute steps
        int nearestMinutes = Utils.getRestaurantHours(restaurant, nearest) * 60 + Utils.getRestaurantMinutes(restaurant, nearest);
        assertEquals((nearestMinutes + 14) / 15 * 15, picker.getCurrentHour() * 60 + picker.getCurrentMinute());
    }

    /** With strict 30-minute intervals the nearest take-out time moves up to the next mark, never before now plus preparation. */
    @Test
    public void strictIntervalNearestTimeIsNotBeforeNowPlusPreparation() {
        TacitApp app = AppHarness.startApp(TacitApp.class);
        // A zone where it is about 12:20 now: now plus the default 15 minutes falls past the half hour.
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        int offset = ((12 * 60 + 20 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 720 + 1440) % 1440) - 720;
        Restaurant restaurant = new Gson().fromJson(String.format("{\"Id\":9002,\"Timezone\":\"GMT%s%02d:%02d\","
                + "\"RestaurantSettings\":[{\"SettingName\":\"TimeIntervals\",\"SettingValue\":\"30\",\"OrderType\":\"TakeOutOrder\"}]}",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60), Restaurant.class);

        Date nearest = app.getOrderManager().validatePickUpTime(restaurant, Consts.MENU_TYPE_TAKE_OUT, null, false);
        assertTrue(nearest.getTime() > System.currentTimeMillis() + 14 * 60 * 1000);
    }
}
