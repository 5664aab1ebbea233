/*
 * Checks that ResponseWrapper.waitForResult on a response built from an error throws that same
 * error object instead of returning.
 */
package com.lorlalin.core.libs;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.util.ResponseWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseWrapperTest {

    /** A wrapped error response fails the wait with its error, as a finished request's wait does. */
    @Test
    public void waitOnErrorResponseThrowsItsError() throws Exception {
        ResponseError error = new ResponseError("Not found");
        try {
            new ResponseWrapper<String>(Response.<String>fromError(error)).waitForResult();
            fail("the error was returned as a null result");
        } catch (ResponseError e) {
            // assertSame checks identity, so a new error with the same message would fail.
            assertSame(error, e);
        }
    }
}
