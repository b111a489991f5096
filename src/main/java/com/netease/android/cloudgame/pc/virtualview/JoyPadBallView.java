/*
 * Implements an on-screen virtual joystick for key-mapping items of type 11 (labelled L) or 13
 * (labelled R). A press records an origin and shows the pad. Moves offset the 42dp ball from the
 * view center, clamped to maxRadius, rotate a direction arrow and report normalized offsets
 * through eventHandler.logNow; a release recentres the ball and reports zero. bind must run first
 * to set keyItem, delegate and the dragger. In edit mode touches go to the NorsaVioDragger, while
 * half-screen items ignore their own touches and are driven by the HalfScreenOverlay through
 * onHalfScreenTouch, using the area from getScope.
 */
package com.netease.android.cloudgame.pc.virtualview;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.pc.R;

import gaming.mobile.util.DimensionUtils;
import app.gaming.netstats.GamingContext;
import app.norsavio.HalfScreenOverlay;
import app.norsavio.HalfScreenProvider;
import app.norsavio.KeyItemView;
import app.norsavio.KeyViewHelper;
import app.norsavio.NorsaVioDragger;
import app.norsavio.MappableView;
import gaming.util.GamingUtil;

public final class JoyPadBallView extends FrameLayout implements KeyItemView, View.OnTouchListener, DimensionUtils.ScopeProvider, MappableView {

  @Nullable
  public NorsaVioDragger touchHandler;
  /**
   * When true and a dragger exists, every touch is handed to the dragger instead of moving the
   * ball.
   */
  public boolean editMode = false;

  public enum Status {
    NONE,
    IDLE,
    MOVING,
    ACTIVE_LOCK
  }

  /**
   * Origin of the current gesture in view coordinates; ball offsets are measured from it.
   */
  public float downX = 0;
  public float downY = 0;
  public Status status = Status.NONE;
  /**
   * Maximum ball offset, 27dp converted to pixels.
   */
  public final double maxRadius;
  @Nullable
  public final GamingContext eventHandler;
  @Nullable
  public KeyMappingItem keyItem;
  @Nullable
  public HalfScreenProvider delegate;
  /**
   * Set to 1 for type 11 and 2 otherwise, and sent with every logNow report.
   */
  public int wheelSide = 1;

  public JoyPadBallView(@NonNull Context context) {
    super(context, null, 0);
    // The touch slop is used as the dead zone within which the direction arrow stays hidden.
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    // May be null, so every report below is guarded.
    eventHandler = GamingUtil.getRuntime(context);
    maxRadius = DimensionUtils.dp(27);

    // 摇杆视图
    padView = new View(context);
    padView.setBackgroundResource(R.drawable.gaming_view_float_joy_ball_pad);
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    int margin = DimensionUtils.dp(8);
    params.topMargin = margin;
    params.leftMargin = margin;
    params.bottomMargin = margin;
    params.rightMargin = margin;
    this.addView(padView, params);
    int padding = DimensionUtils.dp(3);
    padView.setPadding(padding, padding, padding, padding);
    padView.setVisibility(View.INVISIBLE);

    // 指示箭头
    arrowContainer = new FrameLayout(context);
    this.addView(arrowContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    arrowContainer.setVisibility(View.INVISIBLE);

    View arrowView = new View(context);
    arrowView.setBackgroundResource(R.drawable.gaming_icon_sj_arrow_pressed);
    // The arrow sits at the top center of a full-size container, so rotating the container swings
    // the arrow around the view's center.
    arrowContainer.addView(arrowView, new LayoutParams(GamingUtil.dpToPxInt(80), GamingUtil.dpToPxInt(28), Gravity.TOP | Gravity.CENTER_HORIZONTAL));

    // 手柄球
    labelView = new TextView(context);
    labelView.setTextColor(0xFFE7E7E7);
    labelView.setGravity(Gravity.CENTER);
    labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.3f);
    this.addView(labelView, new LayoutParams(DimensionUtils.dp(42), DimensionUtils.dp(42), Gravity.CENTER));

    setOnTouchListener(this);
  }

  public static JoyPadBallView create(@NonNull FrameLayout container, @NonNull KeyMappingItem item) {
    int size = DimensionUtils.dp(111);
    JoyPadBallView keyView = new JoyPadBallView(container.getContext());
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
    // The margins are derived from the item's x/y together with the view size through
    // DimensionUtils.
    params.topMargin = DimensionUtils.yToPx(item.y, size);
    params.leftMargin = DimensionUtils.xToPx(item.x, size);
    container.addView(keyView, params);
    // The pivot is set to the center, so scaling or rotating this view keeps its middle fixed.
    keyView.setPivotX(size / 2f);
    keyView.setPivotY(size / 2f);
    return keyView;
  }

  @Override
  public Rect getScope() {
    // Only half-screen items have an area; all others return null.
    if (keyItem == null || !keyItem.isHalfScreenControl()) {
      return null;
    }
    if (scope == null) {
      scope = new Rect();
    }
    Rect resource = scope;
    KeyMappingItem keyMappingItem = this.keyItem;
    if (keyMappingItem == null || scope == null) {
      return resource;
    }
    // The cached rect is reused until onSizeChanged, updateItem or setScale mark it dirty.
    if (!scopeDirty) {
      return resource;
    }
    scopeDirty = false;
    if (keyMappingItem.isLeftHalfScreen()) {
      // The left area runs to the screen middle plus half the scaled width: a 2400px screen with a
      // 300px view gives a right edge of 1350. The right area starts at 1200 - 150 = 1050. If the
      // item is neither half, the rect keeps its previous bounds.
      scope.set(0, 0, DimensionUtils.screenWidth / 2 + (int) DimensionUtils.getScaledWidth(this) / 2, DimensionUtils.screenHeight);
    } else if (keyItem.isRightHalfScreen())
      scope.set(DimensionUtils.screenWidth / 2 - (int) DimensionUtils.getScaledWidth(this) / 2, 0, DimensionUtils.screenWidth, DimensionUtils.screenHeight);
    return resource;
  }

  @Override
  public KeyItemView bind(KeyMappingItem keyMappingItem, boolean editMode, HalfScreenProvider keyViewHandler) {
    this.keyItem = keyMappingItem;
    this.delegate = keyViewHandler;
    this.touchHandler = new NorsaVioDragger(keyMappingItem, keyViewHandler, null);
    // updateItem runs before setEdit, and setEdit then overwrites the pad background and label
    // text that updateItem chose.
    updateItem(keyMappingItem);
    setEdit(editMode);
    setScale(keyMappingItem.scale);
    return this;
  }

  @Override
  public void release() {
    KeyViewHelper.onKeyViewEvent(this);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (keyItem != null && keyItem.isHalfScreenControl() && delegate != null && delegate.getHalfScreenDelegate() != null) {
      HalfScreenOverlay operation = (HalfScreenOverlay) delegate.getHalfScreenDelegate();
      // The view leaves the overlay's control list on detach, and the overlay's areas are rebuilt
      // only when it was the active control.
      operation.halfScreenControls.remove(this);
      if (this == operation.activeControl) {
        operation.invalidateAreas();
      }
    }
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    if (editMode && touchHandler != null)
    {
      touchHandler.onTouch(v, event);
      // In edit mode every event is consumed, so the parent never sees it.
      return true;
    }
    if (keyItem != null && keyItem.isHalfScreenControl()) {
      // Returning false leaves half-screen touches unhandled here; the overlay feeds them in
      // through onHalfScreenTouch.
      return false;
    }
    return handleTouch(v, event);
  }

  public final TextView labelView;
  public final FrameLayout arrowContainer;
  public final View padView;
  public final int touchSlop;

  /**
   * Identifies the finger that started the gesture, so moves from other fingers don't drive the
   * ball.
   */
  public int pointerId = MotionEvent.INVALID_POINTER_ID;

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    scopeDirty = true;
  }

  @Override
  public final boolean updateItem(KeyMappingItem keyItem) {
    // Items that are neither type 11 nor 13 are rejected and leave the view unchanged.
    if (!keyItem.oneOfType(11, 13)) {
      return false;
    }
    boolean isLeft = keyItem.oneOfType(11);
    wheelSide = isLeft ? 1 : 2;
    labelView.setBackgroundResource(R.drawable.gaming_icon_sj_wheel_normal);
    labelView.setText(isLeft ? "L" : "R");
    padView.setBackgroundResource(isLeft ? R.drawable.gaming_icon_keyselect_leftwheel : R.drawable.gaming_icon_keyselect_rightwheel);
    scopeDirty = true;

    if (keyItem.isHalfScreenControl()) {
      // Half-screen items get their position synced from the item.
      GamingUtil.syncViewPosition(this, keyItem);
    }
    if (delegate != null && delegate.getHalfScreenDelegate() != null)
    {
      HalfScreenOverlay keyHalfScreenHandler = (HalfScreenOverlay) delegate.getHalfScreenDelegate();
      keyHalfScreenHandler.updateHalfScreenControl(this);
    }
    return true;
  }

  @Override
  public void onHalfScreenTouch(MotionEvent event) {
    handleTouch(this, event);
  }

  public final boolean handleTouch(View v, MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_OUTSIDE:
        // Any release recentres the ball, hides the pad and arrow, and reports a zero offset.
        setStatus(Status.IDLE);
        if (eventHandler != null) {
          eventHandler.logNow(113, 0, wheelSide, 0.0, 0.0);
        }
        return true;
      case MotionEvent.ACTION_DOWN:
        int actionIndex = event.getActionIndex();
        pointerId = event.getPointerId(actionIndex);
        downX = event.getX(actionIndex);
        downY = event.getY(actionIndex);
        // Stops ancestors from intercepting the moves that follow.
        DimensionUtils.disallowIntercept(v);
        setStatus(Status.MOVING);
        return true;
      case MotionEvent.ACTION_MOVE: {
        int index = event.findPointerIndex(pointerId);
        // If the tracked pointer is not in this event, tracking switches to the pointer at the
        // action index and the origin is reset.
        if (index == -1) {
          index = event.getActionIndex();
          downX = event.getX();
          downY = event.getY();
          pointerId = event.getPointerId(index);
        }
        float upX = event.getX(index);
        float upY = event.getY(index);

        if (labelView.getLayoutParams() instanceof LayoutParams) {
          double dx = upX - downX;
          double dy = upY - downY;
          // atan yields angles between -90 and 90 degrees. A zero dx is special-cased to ±90
          // degrees so there is no division by zero.
          double angle = dx == 0 ? (dy > 0 ? Math.PI/2 : -Math.PI/2) : Math.atan(dy/dx);
          double degree = Math.toDegrees(angle);
          // For example, with a slop of 24px, a drag of dx 10, dy 5 keeps the arrow hidden.
          if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
            arrowContainer.setVisibility(View.INVISIBLE);
          } else {
            // The arrow points up at rotation 0. A drag right (dx>0, dy=0) gives 0+90, so the
            // arrow points right; a drag left gives 0-90; a drag straight down (dx=0, dy>0) gives
            // 90+90=180.
            double arrowDegree = dx < 0 ? degree - 90 : degree + 90;
            arrowContainer.setVisibility(View.VISIBLE);
            arrowContainer.setRotation((float) arrowDegree);
          }
          // Clamp the ball to the pad radius
          if (dx * dx + dy * dy > maxRadius*maxRadius) {
            // For example, with maxRadius 54px, a drag of dx 60, dy 0 becomes dx 54, dy 0.
            dx = dx < 0 ? -Math.cos(angle)*maxRadius : Math.cos(angle)*maxRadius;
            dy = dx < 0 ? -Math.sin(angle)*maxRadius : Math.sin(angle)*maxRadius;
          }

          LayoutParams layoutParams = (LayoutParams) labelView.getLayoutParams();
          // Under Gravity.CENTER, FrameLayout adds leftMargin and topMargin to the centered
          // position, so the margins shift the ball by exactly dx and dy.
          layoutParams.leftMargin = (int) dx;
          layoutParams.topMargin = (int) dy;
          labelView.setLayoutParams(layoutParams);

          if (eventHandler != null) {
            // Offsets are divided by maxRadius before normalize, so a full clamped push to the
            // right gives a ratio of 1.
            dx = DimensionUtils.normalize(dx/maxRadius);
            dy = DimensionUtils.normalize(dy/maxRadius);
            eventHandler.logNow(
                    113, 0, wheelSide, dx, dy);
          }
          return true;
        }
        // Reached only when the ball's params are not FrameLayout params; the ball is reset and a
        // zero offset is reported.
        setStatus(Status.IDLE);
        if (eventHandler != null) {
          eventHandler.logNow(113, 0, wheelSide, 0.0, 0.0);
        }
        return true;
      }
      default:
        // Other actions, such as extra fingers going down or up, are left unhandled.
        return false;
    }
  }
  public final void setStatus(Status status) {
    // Setting the current status again is a no-op, so repeated releases don't rebuild the params.
    if (this.status.equals(status)) return;
    this.status = status;
    switch (status) {
      case IDLE:
        // Fresh centered params drop any margin offset left from the last move.
        labelView.setLayoutParams(new LayoutParams(DimensionUtils.dp(42), DimensionUtils.dp(42), Gravity.CENTER));
        padView.setVisibility(View.INVISIBLE);
        arrowContainer.setVisibility(View.INVISIBLE);
        break;
      case MOVING:
        padView.setVisibility(View.VISIBLE);
        break;
    }
  }

  @Override
  public void setScale(int scale) {
    // Scaling changes the scaled width that getScope uses for the half-screen boundary.
    scopeDirty = true;
    GamingUtil.scaleView(this, scale);
    if (keyItem != null) {
      // The new scale is written back into the item so it stays with the mapping.
      keyItem.scale = scale;
    }
  }

  @Override
  public final void setSelected(boolean selected)
  {
    if (padView != null) {
      padView.setSelected(selected);
    }
    if (delegate != null && delegate.getHalfScreenDelegate() != null) {
      HalfScreenOverlay keyHalfScreenHandler = (HalfScreenOverlay) delegate.getHalfScreenDelegate();
      // Selection is also passed to the overlay, which decides the active control.
      keyHalfScreenHandler.setActiveControl(this, selected);
    }
  }

  public Rect scope = null;
  public boolean scopeDirty = true;

  @NonNull
  @Override
  public View getView() {
    return this;
  }

  @Nullable
  @Override
  public final KeyMappingItem get() {
    return keyItem;
  }

  @Override
  public final void setEdit(boolean edit) {
    this.editMode = edit;
    // Without an item, only the edit flag is recorded.
    if (keyItem == null) {
      return;
    }
    setStatus(Status.IDLE);
    if (labelView != null) {
      labelView.setVisibility(edit ? View.INVISIBLE : View.VISIBLE);
    }

    boolean isLeft = keyItem.oneOfType(11);
    // In edit mode the pad shows the left or right selection background and stays visible.
    // Otherwise the plain pad background is restored and the pad stays hidden until a press.
    int normalBg = edit ?
            (isLeft ? R.drawable.gaming_icon_keyselect_leftwheel : R.drawable.gaming_icon_keyselect_rightwheel) :
            R.drawable.gaming_view_float_joy_ball_pad;

    if (labelView != null) {
      labelView.setText(edit ? "" : (isLeft ? "L" : "R"));
    }
    padView.setBackgroundResource(normalBg);
    padView.setVisibility(edit ? View.VISIBLE : View.INVISIBLE);
  }

}
