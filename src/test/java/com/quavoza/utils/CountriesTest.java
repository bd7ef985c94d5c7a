/*
 * Parses the countries list and the states-us, states-ca and states-mx lists through
 * DomParserExample, with a Robolectric activity as its context. Each parser runs runExample before
 * its list is read.
 */
package com.quavoza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The country and state lists of the registration form, read from assets by DomParserExample. */
@RunWith(RobolectricTestRunner.class)
public class CountriesTest {

    @Test
    public void countriesAndStatesLoad() {
        // setup() creates, starts and resumes the activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DomParserExample countries = new DomParserExample(activity, "countries");
        countries.runExample();
        List<Country> list = countries.getCountries();
        // registration selects position 224 and then loads the US states
        assertEquals("US", list.get(224).getCode());

        for (String code : new String[] {"us", "ca", "mx"}) {
            DomParserExample states = new DomParserExample(activity, "states-" + code);
            states.runExample();
            List<CountryState> stateList = states.getStates();
            // The code is the failure message, naming the list that came up short.
            assertTrue(code, stateList.size() > 10);
        }
    }
}
