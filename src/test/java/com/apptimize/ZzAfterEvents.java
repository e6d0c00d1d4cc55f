package com.apptimize;
import static org.junit.Assert.assertEquals;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class ZzAfterEvents {
    @Test
    public void t() throws Exception {
        ApptimizeInternal sdk = TestSdk.start();
        StartTest.Checkout test = new StartTest.Checkout();
        sdk.runTestByName("checkout_button", test);
        assertEquals("variation1", test.ran);
    }
}
