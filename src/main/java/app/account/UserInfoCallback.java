/*
 * Handles a successful user-info response for an AccountPlugin. Without a stored token it reports
 * failure through failListener and stops. Otherwise it reschedules the owner's expiry refresh and
 * logs the account. It then hands a UserInfoSyncTask to TaskExecutor.Runner to copy the response
 * into the owner's AccountKvStore, and forwards the response to successListener.
 */
package app.account;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.R;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.log.Logger;
import app.core.common.AccountPrefUtil;
import app.task.TaskExecutor;
import app.util.StringUtils2;

public final class UserInfoCallback<T> implements SimpleHttp.SuccessListener<UserInfoResponse> {
   @Override
   public void onSuccess(@NonNull UserInfoResponse resp) {

      AccountPrefUtil accountPref = AccountPrefUtil.getInstance();
      if (!accountPref.hasToken()) {
         // In this case failListener receives code -1 with the localized token-invalid message,
         // and successListener is not called.
         Logger.warn(owner.tag2, "lost token, " + resp.userId);
         if (failListener != null) {
            failListener.onFail(-1, ExtFunctionsKt.getResString(R.string.common_login_token_invalid));
         }
         return;
      }

      if (this.owner.vipExpireRunnable != null) {
         // The pending refresh is removed first, so this one runnable is never queued twice. If
         // neither time is positive, it stays unscheduled.
         CGApp.getHandler().removeCallbacks(this.owner.vipExpireRunnable);
      }
      if (resp.getMobileVipTime() > 0 || resp.getMobileFreeTime() > 0) {
         if (this.owner.vipExpireRunnable == null) {
            this.owner.vipExpireRunnable = new RefreshTask(this.owner);
         }

         long delay = resp.getMobileVipTime();
         // Takes the smaller positive time. For example, vip 7200 and free 5400 give 5400, and vip
         // 0 with free 5400 also gives 5400.
         if (resp.getMobileFreeTime() > 0 && (delay <= 0 || resp.getMobileFreeTime() < delay)) {
            delay = resp.getMobileFreeTime();
         }
         // The delay is in seconds, raised to at least one hour. For example, 600 becomes 3600 and
         // is posted as 3,600,000 ms.
         delay = StringUtils2.coerceAtLeast(delay, 3600L);
         CGApp.getHandler().postDelayed(this.owner.vipExpireRunnable, delay * 1000);
      }
      boolean initialized = this.owner.isAccountReady();
      UserInfoResponse.YunXinIMAccount yunXinIMAccount = resp.yunXinIMAccount;
      StringBuilder builder = (new StringBuilder()).append("account initialized ").append(initialized);
      builder.append(", getUserInfo success, ").append(resp.userId).append(", ").append(resp.nickname).append(", ")
              .append(yunXinIMAccount != null ? yunXinIMAccount.accountId : null);
      Logger.info(this.owner.tag2, builder.toString());

      AccountKvStore accountKvStore = this.owner.accountStorage;
      if (accountKvStore != null) {
         Runnable action = new UserInfoSyncTask(accountKvStore, resp);
         TaskExecutor.Runner.execute(action, new UserInfoSyncCallback(this, resp));
      }

      if (successListener != null) {
         successListener.onSuccess(resp);
      }
   }

   public UserInfoCallback(AccountPlugin owner, SimpleHttp.FailListener failListener, SimpleHttp.SuccessListener successListener) {
      this.owner = owner;
      this.failListener = failListener;
      this.successListener = successListener;
   }

   public final AccountPlugin owner;
   public final SimpleHttp.FailListener failListener;
   public final SimpleHttp.SuccessListener successListener;
}
