/*
 * Exercises the PC screen's input surface, key views and in-game menu against a StandInServer.
 * Setup stores a plan with id 1 holding one key, q, for game cloud_pc and selects it. It then
 * signs in, opens the game through PcGameTest.openPcGame, reports the display size and waits until
 * the server records the session. openMenu taps the floating ball, showPlan swaps in another plan
 * and switches to key-and-mouse mode, and tap, swipe and find drive and locate views. Results are
 * read from the menu's handler, the server's stored settings and plans, and the gateway commands
 * through commands and stripped.
 */
package com.netease.android.cloudgame.pc;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.gaming.core.launcher.LaunchPiecesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.pc.input.InputView;
import com.netease.android.cloudgame.pc.input.VirtualSimpleKeyBoardView;
import com.netease.android.cloudgame.pc.view.menu.KeySelectorButton;
import com.netease.android.cloudgame.pc.view.menu.MenuSeekBarView;
import com.netease.android.cloudgame.pc.view.menu.MenuView;
import com.netease.android.cloudgame.pc.virtualview.VirtualButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.event.EventBusHolder;
import app.gaming.input.keymap.KeyMappingLayout;
import app.gaming.keymapping.menu.SimpleKeyboardEditMenu;
import app.gaming.netstats.GamingRuntime;
import app.norsavio.CombineKeyView;
import app.norsavio.DirectionPadView;
import app.norsavio.DirectionPadView2;
import app.norsavio.GamepadKeyView;
import app.norsavio.IconKeyView;
import app.norsavio.NormalKeyView;
import app.norsavio.HalfScreenOverlay;
import app.norsavio.NorsaVioView;
import app.norsavio.ShowAllKeysView;
import com.netease.android.cloudgame.pc.virtualview.JoyPadBallView;
import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.Input.MouseType;
import d.a.a.a.a.streamconfig.InputConfig;
import gaming.menu.KeySelectorView;
import gaming.menu.PlanSelectorView;
import gaming.mobile.util.DimensionUtils;
import gaming.util.GamingUtil;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/** The PC screen's input surface, key views and in-game menu. */
@RunWith(RobolectricTestRunner.class)
public class PcMenuTest {
    private StandInServer server;
    private RuntimeActivity game;

    @Before
    public void openGame() throws InterruptedException {
        server = StandInServer.start(0).pointAppHere();
        // The user's plan with one key, selected for the keyboard.
        JsonObject plan = JsonParser.parseString("{\"id\":\"1\",\"name\":\"Mine\",\"type\":1,"
                + "\"mapping\":{\"keyboard_keys\":[{\"name\":\"q\",\"x\":100,\"y\":100}]}}").getAsJsonObject();
        server.state().keyMappings("cloud_pc").put("1", plan);
        // Plans are kept per game code, and the selected one is looked up by the same cloud_pc
        // code the game is opened with.
        server.state().selectedKeyMapping.put("cloud_pc", "1");
        MiniActivity launcher = Robolectric.buildActivity(MiniActivity.class).setup().get();
        ServiceLocator.get(PlatformContract.class).login(launcher, r -> { });
        waitFor(() -> AccountPref.getInstance().isLoggedIn());
        game = PcGameTest.openPcGame(server, launcher, "cloud_pc");
        ((GamingRuntime) GamingUtil.getRuntime(game)).getConfig().setDisplaySize(1280, 720);
        // Tests that send or read gateway traffic need the session to exist first.
        waitFor(() -> server.state().playing != null);
    }

    @After
    public void stop() throws InterruptedException {
        settle();
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        settle();
        server.stop();
    }

    private MenuView openMenu() {
        // The floating ball is reached through the menu's handler; a down and an up at one point
        // with zero times open the menu layout.
        MenuView menu = game.findViewById(R.id.runtime_menu);
        BallView ball = menu.menuHandler.floatingHandler.ballView;
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        return menu;
    }

    private List<String> commands(String prefix) {
        return PcGameTest.commands(server, prefix);
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order, and
     * returns the first match or null. With several matches the earliest in that order wins.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A down and an up at 5, 5 with one time stamp, so the view sees a tap with no movement.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void keyMouseModeFromTheMenuShowsThePlansKeyAndItReachesTheGame() throws InterruptedException {
        MenuView menu = openMenu();
        assertEquals(View.VISIBLE, menu.menuHandler.menuLayout.getVisibility());

        // Picking key-and-mouse mode shows its toast, closes the menu and saves key_mode 1 in the
        // server's common settings.
        game.findViewById(R.id.gaming_view_menu_key_mouse).performClick();
        assertEquals(game.getString(R.string.gaming_menu_key_mouse), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, menu.menuHandler.menuLayout.getVisibility());
        waitFor(() -> server.state().commonSettings.has("key_mode"));
        assertEquals(1, server.state().commonSettings.get("key_mode").getAsInt());

        InputView input = game.findViewById(R.id.runtime_input);
        // The layout is built after the plan arrives, so the wait covers both its creation and the
        // view for the plan's q key.
        waitFor(() -> input.keyMouseLayout != null && find(input.keyMouseLayout, NormalKeyView.class) != null);
        tap(find(input.keyMouseLayout, NormalKeyView.class));
        // A tap on that key reaches the gateway as a 104 and a 105 command, each with 81 and q.
        waitFor(() -> !commands("104 81 q").isEmpty() && !commands("105 81 q").isEmpty());
    }

    @Test
    public void theEditorsSavedPlanReachesTheKeyMappingsPath() throws InterruptedException {
        openMenu();
        game.findViewById(R.id.gaming_view_menu_key_mouse_edit).performClick();
        MenuView menu = game.findViewById(R.id.runtime_menu);
        PlanSelectorView selector = menu.menuHandler.planSelector;
        // The editor opens the plan list, loaded from the stand-in.
        waitFor(() -> selector != null && selector.plans != null && selector.plans.list != null);
        // The first listed plan is the one stored in setup, and it is marked current.
        assertEquals("Mine", selector.plans.list.get(0).name);
        assertEquals("1", selector.currentPlanId);

        // Modify puts the key-and-mouse layout into editing, which the following calls work on.
        selector.findViewById(R.id.gaming_view_plan_selector_modify).performClick();
        InputView input = game.findViewById(R.id.runtime_input);
        KeyMappingLayout layout = input.keyMouseLayout;
        // w is added at 300, 300, giving the edited plan two keys.
        layout.addKeyMapping(new Gson().fromJson("{\"name\":\"w\",\"x\":300,\"y\":300}", KeyMappingItem.class));
        // Saving asks for the plan's name; an empty one is refused.
        PlanSelectorView.save(((SimpleKeyboardEditMenu) layout.stateListener).editListener, layout.selectorStatus, layout.keyMappingItems);
        selector.nameEdit.setText("");
        selector.findViewById(R.id.gaming_view_plan_selector_dialog_sure).performClick();
        // With an empty name, the dialog's info line shows the empty-name message.
        assertEquals(game.getString(R.string.gaming_plan_selector_name_empty), selector.dialogInfo.getText().toString());

        selector.nameEdit.setText("Two keys");
        selector.findViewById(R.id.gaming_view_plan_selector_dialog_sure).performClick();
        // A valid name saves a second plan, which the server stores under id 2 with w in its
        // mapping.
        waitFor(() -> server.state().keyMappings("cloud_pc").size() == 2);
        JsonObject saved = server.state().keyMappings("cloud_pc").get("2");
        assertTrue(saved.get("mapping").toString().contains("\"w\""));
    }

    @Test
    public void aQualityPickedInTheMenuIsSwitchedByTheGatewayAndOneNotOfferedIsRefused() throws InterruptedException {
        // The quality check waits for the gateway's answer first, then picks middle from the menu.
        waitFor(() -> server.state().gatewayAnswer != null);
        MenuView menu = openMenu();
        View middle = game.findViewById(R.id.gaming_view_menu_check_middle);
        middle.performClick();
        assertEquals(View.GONE, menu.menuHandler.menuLayout.getVisibility());
        // Selection comes asynchronously; once middle is selected, the server's quality reads
        // middle and the success toast has shown.
        waitFor(middle::isSelected);
        assertEquals("middle", server.state().gatewayQuality);
        assertTrue(ShadowToast.showedToast(game.getString(R.string.gaming_quality_success)));

        // ultra is asked for directly, not through a button. The request fails with its toast
        // while the quality and the selected button stay at middle.
        menu.menuHandler.qualityMenu.requestQuality(GamingUtil.getRuntime(game), "ultra");
        waitFor(() -> ShadowToast.showedToast(game.getString(R.string.gaming_quality_fail)));
        assertEquals("middle", server.state().gatewayQuality);
        assertTrue(middle.isSelected());
    }

    @Test
    public void theSlidersSetMouseSensitivityAndKeyTransparencyAndSaveThem() throws InterruptedException {
        MenuView menu = openMenu();
        game.findViewById(R.id.gaming_view_menu_key_mouse).performClick();
        SeekBar sensitivity = menu.menuHandler.menuController.seekBar.seekBar;
        // The stop-tracking callback is called by hand, as a finger lift would call it. Progress
        // 100 gives a sensitivity of 2.0, which is kept locally and saved as pc_mouse_sensitivity.
        sensitivity.setProgress(100);
        shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
        assertEquals(2f, DimensionUtils.mouseSensitivity, 0.01f);
        waitFor(() -> server.state().commonSettings.has("pc_mouse_sensitivity"));
        assertEquals(2.0, server.state().commonSettings.get("pc_mouse_sensitivity").getAsDouble(), 0.01);

        // The transparency slider has no place in the menu's layout: built on its own.
        SeekBar transparency = new MenuSeekBarView(game, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.seekType, "1").build()).seekBar;
        // Transparency applies while the slider moves: baseAlpha already equals progress2Alpha(40)
        // before the stop callback, which then saves the raw progress 40.
        transparency.setProgress(40);
        InputView input = game.findViewById(R.id.runtime_input);
        assertEquals(CommonSettingResponse.progress2Alpha(40), input.keyMouseLayout.baseAlpha, 0.001f);
        shadowOf(transparency).getOnSeekBarChangeListener().onStopTrackingTouch(transparency);
        waitFor(() -> server.state().commonSettings.has("pc_key_transparency"));
        assertEquals(40, server.state().commonSettings.get("pc_key_transparency").getAsInt());
    }

    @Test
    public void theKeyPickerAddsAKeyOrACombinationOfKeysToThePlanBeingEdited() throws InterruptedException {
        openMenu();
        // The editor needs the plan list loaded before Modify can be pressed.
        game.findViewById(R.id.gaming_view_menu_key_mouse_edit).performClick();
        MenuView menu = game.findViewById(R.id.runtime_menu);
        waitFor(() -> menu.menuHandler.planSelector.plans != null);
        menu.menuHandler.planSelector.findViewById(R.id.gaming_view_plan_selector_modify).performClick();
        KeyMappingLayout layout = ((InputView) game.findViewById(R.id.runtime_input)).keyMouseLayout;

        // The add button opens the key picker. Picking one key closes it and appends that key to
        // the plan, here q from the first button.
        game.findViewById(R.id.gaming_keyboard_edit_add).performClick();
        KeySelectorView picker = menu.menuHandler.keySelector;
        assertEquals(View.VISIBLE, picker.getVisibility());
        waitFor(() -> find(picker, KeySelectorButton.class) != null);
        find(picker, KeySelectorButton.class).performClick();
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals("q", layout.keyMappingItems.get(layout.keyMappingItems.size() - 1).name);

        // A combination takes the keys picked in turn; Done needs two.
        game.findViewById(R.id.gaming_keyboard_edit_add_combine).performClick();
        // The key buttons share one parent, and children 1 and 2 are picked in turn. Done stays
        // disabled after the first pick, and the saved item is a combination of w then e.
        ViewGroup keys = (ViewGroup) find(picker, KeySelectorButton.class).getParent();
        keys.getChildAt(1).performClick();
        assertFalse(picker.keyboardPanel.saveButton.isEnabled());
        keys.getChildAt(2).performClick();
        picker.keyboardPanel.saveButton.performClick();
        assertEquals(View.GONE, picker.getVisibility());
        KeyMappingItem combo = layout.keyMappingItems.get(layout.keyMappingItems.size() - 1);
        assertTrue(combo.isCombine());
        assertEquals("w", combo.keys.get(0).name);
        assertEquals("e", combo.keys.get(1).name);
    }

    /** A touch on the view from one point to another, with time for the key's repeats and sends. */
    private static void swipe(View view, float x, float y, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Shows the key-and-mouse layout of the selected plan, made of the given keys. */
    private KeyMappingLayout showPlan(String keys) throws InterruptedException {
        server.state().keyMappings("cloud_pc").put("1", JsonParser.parseString("{\"id\":\"1\",\"name\":\"Mine\",\"type\":1,"
                + "\"mapping\":{\"keyboard_keys\":[" + keys.replace('\'', '"') + "]}}").getAsJsonObject());
        openMenu();
        game.findViewById(R.id.gaming_view_menu_key_mouse).performClick();
        InputView input = game.findViewById(R.id.runtime_input);
        waitFor(() -> input.keyMouseLayout != null && !input.keyMouseLayout.keyMappingItems.isEmpty());
        return input.keyMouseLayout;
    }

    @Test
    public void eachKeyViewOfThePlanSendsItsInputToTheGame() throws InterruptedException {
        // The plan holds ten items, among them a combination of q and w, a wheel of e and r, a
        // show-all key and a left joystick with state 16.
        KeyMappingLayout layout = showPlan("{'name':'button_a','x':8000,'y':10000},{'name':'dpad','x':20000,'y':10000},"
                + "{'name':'wasd','x':33000,'y':10000},{'name':'arrows','x':58000,'y':40000},"
                + "{'name':'mouse_left','x':46000,'y':10000},{'name':'mouse_wheel_up','x':58000,'y':10000},"
                + "{'name':'combine','x':8000,'y':40000,'keys':[{'name':'q'},{'name':'w'}]},"
                + "{'name':'wheel','x':20000,'y':40000,'keys':[{'name':'e','x':20000,'y':30000},{'name':'r','x':20000,'y':50000}]},"
                + "{'name':'show_all_key','x':33000,'y':40000},{'name':'left_joystick','x':46000,'y':40000,'state':16}");
        // Commands from loading the plan are cleared under the list's lock, so the list below
        // holds only what these touches send.
        synchronized (server.state().gatewayInputs) {
            server.state().gatewayInputs.clear();
        }
        // Each view of these five types is pressed in place, type by type and then in child order,
        // which fixes the order of the expected commands.
        for (Class<? extends View> type : java.util.Arrays.asList(GamepadKeyView.class, DirectionPadView.class, DirectionPadView2.class,
                IconKeyView.class, CombineKeyView.class)) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (type.isInstance(layout.getChildAt(i))) {
                    swipe(layout.getChildAt(i), 20, 5, 20, 5);
                }
            }
        }
        // The wheel sends the key of the sector the finger leaves it on.
        NorsaVioView wheel = find(layout, NorsaVioView.class);
        // Moving from the centre straight up to y 5 leaves the finger in the sector of e, so
        // exactly one 105 command for e is awaited.
        swipe(wheel, wheel.centerX, wheel.centerY, wheel.centerX, 5);
        waitFor(() -> commands("105 69 e").size() == 1);
        // The expected list is every command with prefix 1, in order, each with its last field cut
        // off by stripped.
        assertEquals("[112 0 0 0, 114 0 0 0, 112 0 0 12, 114 0 0 12, 104 87 w 0, 105 87 w 0, 104 38 ArrowUp 0, 105 38 ArrowUp 0, "
                + "131 1, 115 0 0, 100 0 0 0 0, 102 0 0 0, 101 0 0 0 0, 103 0 0 0 1, 103 0 0 0 1, "
                + "104 81 q 0, 104 87 w 0, 105 87 w 0, 105 81 q 0, 104 69 e 0, 105 69 e 0]", stripped("1").toString());

        // The left half-screen stick comes to the finger on the left half and moves from there.
        JoyPadBallView stick = find(layout, JoyPadBallView.class);
        View leftHalf = find(layout, HalfScreenOverlay.HalfScreenDropArea.class);
        long now = SystemClock.uptimeMillis();
        // A down at 60, 300 on the left drop area moves the stick so its centre sits there within
        // 1 px.
        leftHalf.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, 300, 0));
        assertEquals(60, stick.getLeft() + stick.getWidth() / 2f, 1);
        assertEquals(300, stick.getTop() + stick.getHeight() / 2f, 1);
        // Moving 20 px straight up and lifting gives two commands with prefix 113 0 1; the first
        // goes on with 0.0 and a negative fraction.
        leftHalf.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 280, 0));
        leftHalf.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 280, 0));
        waitFor(() -> commands("113 0 1 ").size() == 2);
        assertTrue(commands("113 0 1 ").get(0).startsWith("113 0 1 0.0 -0."));

        // Show-all hides every other key, then shows them again.
        ShowAllKeysView showAll = find(layout, ShowAllKeysView.class);
        // show-all itself stays visible while hiding the wheel, and a second click shows the wheel
        // again.
        showAll.performClick();
        assertEquals(View.GONE, wheel.getVisibility());
        assertEquals(View.VISIBLE, showAll.getVisibility());
        showAll.performClick();
        assertEquals(View.VISIBLE, wheel.getVisibility());
    }

    @Test
    public void inTheEditorAKeyDraggedToTheEdgeOfAnotherMergesWithItIntoAWheel() throws InterruptedException {
        KeyMappingLayout layout = showPlan("{'name':'q','x':10000,'y':30000},{'name':'w','x':20000,'y':30000}");
        openMenu();
        game.findViewById(R.id.gaming_view_menu_key_mouse_edit).performClick();
        MenuView menu = game.findViewById(R.id.runtime_menu);
        waitFor(() -> menu.menuHandler.planSelector.plans != null);
        menu.menuHandler.planSelector.findViewById(R.id.gaming_view_plan_selector_modify).performClick();
        // Keys 71 px apart: q dragged 51 px right stands at its own radius (20 px) from w.
        NormalKeyView q = find(layout, NormalKeyView.class);
        long now = SystemClock.uptimeMillis();
        // The drag runs inside q from 20, 20 to 71, 20 over 100 ms.
        q.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        q.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 71, 20, 0));
        q.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 71, 20, 0));

        // The move shifts q's stored x past 10000 and marks the edit menu as edited. The merge
        // leaves one wheel item, whose view lists w before q.
        assertTrue(q.get().x > 10000);
        assertTrue(((SimpleKeyboardEditMenu) layout.stateListener).defaultMenu.edited);
        assertEquals(1, layout.keyMappingItems.size());
        KeyMappingItem wheel = layout.keyMappingItems.get(0);
        assertEquals("wheel", wheel.name);
        assertEquals("[w, q]", find(layout, NorsaVioView.class).keys.stream().map(k -> k.name).collect(Collectors.toList()).toString());
        assertEquals(2, wheel.keys.size());
    }

    /** The game's commands starting with the prefix, without their closing time stamps. */
    private List<String> stripped(String prefix) {
        // Cuts each command at its last space. Every matching command needs at least one space,
        // since a missing one gives index -1 and substring throws.
        List<String> out = new ArrayList<>();
        for (String command : commands(prefix)) {
            out.add(command.substring(0, command.lastIndexOf(' ')));
        }
        return out;
    }

    @Test
    public void aPayRequestOfTheGameGoesToTheWalletAndTheUnpaidAnswerGoesBack() throws InterruptedException {
        String request = "{\"methodId\":\"payAli\",\"params\":\"order=1\"}";
        // The server sends the game's request as command 109, with the JSON in Base64 without line
        // breaks. The reply comes back as a 134 command starting with the Base64 of the code 12
        // answer.
        server.gatewayInput("109 " + Base64.encodeToString(request.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        waitFor(() -> !commands("134 ").isEmpty());
        String unpaid = Base64.encodeToString("{\"code\":12}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertTrue(commands("134 ").get(0).startsWith("134 " + unpaid));
    }

    @Test
    public void simpleKeyboardKeysReachTheGameAndItsQuitRestoresTheLayout() throws InterruptedException {
        // Posting an input config with the simple keyboard type and no mouse shows the simple
        // keyboard on the input view.
        EventBusHolder.bus.post(new InputConfig(KeyBoardType.SIMPLE_KEYBOARD, MouseType.NONE));
        InputView input = game.findViewById(R.id.runtime_input);
        VirtualSimpleKeyBoardView keyboard = input.simpleKeyBoardView;
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // Switching to the text pad sends exactly one 136 1 command, and its quit button hides the
        // keyboard and sends one 136 0.
        keyboard.useTextOrNumberPad(true);
        waitFor(() -> commands("136 1").size() == 1);

        // The first VirtualButton in the text pad is q, which reaches the gateway with code 81.
        tap(find(keyboard.findViewById(R.id.gaming_view_keyboard_text), VirtualButton.class));
        waitFor(() -> !commands("104 81 q").isEmpty() && !commands("105 81 q").isEmpty());

        keyboard.findViewById(R.id.gaming_view_keyboard_text_quit).performClick();
        assertEquals(View.GONE, keyboard.getVisibility());
        waitFor(() -> commands("136 0").size() == 1);
    }
}
