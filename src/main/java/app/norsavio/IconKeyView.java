/*
 * Shows a mouse button or wheel key as an icon on an overlay and turns its touches into mouse
 * input for the running game session. onTouch checks edit mode first and sends touches to the
 * dragger. Otherwise the key type, plus the lock and move flags, picks one of four handlers. Each
 * handler first offers the event to the session's runtime plugin through dispatchInput, and falls
 * back to DimensionUtils.dispatcher only when that returns false. bind must run before touches
 * arrive, because it sets keyItem before updateItem derives the lock and move flags from it. Lock
 * repeats and wheel steps run as runnables posted on the view and are removed when it detaches.
 */
package app.norsavio;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.pc.R;

import app.gaming.netstats.GamingContext;
import gaming.mobile.util.DimensionUtils;
import gaming.util.GamingUtil;

import java.util.Objects;

public final class IconKeyView extends AppCompatImageView implements KeyItemView, View.OnTouchListener {

    /**
     * Set by bind; setEdit installs the click forwarder only when this is non-null.
     */
    @Nullable
    public HalfScreenProvider halfScreenDelegate = null;
    @Nullable
    public KeyMappingItem keyItem;
    /**
     * Receives every touch while editMode is true; rebuilt on each bind.
     */
    public NorsaVioDragger dragHandler;
    /**
     * Looked up from the context once, in the constructor. When it is null, dispatchInput returns
     * false, so every event takes the dispatcher fallback.
     */
    @Nullable
    public final GamingContext inputSession;


    public boolean editMode = false;

    public IconKeyView(@NonNull final Context context) {
        super(context, null, 0);
        inputSession = GamingUtil.getRuntime(context);
        setBackgroundResource(R.drawable.gaming_icon_normalkey_bg);
        setOnTouchListener(this);
    }

    /**
     * Volatile because it is read again inside runnables posted to the view. It gates the wheel
     * repeat: clearing it makes the next pending step return without sending.
     */
    public volatile boolean pressed = false;
    /**
     * Flips on each lock press; while true, the lock repeat keeps resending the press.
     */
    public volatile boolean toggled = false;

    /**
     * Derived in updateItem from keyItem; chooses between lock, move and plain press handling for
     * the button types.
     */
    public boolean isLockType = false;
    public boolean isMouseMoveType = false;

    /**
     * Last finger position seen by handleMoveTouch, used to turn each move event into a delta.
     */
    public float lastX;
    public float lastY;
    /**
     * Point of the latest lock press, read by the repeat task, since the event itself is recycled
     * after dispatch.
     */
    public float repeatX;
    public float repeatY;

    /**
     * The currently posted wheel step. It is replaced on each reschedule, so removeCallbacks on
     * release cancels the newest one.
     */
    @Nullable
    public Runnable pressRunnable;
    @Nullable
    public Runnable repeatRunnable;

    /**
     * Order matters here. keyItem is set before updateItem, which reads it for the lock and move
     * flags. The delegate is set before setEdit, which needs it for the click forwarder. setScale
     * also writes the scale back into item.
     */
    @Override
    public KeyItemView bind(KeyMappingItem item, boolean editMode, HalfScreenProvider delegate) {
        keyItem = item;
        halfScreenDelegate = delegate;
        dragHandler = new NorsaVioDragger(item, delegate, null);
        updateItem(item);
        setEdit(editMode);
        setScale(item.scale);
        return this;
    }

    @Nullable
    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    /**
     * Padding grows by 1 dp while pressed, so with FIT_CENTER the icon draws slightly smaller
     * while the key is held.
     */
    public final void updatePadding(boolean pressed) {
        int padding = DimensionUtils.dp(pressed ? 11 : 10);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Clearing pressed and removing both runnables stops wheel steps and lock repeats once the
     * view leaves the window; repeatInput also refuses to post while detached.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pressed = false;
        if (pressRunnable != null) {
            removeCallbacks(pressRunnable);
        }
        if (repeatRunnable != null) {
            removeCallbacks(repeatRunnable);
        }
    }

    /**
     * Returns true only when the session and its runtime plugin exist and onJoystickMotion accepts
     * the event. Callers pass action 0 on touch down, 1 on release and 2 on move; for a move,
     * button is -1 and extA/extB carry the deltas.
     */
    public final boolean dispatchInput(int button, int action, float extA, float extB, float x, float y) {
        if (inputSession == null || inputSession.getRuntimePlugin() == null) {
            return false;
        }
        return inputSession.getRuntimePlugin().onJoystickMotion(button, action, extA, extB, x, y);
    }

    /**
     * In edit mode every touch goes to the dragger and is consumed. Otherwise the key type picks
     * the button index passed on: type 2 sends 0, type 3 sends 2 and type 4 sends 1. Types 5 and 6
     * drive the wheel, and any other type is left unhandled.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (editMode && dragHandler != null) {
            dragHandler.onTouch(v, event);
            return true;
        }
        if (keyItem == null) {
            return false;
        }
        switch (keyItem.type()) {
            case 2: { // left button
                if (isLockType) {
                    return handleLockTouch(v, event, 0);
                } else if (isMouseMoveType) {
                    return handleMoveTouch(v, event, 0);
                } else {
                    return handlePressTouch(v, event, 0);
                }
            }
            case 3: { // right button
                if (isLockType) {
                    return handleLockTouch(v, event, 2);
                } else if (isMouseMoveType) {
                    return handleMoveTouch(v, event, 2);
                } else {
                    return handlePressTouch(v, event, 2);
                }
            }
            case 4: { // middle button
                if (isLockType) {
                    return handleLockTouch(v, event, 1);
                } else if (isMouseMoveType) {
                    return handleMoveTouch(v, event, 1);
                }
                return handlePressTouch(v, event, 1);
            }
            case 5: { // wheel up
                return handleRollerTouch(v, event, true);
            }
            case 6: { // wheel down
                return handleRollerTouch(v, event, false);
            }
            default:
                return false;
        }
    }

    /**
     * Sends one down on ACTION_DOWN and one up on release, cancel or outside; the fallback uses
     * codes 100 and 101. Returning true for every action, moves included, keeps the gesture's
     * later events coming to this view.
     */
    public final boolean handlePressTouch(View v, MotionEvent event, final int button) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                DimensionUtils.markTouched(v);
                v.setPressed(true);
                updatePadding(true);
                if (inputSession != null) {
                    inputSession.setInputConnected(true);
                }
                if (dispatchInput(button, 0, 0, 0, x, y)) {
                    return true;
                }
                DimensionUtils.dispatcher.sendKey(inputSession, 100, button, 0, 0, 0);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                v.setPressed(false);
                updatePadding(false);
                if (dispatchInput(button, 1, 0, 0, x, y)) {
                    return true;
                }
                DimensionUtils.dispatcher.sendKey(inputSession, 101, button, 0, 0, 0);
                return true;
            }
        }
        return true;
    }

    /**
     * Holds the button down while the finger drags and sends each move as the difference from the
     * previous event. Example: lastX 100 and a move to 112 give deltaX 12, then lastX becomes 112,
     * so the next delta starts there. The fallback scales the deltas through DimensionUtils before
     * sendMove.
     */
    public final boolean handleMoveTouch(View v, MotionEvent event, final int button) {
        float curX = event.getX(), curY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                DimensionUtils.markTouched(v);
                v.setPressed(true);
                updatePadding(true);
                // Seeding lastX/lastY on down keeps the first move's delta from being measured
                // against a stale position.
                lastX = curX;
                lastY = curY;
                if (inputSession != null) {
                    inputSession.setInputConnected(true);
                }
                if (dispatchInput(button, 0, 0, 0, curX, curY)) {
                    return true;
                }
                DimensionUtils.dispatcher.sendKey(inputSession, 100, button, 0, 0, 0);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                double deltaX = (curX - lastX);
                double deltaY = (curY - lastY);
                lastX = curX;
                lastY = curY;
                if (dispatchInput(-1, 2, (float) deltaX, (float) deltaY, curX, curY)) {
                    return true;
                }
                DimensionUtils.dispatcher.sendMove(inputSession, 102, 0,
                        DimensionUtils.scaleDeltaX(deltaX), DimensionUtils.scaleDeltaY(deltaY));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                v.setPressed(false);
                updatePadding(false);
                if (dispatchInput(button, 1, 0, 0, curX, curY)) {
                    return true;
                }
                // After sending the release, this case falls through to default, which returns
                // true.
                DimensionUtils.dispatcher.sendKey(inputSession, 101, button, 0, 0, 0);
            }
            default:
                return true;
        }
    }

    /**
     * Each down flips toggled, so one tap latches the button and the next tap releases it; up
     * events do nothing. The tap point is stored in repeatX/repeatY before repeatInput runs, so
     * the repeat task reuses it.
     */
    public final boolean handleLockTouch(View v, MotionEvent event, final int button) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (inputSession != null) {
                    inputSession.setInputConnected(true);
                }
                synchronized (this) {
                    toggled = !toggled;
                }
                DimensionUtils.markTouched(v);
                v.setPressed(toggled);
                updatePadding(toggled);
                repeatX = event.getX();
                repeatY = event.getY();
                repeatInput(button, repeatX, repeatY);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return true;
        }
    }

    /**
     * Sends the current state at once: down (fallback 100) while toggled, up (101) otherwise.
     * While toggled, on an attached view whose item is a lock key, it reposts repeatRunnable after
     * 500 ms, and each run calls back here. A latched button is therefore resent every half second
     * until the next tap clears toggled and the pending run exits early.
     */
    @UiThread
    public final void repeatInput(final int button, final float x, final float y) {
        if (!dispatchInput(button, toggled ? 0 : 1, 0, 0, x, y)) {
            DimensionUtils.dispatcher.sendKey(inputSession,
                    toggled ? 100 : 101, button, 0, 0, 0);
        }
        // Because the runnable is built only once, the button it repeats is the one passed on the
        // first call.
        if (repeatRunnable == null) {
            // Built once and reused by later calls; it reads the point of the latest press.
            repeatRunnable =
                    () -> {
                        if (!toggled || keyItem == null || inputSession == null) {
                            return;
                        }
                        repeatInput(button, repeatX, repeatY);
                    };
        }
        if (!ViewCompat.isAttachedToWindow(IconKeyView.this)) {
            return;
        }
        if (repeatRunnable == null) {
            return;
        }
        if (!toggled) {
            return;
        }
        if (keyItem != null && keyItem.isLock()) {
            // Removing before posting keeps at most one repeat queued, even when taps come
            // quickly.
            removeCallbacks(repeatRunnable);
            postDelayed(repeatRunnable, 500);
        }
    }

    /**
     * Holding the key sends one wheel step (fallback code 103, +1 for up, -1 for down) 48 ms after
     * the press and then every 48 ms through scheduleRoller, so a 480 ms hold gives about 10
     * steps. A tap shorter than 48 ms sends nothing. Release removes the pending step and clears
     * pressed. Unlike the other handlers, this one returns false for actions it does not list.
     */
    public final boolean handleRollerTouch(View v, MotionEvent event, final boolean isUp) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                DimensionUtils.markTouched(v);
                v.setPressed(true);
                updatePadding(true);
                pressed = true;
                pressRunnable = () -> {
                    if (!pressed)
                        return;
                    DimensionUtils.dispatcher.sendKey(inputSession, 103, 0, 0, 0, isUp ? 1 : -1);
                    scheduleRoller(isUp);
                };
                postDelayed(pressRunnable, 48);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                v.setPressed(false);
                updatePadding(false);
                if (pressRunnable != null) {
                    removeCallbacks(pressRunnable);
                }
                pressed = false;
                return true;
            default:
                return false;
        }
    }

    /**
     * Each step posts the next one. The chain ends when pressed is false at run time or when the
     * callback is removed.
     */
    public final void scheduleRoller(final boolean isUp) {
        pressRunnable = () -> {
            if (!pressed)
                return;
            DimensionUtils.dispatcher.sendKey(inputSession, 103, 0, 0, 0, isUp ? 1 : -1);
            scheduleRoller(isUp);
        };
        postDelayed(pressRunnable,  48);
    }

    /**
     * Places a 40 dp square at margins derived from the item's x and y and adds it to rootLayout.
     * Centring the pivot makes view scaling happen around the key's middle. bind is not called
     * here.
     */
    public static IconKeyView createInLayout(@NonNull FrameLayout rootLayout, @NonNull final KeyMappingItem keyMappingItem) {
        int keySize = DimensionUtils.dp(40);
        IconKeyView keyView = new IconKeyView(rootLayout.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(keySize, keySize);
        lp.topMargin = DimensionUtils.topPosition(keyMappingItem.y, keySize);
        lp.leftMargin = DimensionUtils.leftPosition(keyMappingItem.x, keySize);
        rootLayout.addView(keyView, lp);
        keyView.setPivotX(keySize / 2f);
        keyView.setPivotY(keySize / 2f);
        return keyView;
    }

    /**
     * In edit mode, clicks go to a KeyClickForwarder for the delegate; leaving edit mode, or
     * having no delegate, clears the listener.
     */
    @Override
    public final void setEdit(boolean edit) {
        this.editMode = edit;
        View.OnClickListener listener = edit && halfScreenDelegate != null ?
                new KeyClickForwarder(Objects.requireNonNull(halfScreenDelegate)) : null;
        super.setOnClickListener(listener);
    }

    /**
     * Writes the scale back into keyItem so the stored mapping matches what is shown.
     */
    @Override
    public void setScale(int scale) {
        GamingUtil.scaleView(this, scale);
        if (keyItem != null) {
            keyItem.scale = scale;
        }
    }

    /**
     * Rejects any type outside 2 to 6 by returning false without changing anything. Otherwise it
     * clears toggled, rereads the lock and move flags from keyItem rather than item, resets the
     * padding and picks the icon for the type.
     */
    @Override
    public final boolean updateItem(KeyMappingItem item) {
        int type = item.type();
        if (!item.oneOfType(3, 2, 4, 5, 6)) {
            return false;
        }
        toggled = false;
        isLockType = keyItem != null && keyItem.isLock();
        isMouseMoveType = keyItem != null && keyItem.isMouseMove();

        setScaleType(ImageView.ScaleType.FIT_CENTER);
        updatePadding(false);
        int selectIconId;
        switch (type) {
            case 2: {
                selectIconId = R.drawable.gaming_icon_keyselect_leftclick_max;
                break;
            }
            case 3: {
                selectIconId = R.drawable.gaming_icon_keyselect_rightclick_max;
                break;
            }
            case 4: {
                selectIconId = R.drawable.gaming_icon_keyselect_roller_max;
                break;
            }
            case 6: {
                selectIconId = R.drawable.gaming_icon_keyselect_rollerdown_max;
                break;
            }
            case 5: {
                selectIconId = R.drawable.gaming_icon_keyselect_rollerup_max;
                break;
            }
            default: {
                return true;
            }
        }
        setImageResource(selectIconId);
        return true;
    }
}
