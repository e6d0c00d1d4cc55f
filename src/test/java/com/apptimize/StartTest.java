/*
 * Checks that a started SDK runs the variant it enrolled the user in and returns the variable
 * value of that variant. Checkout is an ApptimizeTest whose baseline and variation1 methods record
 * which one ran; ExperimentsTest reuses it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    public static class Checkout extends ApptimizeTest {
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        public void variation1() {
            ran = "variation1";
        }
    }

    @Test
    public void startedSdkRunsTheEnrolledVariantAndReadsItsVariable() throws Exception {
        TestSdk.start();
        ApptimizeInternal sdk = Apptimize.getInternal();
        Checkout test = new Checkout();
        sdk.runTestByName("checkout_button", test);
        // The enrolled variant must be variation1, and button_label must give Buy now rather than
        // its default Buy.
        assertEquals("variation1", test.ran);
        assertEquals("Buy now", sdk.getVariableValue(new ApptimizeVar<>("button_label", "string", null, "Buy")));
    }
}
