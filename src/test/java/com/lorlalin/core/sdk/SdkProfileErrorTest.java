/*
 * Builds the host activity with call 2 and a token the freshly seeded server does not know, then
 * builds the PrepareSDKActivity the host asked to start, since Robolectric only records activity
 * starts. The test turns the main looper until the prepare screen finishes, checks that it started
 * nothing, and hands its result to the host to check the cancel code and the error it carries.
 */
package com.lorlalin.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorlalin.core.sdk.app.SDKError;
import com.lorlalin.core.sdk.prepare.PrepareSDKActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A new host customer (a token the server has not seen) whose e-mail belongs to another account:
 * the server refuses the profile update, no screen opens and the host gets the SDK's server error.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkProfileErrorTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void refusedProfileUpdateReturnsServerErrorToHost() {
        SdkPresentTest.HostActivity host = Robolectric.buildActivity(SdkPresentTest.HostActivity.class,
                new Intent().putExtra("call", 2).putExtra("token", "no-such-token")).setup().get();
        ShadowActivity.IntentForResult toPrepare = shadowOf(host).getNextStartedActivityForResult();
        PrepareSDKActivity prepare = Robolectric.buildActivity(PrepareSDKActivity.class, toPrepare.intent).setup().get();

        // The profile request runs off the main thread, so idleUntil keeps turning the looper
        // until its answer arrives, giving up after 10 s.
        assertTrue(AppHarness.idleUntil(prepare::isFinishing, 10000));
        assertNull(shadowOf(prepare).getNextStartedActivityForResult());
        shadowOf(host).receiveResult(toPrepare.intent, shadowOf(prepare).getResultCode(), shadowOf(prepare).getResultIntent());
        // Index 1 of the host's recorded result is the result code it received.
        assertEquals(Activity.RESULT_CANCELED, host.results.get(0)[1]);
        // The error is read from the prepare screen's own result intent, the same one just handed
        // to the host.
        SDKError error = shadowOf(prepare).getResultIntent().getParcelableExtra(MaeganSDK.RESULT_ERROR);
        assertEquals(SDKError.MGN_ERROR_CODE_SERVER_CODE, error.getCode());
    }
}
