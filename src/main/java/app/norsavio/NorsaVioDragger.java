/*
 * Drags a key view inside the key-mapping layout by rewriting its FrameLayout margins, and
 * regroups wheel parts as they are dragged. onTouch drives everything: ACTION_DOWN stores the
 * start margins and raw touch point, and each ACTION_MOVE turns the raw-coordinate delta into a
 * clamped margin change through moveView. moveView carries any contained wheel parts along and
 * mirrors the position into the KeyMappingItem. After that step, the dragged part is tested
 * against its own wheel, locked wheels and loose keys. On release the part is handed to its
 * wheel's removePart, and a non-null callback is always read as a KeyMappingLayout whose item
 * list, key finder and menu are updated here.
 */
package app.norsavio;

import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.gaming.input.keymap.KeyDistanceCalculator;
import app.gaming.input.keymap.KeyMappingLayout;
import app.gaming.input.keymap.KeySlotMatcher;
import app.gaming.keymapping.menu.BaseMenu;
import gaming.mobile.util.DimensionUtils;
import gaming.util.GamingUtil;

import java.util.Collection;

/**
 * 拖动按键视图，并处理轮盘子按钮的加入与移出
 */
public final class NorsaVioDragger {

    /**
     * Item whose x and y moveView rewrites after every step so the stored position follows the
     * margins; when null only the view moves.
     */
    @Nullable
    public final KeyMappingItem keyMappingItem;
    /**
     * When non-null, onTouch casts it to KeyMappingLayout; when null, the edited flag and all
     * wheel regrouping are skipped.
     */
    @Nullable
    public final HalfScreenProvider callback;
    @Nullable
    public final MoveListener moveListener;

    /**
     * Raw screen point reached by the whole-pixel deltas applied so far, not necessarily the last
     * reported touch point.
     */
    public float lastRawX = 0.0F;
    public float lastRawY = 0.0F;
    public float touchX = 0.0F;
    public float touchY = 0.0F;

    /**
     * Margins at ACTION_DOWN, so the slop check measures total displacement since the press rather
     * than the size of a single move.
     */
    public int startLeftMargin;
    public int startTopMargin;

    public GestureDetector gestureDetector;
    /**
     * Set on ACTION_DOWN and cleared on up, cancel or outside, so it is non-null only while a drag
     * is in progress.
     */
    public View draggedView;
    public final int touchSlop = GamingUtil.dpToPxInt(10);

    /**
     * If interceptMove returns true, onTouch skips moveView for that step; onMoved receives the
     * delta left after clamping.
     */
    public interface MoveListener {
        boolean interceptMove(@NonNull View view, float dx, float dy);

        void onMoved(@NonNull View view, float dx, float dy);
    }


    public NorsaVioDragger(@Nullable KeyMappingItem keyMappingItem, @Nullable HalfScreenProvider callback, @Nullable MoveListener moveListener) {
        this.keyMappingItem = keyMappingItem;
        this.callback = callback;
        this.moveListener = moveListener;
    }

    /**
     * 原地移动轮盘子按钮
     */
    public static void moveWheelParts(View view, float dx, float dy) {
        // Only containers own parts, so any other view makes this a no-op.
        if (!(view instanceof NorsaVioContainer)) {
            return;
        }
        NorsaVioContainer container = (NorsaVioContainer) view;
        Collection<NorsaVioPart> subParts = container.getNorsaVioPartAbles();
        for (NorsaVioPart part : subParts) {
            View v = part.getView();
            if (!(v.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                continue;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            // Each part shifts by the container's delta but is clamped on its own, so a part near
            // an edge can stop while the container keeps moving.
            placeWheelPart(part, (int) (lp.leftMargin + dx), (int) (lp.topMargin + dy));
        }
    }

    /**
     * Positions one part and stores the result in the part's item; a view without margin params is
     * left untouched.
     */
    public static void placeWheelPart(NorsaVioPart norsaVioPart, int leftMargin, int topMargin) {
        View v = norsaVioPart.getView();
        if (!(v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // Clamping happens before the item conversion so x and y describe where the view actually
        // sits.
        lp.leftMargin = DimensionUtils.clampLeftMargin(v, leftMargin);
        lp.topMargin = DimensionUtils.clampTopMargin(v, topMargin);
        KeyMappingItem item = norsaVioPart.get();
        if (item != null) {
            item.x = DimensionUtils.toItemX(lp.leftMargin, v.getWidth());
            item.y = DimensionUtils.toItemY(lp.topMargin, v.getHeight());
        }
    }

    /**
     * Requires FrameLayout.LayoutParams on the view; the cast throws for any other params type.
     */
    public void moveView(View view, float dx, float dy) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        int oldTopMargin = lp.topMargin;
        int oldLeftMargin = lp.leftMargin;

        lp.topMargin = DimensionUtils.clampTopMargin(view, (int) (lp.topMargin + dy));
        lp.leftMargin = DimensionUtils.clampLeftMargin(view, (int) (lp.leftMargin + dx));

        if (keyMappingItem != null) {
            keyMappingItem.x = DimensionUtils.toItemX(lp.leftMargin, view.getWidth());
            keyMappingItem.y = DimensionUtils.toItemY(lp.topMargin, view.getHeight());
        }

        view.setLayoutParams(lp);

        // 移动小按钮位置
        int diffX = lp.leftMargin - oldLeftMargin;
        int diffY = lp.topMargin - oldTopMargin;
        // The delta is taken after clamping, so parts and listener get the movement actually
        // applied: asking for dx 20 with only 8px left before the edge gives diffX 8.
        moveWheelParts(view, diffX, diffY);
        if (moveListener != null) {
            moveListener.onMoved(view, diffX, diffY);
        }
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Created lazily on the first event and then reused for all later events.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(new KeyGestureListener(this));
        }
        gestureDetector.onTouchEvent(motionEvent);
        float rawX = motionEvent.getRawX();
        float rawY = motionEvent.getRawY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                draggedView = view;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                startLeftMargin = lp.leftMargin;
                startTopMargin = lp.topMargin;
                lastRawX = rawX;
                lastRawY = rawY;
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas use raw screen coordinates because the view moves under the finger, which
                // would shift the view-relative getX/getY values. lastRaw* advances only by the
                // whole-pixel part of the delta, so the fraction carries over to the next move.
                float dx = (int) (rawX - lastRawX);
                float dy = (int) (rawY - lastRawY);
                lastRawX += dx;
                lastRawY += dy;
                // A listener that returns true takes over the step, yet the slop and regrouping
                // checks below still run against the view's current margins.
                if (moveListener == null || !moveListener.interceptMove(view, dx, dy)) {
                    moveView(view, dx, dy);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                // With a 30px slop, a total drift of 31px on either axis from the press position
                // marks the menu as edited, while small jitters and taps do not.
                if (Math.abs(startTopMargin - layoutParams.topMargin) > touchSlop ||
                        Math.abs(startLeftMargin - layoutParams.leftMargin) > touchSlop) {
                    // 排除点击和不明显的滑动
                    if (callback != null) {
                        BaseMenu menu = ((KeyMappingLayout) callback).stateListener;
                        if (menu != null) {
                            menu.setEdited(true);
                        }
                    }
                }

                if (callback == null) {
                    break;
                }
                // 由上层容器决定是否增加新的父容器
                KeyDistanceCalculator finder = ((KeyMappingLayout) callback).nearestKeyFinder;
                // A missing key finder ends in a NullPointerException rather than a silent skip.
                if (finder == null) {
                    throw null;
                }
                if (!(view instanceof NorsaVioPart)) {
                    break;
                }
                NorsaVioPart currentPart = (NorsaVioPart) view;
                KeyMappingItem currentKey = currentPart.get();
                if (currentKey == null) {
                    break;
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                // Center of the dragged view in layout coordinates; finalRight holds the vertical
                // center despite its name.
                int finalLeft = params.leftMargin + (view.getWidth() / 2);
                int finalRight = params.topMargin + (view.getHeight() / 2);
                float currentRadius = DimensionUtils.getViewRadius(view);
                NorsaVioContainer currentContainer = currentPart.getParentContainer();
                if (currentContainer != null) {
                    View viewContainer = currentContainer.getView();
                    // The part counts as having left its wheel once its center lies farther from
                    // the wheel's center than the wheel's radius.
                    boolean outer = finder.distanceToCenter(finalLeft, finalRight, viewContainer) > DimensionUtils.getViewRadius(viewContainer);
                    if (outer) {
                        currentContainer.addPart(currentPart);
                        if (currentPart.get() != null) {
                            finder.owner.keyMappingItems.add(currentPart.get());
                        }
                        Collection<NorsaVioPart> subAbles = currentContainer.getNorsaVioPartAbles();
                        // A wheel left with one part or none is dissolved: the remaining part is
                        // handed to addPart with its item re-registered, and then the wheel's
                        // mapping is removed.
                        if (subAbles.size() <= 1) {
                            if (subAbles.size() == 1) {
                                NorsaVioPart subPart = subAbles.iterator().next();
                                KeyMappingItem subKey = subPart.get();
                                // The remaining part is set to scale 3 only when the wheel is
                                // editable and its item is not already at scale 3.
                                if (currentContainer.isEditable() && subKey != null
                                        && subKey.scale != 3) {
                                    subPart.setScale(3);
                                }
                                currentContainer.addPart(subPart);
                                if (subPart.get() != null) {
                                    finder.owner.keyMappingItems.add(subPart.get());
                                }
                            }
                            finder.owner.removeKeyMapping(viewContainer);
                        }
                    }
                    // While still inside, the wheel gets the new center so it can reposition the
                    // part.
                    if (!outer) {
                        currentContainer.onPartMoved(currentPart, finalLeft, finalRight);
                    }
                    break;
                }
                // Loose part: scan the other children and stop at the first locked wheel or loose
                // key that qualifies.
                for (int i = 0, count = finder.owner.getChildCount(); i < count; i++) {
                    View otherView = finder.owner.getChildAt(i);
                    if (otherView == view) {
                        continue;
                    }
                    // Joining needs a locked wheel, and the center must fall within half the
                    // larger scaled side of it; the key then leaves the layout's item list because
                    // the wheel takes it.
                    if (otherView instanceof NorsaVioContainer) {
                        NorsaVioContainer container = (NorsaVioContainer) otherView;
                        // 将自身的key添加到其他已存在的轮盘上面
                        if (container.isLocked() && finder.distanceToCenter(finalLeft, finalRight, otherView)
                                <= Math.max(otherView.getScaleX() * otherView.getWidth() / 2.0F,
                                otherView.getScaleY() * otherView.getHeight() / 2.0F)) {
                            finder.owner.keyMappingItems.remove(currentKey);

                            container.setPartChecked(currentPart, true);
                            container.onPartMoved(currentPart, finalLeft, finalRight);
                            break;
                        }
                    } else if (otherView instanceof NorsaVioPart) {
                        NorsaVioPart otherPart = (NorsaVioPart) otherView;
                        KeyMappingItem otherKey = otherPart.get();
                        // Keys already inside a wheel, or without an item, cannot start a new
                        // wheel.
                        if (otherKey == null || otherPart.getParentContainer() != null) {
                            continue;
                        }
                        int otherFinalLeft = otherView.getLeft() + otherView.getWidth() / 2;
                        int otherFinalTop = otherView.getTop() + otherView.getHeight() / 2;
                        double dis = Math.hypot((otherFinalLeft - finalLeft), (otherFinalTop - finalRight));
                        boolean createNewWheel = false;
                        int needDis = DimensionUtils.dpToPx(5);
                        // A wheel forms when the distance between centers lies within 5dp of
                        // either key's radius: with a radius of 60px and 5dp equal to 15px, any
                        // distance from 45 to 75px qualifies.
                        if (Math.abs(Math.abs(dis) - currentRadius) <= needDis ||
                                Math.abs(Math.abs(dis) - DimensionUtils.getViewRadius(otherView)) <= needDis) {
                            createNewWheel = true;
                        }
                        if (createNewWheel) {
                            int scaled = DimensionUtils.dpToPx(120);
                            // Subtracts half the wheel size from the midpoint of the two centers:
                            // centers at x 300 and 500 with a 360px wheel give a left margin of
                            // 220, so the wheel spans 220 to 580 around 400.
                            int centerX = (finalLeft + otherFinalLeft - scaled) / 2;
                            int centerY = (finalRight + otherFinalTop - scaled) / 2;
                            KeyMappingItem newKeyMappingItem = new KeyMappingItem();
                            newKeyMappingItem.name = "wheel";
                            newKeyMappingItem.x = DimensionUtils.toItemX(centerX, scaled);
                            newKeyMappingItem.y = DimensionUtils.toItemY(centerY, scaled);
                            KeyMappingLayout mappingLayout = finder.owner;
                            if (mappingLayout == null) {
                                throw null;
                            }
                            mappingLayout.keyMappingItems.add(newKeyMappingItem);
                            newKeyMappingItem.setLocalStateAdd();
                            // Only combine keys of type 15 with an empty display get a numbered
                            // label.
                            if (GamingUtil.isCombineKey(newKeyMappingItem)) {
                                KeySlotMatcher slotMatcher = mappingLayout.nameGenerator;
                                if (slotMatcher == null) {
                                    throw null;
                                }
                                if (newKeyMappingItem.type() == 15 && TextUtils.isEmpty(newKeyMappingItem.display)) {
                                    // 查找第一个空闲编号，全部占用时使用最后一个
                                    int slotIndex;
                                    // Advances firstFreeSlot past taken slots and stops at the
                                    // first free one; once the index reaches 99, slot 98 is used
                                    // whether or not it is taken.
                                    while (true) {
                                        slotIndex = slotMatcher.firstFreeSlot;
                                        if (slotIndex >= 99) {
                                            slotIndex = 98;
                                            break;
                                        }
                                        if (!slotMatcher.slots[slotIndex]) {
                                            break;
                                        }
                                        slotIndex++;
                                        slotMatcher.firstFreeSlot = slotIndex;
                                    }
                                    slotMatcher.slots[slotIndex] = true;
                                    // Labels are 1-based: starting at firstFreeSlot 0 with slot 0
                                    // taken and slot 1 free gives firstFreeSlot 1, marks slot 1
                                    // and appends 2 to the prefix.
                                    newKeyMappingItem.display = slotMatcher.prefix + (slotIndex + 1);
                                }
                            }

                            KeyItemView newNorsaVio = GamingUtil.createKeyView(mappingLayout,
                                    newKeyMappingItem, true, mappingLayout.keyNameVisible, mappingLayout);

                            if (newNorsaVio instanceof View) {
                                mappingLayout.onChildAdded((View) newNorsaVio);
                            }
                            if (newNorsaVio instanceof NorsaVioContainer) {
                                // If the absorbed key was selected, the menu anchor is reset to
                                // null.
                                if (otherView.isSelected()) {
                                    BaseMenu menu = finder.owner.stateListener;
                                    if (menu != null) {
                                        menu.updateAnchor(null);
                                    }
                                }
                                // Both keys leave the layout's item list as they become parts of
                                // the new wheel.
                                finder.owner.keyMappingItems.remove(currentKey);
                                finder.owner.keyMappingItems.remove(otherKey);

                                NorsaVioContainer newWheel = (NorsaVioContainer) newNorsaVio;
                                // The dragged part is checked and the other part unchecked, and
                                // then the dragged part is positioned by its current center.
                                newWheel.setPartChecked(currentPart, true);
                                newWheel.setPartChecked(otherPart, false);

                                newWheel.onPartMoved(currentPart, finalLeft, finalRight);
                            }
                            // The scan stops after the first key that is close enough, even when
                            // the created view is not a container.
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Cleared before any early exit, so a released or cancelled gesture never leaves a
                // stale dragged view.
                draggedView = null;
                if (callback == null) {
                    break;
                }
                // 由上层容器决定是否拖动内层轮盘
                KeyDistanceCalculator calculator = ((KeyMappingLayout) callback).nearestKeyFinder;
                if (calculator == null) {
                    throw null;
                }
                if (!(view instanceof NorsaVioPart)) {
                    break;
                }
                NorsaVioPart norsaVioPart = (NorsaVioPart) view;
                NorsaVioContainer currentNorsaVioContainer = norsaVioPart.getParentContainer();
                if (currentNorsaVioContainer == null) {
                    break;
                }
                // The wheel is flagged as created before the part is removed from it, and a
                // selected part resets the menu anchor to null.
                currentNorsaVioContainer.setCreated(true);
                currentNorsaVioContainer.removePart(norsaVioPart);
                if (norsaVioPart.getView().isSelected()) {
                    BaseMenu menu = calculator.owner.stateListener;
                    if (menu != null) {
                        menu.updateAnchor(null);
                    }
                }
                break;
        }
        // Every event is consumed, which keeps the rest of the gesture coming to this handler.
        return true;
    }

}
