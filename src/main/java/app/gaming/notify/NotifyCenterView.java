/*
 * Shows short text notices one at a time in a centered box inside a FrameLayout, queueing any that
 * arrive while one is on screen. Each shown notice holds, then fades out. When the fade ends, the
 * box is hidden and the next queued notice is shown in whatever FrameLayout holds the box then.
 * The box is inflated on the first shown notice and reused after that.
 */
package app.gaming.notify;

import android.animation.Animator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.R;

import java.util.LinkedList;

public final class NotifyCenterView {
   /**
    * Created by show on the first notice it displays; null until then.
    */
   public TextView titleText;
   public LinearLayout container;
   /**
    * First-in, first-out list of notices waiting while the box is visible: offer adds at the tail,
    * poll takes from the head.
    */
   public final LinkedList<NotifyCenterView.NotifyMessage> messageQueue = new LinkedList<>();

   public final void show(@NonNull final NotifyCenterView.NotifyMessage msg, @Nullable final FrameLayout parent) {
      // A null or detached parent, or empty text, drops the notice without queueing it.
      if (parent != null && ViewCompat.isAttachedToWindow(parent)) {
         if (!TextUtils.isEmpty(msg.text)) {
            if (this.container == null) {
               // Inflating with a root and no attach flag attaches the layout to parent and
               // returns parent, so the lookups below search the parent.
               View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gaming_view_notify_center, parent);
               this.container = (LinearLayout)view.findViewById(R.id.gaming_view_notify_center_layout);
               this.titleText = (TextView)view.findViewById(R.id.gaming_view_notify_center_text);
               // Wrap-content size, centered in the parent, since gravity 17 is Gravity.CENTER.
               FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
               params.gravity = 17;
               LinearLayout containerView = this.container;
               containerView.setLayoutParams(params);
               // Starts gone, so the visibility check below takes the display branch for this
               // first notice.
               this.container.setVisibility(8);
            }

            // Visible means a notice is still showing or fading, so this one waits in the queue.
            if (this.container.getVisibility() == 0) {
               this.messageQueue.offer(msg);
            } else {
               // The text stays opaque for duration - 2000 ms, then fades over 2000 ms. The
               // default 3000 ms gives 1 s solid, then the fade. Durations below 2000 start the
               // fade at once, because ViewPropertyAnimator rejects a negative start delay.
               long startDelay = Math.max(0L, msg.duration - 2000L);
               this.titleText.setText(msg.text);
               this.container.setVisibility(0);
               // Reset to opaque, because the previous fade left the box at alpha 0.
               this.container.setAlpha(1.0F);
               this.titleText.setFocusable(false);
               this.titleText.setClickable(false);
               this.container.animate().alpha(0.0F).setDuration(2000L).setStartDelay(startDelay).setListener(new Animator.AnimatorListener() {
                  @Override
                  public void onAnimationStart(@Nullable Animator animation) {
                  }

                  @Override
                  public void onAnimationEnd(@Nullable Animator animation) {
                     // Hidden before polling, so the recursive show sees the box as not visible
                     // and displays the next notice instead of queueing it again.
                     container.setVisibility(8);
                     NotifyCenterView.NotifyMessage next = messageQueue.poll();
                     if (next != null) {
                        // If the box's parent is not a FrameLayout, the polled notice is dropped;
                        // the rest stay queued until a later show call.
                        ViewParent wrapperParent = container.getParent();
                        if (wrapperParent instanceof FrameLayout) {
                           show(next, (FrameLayout)wrapperParent);
                        }
                     }

                  }

                  @Override
                  public void onAnimationCancel(@Nullable Animator animation) {
                  }

                  @Override
                  public void onAnimationRepeat(@Nullable Animator animation) {
                  }
               }).start();
            }
         }
      }
   }

   /**
    * Notice text plus total display time in milliseconds; the one-argument constructor uses 3000.
    */
   public static final class NotifyMessage {
      public final String text;
      public final int duration;

      public NotifyMessage(String text) {
         this.text = text;
         this.duration = 3000;
      }

      public NotifyMessage(String text, int duration) {
         this.text = text;
         this.duration = duration;
      }
   }
}
