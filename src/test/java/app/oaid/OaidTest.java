/*
 * OaidManager's answers are checked through its static supported flag and listener, and the two
 * vendor binder proxies are checked by backing them with in-process Binder subclasses. Each Binder
 * plays the remote service: onTransact enforces the expected interface token and writes a reply,
 * so the proxy's marshalling of transaction code, arguments, return value and exceptions is tested
 * without a real service.
 */
package app.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import com.bun.supplier.IdSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import asus.did.AsusDidInterface;
import heytap.openid.aidl.OpenIdAidlInterface;

/** OAID and the vendor OAID binders, through their own entries. */
@RunWith(RobolectricTestRunner.class)
public class OaidTest {

    @Test
    public void waitingCallbacksGetTheSdkAnswerOnceAndBlankFallsBackToTheManager() {
        List<String> got = new ArrayList<>();
        // Before the SDK has answered, getOaid calls back at once with null.
        OaidManager.INSTANCE.getOaid(got::add);
        assertEquals(1, got.size());
        assertNull(got.get(0));

        OaidManager.supported = true;
        // With supported set, a blank result is held back instead of passed on. The size staying
        // at 1 shows the callback is waiting for the manager.
        new OaidFallbackCallback(got::add).onResult(" ");
        assertEquals(1, got.size());
        // The SDK answer reaches the waiting fallback callback and then the new getOaid call,
        // giving the two "oaid-1" entries. A non-blank fallback result passes straight through.
        OaidManager.listener.OnSupport(true, supplier("oaid-1"));
        OaidManager.INSTANCE.getOaid(got::add);
        new OaidFallbackCallback(got::add).onResult("from-ads");
        assertEquals(List.of("oaid-1", "oaid-1", "from-ads"), got.subList(1, 4));

        // An SDK OAID that is only whitespace is answered as null.
        OaidManager.listener.OnSupport(true, supplier("  "));
        OaidManager.INSTANCE.getOaid(got::add);
        assertNull(got.get(4));
    }

    @Test
    public void vendorProxiesSendTheirDescriptorCodeAndArgumentsAndReadTheReply() {
        Binder heytap = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws if the proxy wrote a different token.
                data.enforceInterface("com.heytap.openid.IOpenID");
                reply.writeNoException();
                // The reply echoes the code and the three string arguments in order, so
                // "1:pkg/OUID/sig" pins down both.
                reply.writeString(code + ":" + data.readString() + "/" + data.readString() + "/" + data.readString());
                return true;
            }
        };
        assertEquals("1:pkg/OUID/sig", OpenIdAidlInterface.OpenIdAidlStub.asInterface(heytap)
                .queryIdentifier("pkg", "OUID", "sig"));

        List<Integer> codes = new ArrayList<>();
        Binder asusService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                codes.add(code);
                reply.writeNoException();
                if (code == 1) {
                    reply.writeInt(1);
                } else {
                    reply.writeString("asus-oaid");
                }
                return true;
            }
        };
        AsusDidInterface asus = AsusDidInterface.AsusDidStub.asInterface(asusService);
        assertTrue(asus.isSupport());
        assertEquals("asus-oaid", asus.getOAID());
        // isSupport goes out as code 1 and reads an int, where 1 means true; getOAID goes out as
        // code 3 and reads a string.
        assertEquals(List.of(1, 3), codes);
    }

    @Test(expected = SecurityException.class)
    public void aRemoteExceptionReachesTheCaller() {
        Binder refusing = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The exception is written into the reply parcel, and the proxy's readException
                // rethrows it in the caller.
                reply.writeException(new SecurityException("no id"));
                return true;
            }
        };
        OpenIdAidlInterface.OpenIdAidlStub.asInterface(refusing).queryIdentifier("pkg", "OUID", "sig");
    }

    /**
     * An IdSupplier that always reports support and returns the given OAID unchanged.
     */
    private static IdSupplier supplier(String oaid) {
        return new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        };
    }
}
