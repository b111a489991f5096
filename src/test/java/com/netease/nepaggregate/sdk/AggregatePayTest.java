/*
 * Exercises three pieces of the aggregate pay SDK under Robolectric, each through its public
 * calls. The first is the wallet pay policy, whose callback appends to the shared results list.
 * The second is the pay context, which ends the current session when a new one is set. The third
 * is the pay-data wrapper, whose wrap and resolve must round-trip. Two pieces of state carry
 * between calls: the static PayTask test flag, reset after every test, and the results list, which
 * the first test clears between its two payments.
 */
package com.netease.nepaggregate.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.netease.nepaggregate.sdk.alipay.AliPayPolicy;
import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult.PayCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The wallet-app pay channel, the aggregate pay session and the wrapped pay data. */
@RunWith(RobolectricTestRunner.class)
public class AggregatePayTest {
    /**
     * Every result a pay callback delivers lands here in arrival order. JUnit builds a new test
     * instance for each test method, so each test starts with an empty list.
     */
    private final List<NEPAggregatePayResult> results = new ArrayList<>();

    @After
    public void unpaid() {
        // The flag is static, so a test that set it would otherwise make later payments in the
        // same run report success.
        PayTask.paidForTest = false;
    }

    /**
     * Starts a wallet payment from a freshly set-up activity and returns the first result its
     * callback delivers.
     */
    private NEPAggregatePayResult pay(String order) throws InterruptedException {
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        new AliPayPolicy().startPay(screen.get(), order, results::add);
        // Polls at most 300 rounds of 10 ms, about 3 s. Each round idles the main looper so
        // callbacks posted there run. If nothing arrived, get(0) below throws and fails the test.
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    @Test
    public void walletPaymentEndsUnpaidUnlessATestSetsPaid() throws Exception {
        // With the flag unset the payment ends as FAIL_CANCEL. The list is cleared next because
        // pay always reads index 0.
        assertEquals(PayCode.FAIL_CANCEL, pay("order=1").payCode);
        results.clear();
        PayTask.paidForTest = true;
        assertEquals(PayCode.SUCCESS, pay("order=2").payCode);
    }

    @Test
    public void aNewPaySessionEndsTheOldOneAndClosesItsScreens() {
        NEPAggregatePayContext context = NEPAggregatePayContext.getInstance();
        NEPAggregatePay first = new NEPAggregatePay(results::add, null);
        context.setCurPayTask(first);
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();

        // Replacing the current task while the first is active finishes screens opened during the
        // first session. It also gives the first task's callback exactly one result, a null one.
        context.setCurPayTask(new NEPAggregatePay(results::add, null));

        assertTrue(screen.isFinishing());
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    @Test
    public void wrappedPayDataSplitsBackIntoOptionsAndPayData() {
        // Wrapping appends the addCardMode flag and quickPayId as a JSON second part. Resolving
        // unwrapped data returns it whole, with null in place of the options.
        String[] parts = EPayDataWrapFactory.resolveWrapPayData(EPayDataWrapFactory.wrap("pay", true, "card1"));
        assertArrayEquals(new String[] {"pay", "{\"addCardMode\":true,\"quickPayId\":\"card1\"}"}, parts);
        assertArrayEquals(new String[] {"plain", null}, EPayDataWrapFactory.resolveWrapPayData("plain"));
    }
}
