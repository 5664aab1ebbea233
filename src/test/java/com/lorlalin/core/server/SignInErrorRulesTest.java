package com.lorlalin.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.errors.InvalidAPIKeyError;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a wrong password gives the sign-in code through the customer manager. */
@RunWith(RobolectricTestRunner.class)
public class SignInErrorRulesTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void wrongPasswordIsAnApiErrorWithTheServersMessageAndTheGuestSessionStays() {
        TacitApp app = AppHarness.startApp(TacitApp.class);
        Customer guest = app.getCustomerManager().getCustomer();
        assertTrue(guest.isGuest());

        Customer attempt = new Customer();
        attempt.setEmail(AppHarness.DEMO_EMAIL);
        attempt.setPassword("not-the-password");
        Response<Customer> response = AppHarness.await(l -> app.getCustomerManager().loginCustomer(attempt, l));

        // the listener's error path, as RequestStateHandler.onError -> Utils.processError takes it: an ApiError's
        // message is what the alert shows
        assertFalse(response.hasResult());
        ResponseError error = response.getError();
        assertTrue(error instanceof ApiError);
        assertEquals("ERR007", ((ApiError) error).getCode());
        assertEquals("Wrong email or password.", error.getMessage());
        // not an invalid-key error (ERR001/ERR006), which would make the request manager drop the session for a new guest
        assertFalse(error instanceof InvalidAPIKeyError);
        AppHarness.idleFor(300);
        Customer after = app.getCustomerManager().getCustomer();
        assertEquals(guest.getId(), after.getId());
        assertEquals(guest.getToken(), after.getToken());
        assertTrue(after.isGuest());
    }
}
