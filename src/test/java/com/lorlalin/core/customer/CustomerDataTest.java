package com.lorlalin.core.customer;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.lorlalin.core.api.model.CustomerData;

import org.junit.Test;

public class CustomerDataTest {

    /** The customer's first name is read under the server's key, as the last name is. */
    @Test
    public void firstNameReadUnderServerKey() {
        CustomerData data = new Gson().fromJson("{\"First\": \"Dana\", \"Last\": \"Demo\", \"Email\": \"demo@lorlalin.example\"}", CustomerData.class);
        assertEquals("Dana", data.getCardHolderFirstName());
    }
}
