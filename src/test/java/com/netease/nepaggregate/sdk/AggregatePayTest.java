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

/** Jobs I-20, I-21: the wallet-app pay channel, the aggregate pay session and the wrapped pay data. */
@RunWith(RobolectricTestRunner.class)
public class AggregatePayTest {
    private final List<NEPAggregatePayResult> results = new ArrayList<>();

    @After
    public void unpaid() {
        PayTask.paidForTest = false;
    }

    private NEPAggregatePayResult pay(String order) throws InterruptedException {
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        new AliPayPolicy().startPay(screen.get(), order, results::add);
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    @Test
    public void walletPaymentEndsUnpaidUnlessATestSetsPaid() throws Exception {
        NEPAggregatePayResult cancelled = pay("order=1");
        assertEquals(PayCode.FAIL_CANCEL, cancelled.payCode);
        assertEquals(6001, cancelled.channelCode);

        results.clear();
        PayTask.paidForTest = true;
        NEPAggregatePayResult paid = pay("order=2");
        assertEquals(PayCode.SUCCESS, paid.payCode);
        assertEquals("order=2", paid.channelMemo);
    }

    @Test
    public void aNewPaySessionEndsTheOldOneAndClosesItsScreens() {
        NEPAggregatePayContext context = NEPAggregatePayContext.getInstance();
        NEPAggregatePay first = new NEPAggregatePay(results::add, null);
        context.setCurPayTask(first);
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();

        context.setCurPayTask(new NEPAggregatePay(results::add, null));

        assertTrue(screen.isFinishing());
        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertTrue(context.activities.isEmpty());
    }

    @Test
    public void wrappedPayDataSplitsBackIntoOptionsAndPayData() {
        String wrapped = EPayDataWrapFactory.wrap("pay", true, "card1");
        assertTrue(wrapped.startsWith("EPAYHEAD000000"));
        String[] parts = EPayDataWrapFactory.resolveWrapPayData(wrapped);
        assertEquals("pay", parts[0]);
        assertEquals("{\"addCardMode\":true,\"quickPayId\":\"card1\"}", parts[1]);
        assertArrayEquals(new String[] {"plain", null}, EPayDataWrapFactory.resolveWrapPayData("plain"));
    }
}
