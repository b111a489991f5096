/*
 * Robolectric tests that drive small utilities through their entry points. They cover log joining,
 * Base64 response decoding, RecyclerView item spacing, the hang-up listener's event and dismissal,
 * file base names, span colours from HTML, and the stored flag after a failed merge install. Each
 * test builds its own inputs and shares no state with the others.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.common.dialog.BaseDialog2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.notify.ClientTypeInfo;
import app.mibetix.MiniLocalStore;
import app.response.DecodedResponse;
import app.text.FileNamesKt;
import app.text.HtmlTagHandler;
import app.ui.layout.SpacingItemDecoration;
import ui.contract.VaInstallUtil;
import unnamed.HangUpClickListener;

/** Log and text utilities, small utilities and the unused listeners, through their own entries. */
@RunWith(RobolectricTestRunner.class)
public class SmallUtilitiesTest {

    @Test
    public void ncgLogJoinsMapsAndListsAndEndsEveryPartWithTheSeparator() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("k", "v");
        map.put("x", 1);
        // Trace: "a", then the map joined as k=v&x=1, the list joined as 1|2, and null printed as
        // "null". Every part, including the last, is followed by " >> ". With no arguments the
        // result is empty.
        assertEquals("a >> k=v&x=1 >> 1|2 >> null >> ", NcgLog.format("a", map, List.of(1, 2), null));
        assertEquals("", NcgLog.format());
    }

    @Test
    public void decodedResponseDecodesBase64DataAndKeepsTextThatIsNone() throws Exception {
        DecodedResponse response = new DecodedResponse(0);
        // "hi" is encoded with NO_WRAP and must decode back to "hi". JSON null yields "". "abcde"
        // has length 5, which no valid Base64 text can have, so it is kept unchanged.
        response.parseData(new JSONObject().put("data", Base64.encodeToString("hi".getBytes("UTF-8"), Base64.NO_WRAP)));
        assertEquals("hi", response.data);
        response.parseData(new JSONObject().put("data", JSONObject.NULL));
        assertEquals("", response.data);
        response.parseData(new JSONObject().put("data", "abcde"));
        assertEquals("abcde", response.data);
    }

    @Test
    public void spacingGivesEachItemHalfTheSpacingPerSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(activity);
        View item = new View(activity);
        item.setLayoutParams(new RecyclerView.LayoutParams(10, 10));
        Rect out = new Rect();
        // Arguments 15 and 8 give offsets of 8/2 = 4 left and right and 15/2 = 7 top and bottom
        // under integer division.
        new SpacingItemDecoration(15, 8).getItemOffsets(out, item, parent, new RecyclerView.State());
        assertEquals(new Rect(4, 7, 4, 7), out);
    }

    @Test
    public void hangUpButtonTwoAsksForTheMobileMenuAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is shown first so that dismissal by the listener can be observed.
        BaseDialog2 dialog = new BaseDialog2(activity, 0);
        dialog.show();
        List<ClientTypeInfo> seen = new ArrayList<>();
        // The subscriber records every ClientTypeInfo posted under "client type". It is registered
        // only around the click.
        Object subscriber = new Object() {
            @Subscribe("client type")
            public void on(ClientTypeInfo info) {
                seen.add(info);
            }
        };
        EventBusHolder.bus.register(subscriber);
        new HangUpClickListener(0, dialog).onClick(null);
        EventBusHolder.bus.unregister(subscriber);
        // Exactly one event is expected, and the dialog must be dismissed.
        assertEquals(1, seen.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void baseNamesDropPathAndExtensionButNotADirectoryDot() {
        // The extension dot is looked for only after the last slash. "a.b/c" gives "c", and a lone
        // space comes back unchanged.
        assertEquals("name", FileNamesKt.getBaseName("path/name.ext"));
        assertEquals("c", FileNamesKt.getBaseName("a.b/c"));
        assertEquals(" ", FileNamesKt.getBaseName(" "));
    }

    @Test
    public void aSpanColourStyleBecomesAForegroundColour() {
        Spanned text = Html.fromHtml("<span style=\"color: #ff0000;\">red</span>", 0, null, new HtmlTagHandler());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // The last ForegroundColorSpan is read, so the assertion rests on the last of any spans
        // found over the text.
        assertEquals(Color.RED, spans[spans.length - 1].getForegroundColor());
    }

    @Test
    public void aFailedMergeInstallIsStoredAndNoPackageIsAllowed() {
        // After disabling, the "va_2_install_failed" flag must read true and the example package
        // must be refused.
        VaInstallUtil.disableMergeInstall();
        assertTrue(MiniLocalStore.INSTANCE.getBooleanOrFalse("va_2_install_failed"));
        assertFalse(VaInstallUtil.isPackageAllowed("com.example"));
    }
}
