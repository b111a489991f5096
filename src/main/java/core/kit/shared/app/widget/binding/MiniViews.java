/*
 * Groups the views of one inflated user-info layout as final references, so they travel as a
 * single object. The only behaviour is in the constructor: it copies each argument into the field
 * of the same name and does nothing else. Changing the set of views means editing three matching
 * places: the field list, the parameter list and the assignments.
 */
package core.kit.shared.app.widget.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of mini_user_info that UserInfoView binds, in id order.
 */
public final class MiniViews {
    /**
     * The layout's root, held next to its children so that the whole layout can be reached from
     * this one object.
     */
    public final View root;
    /**
     * Most fields are TextView, so the compiler cannot catch two of them passed in swapped order;
     * every call must follow the parameter order exactly.
     */
    public final TextView bottomDisclaimerText;
    public final TextView miniAccount;
    public final TextView miniAnno;
    /**
     * Typed as a plain View, so only View methods such as visibility changes are available without
     * a cast.
     */
    public final View miniAnnoRed;
    public final ImageView miniBg;
    public final TextView miniCheckUpgrade;
    public final LinearLayout miniFlagNonVipLayout;
    public final TextView miniFlagNonVipTv;
    public final TextView miniFlagVipExpire;
    public final LinearLayout miniFlagVipLayout;
    public final TextView miniFlagVipTv;
    public final TextView miniFreeTime;
    public final TextView miniFreeTimeHelp;
    public final LinearLayout miniFreeTimeLayout;
    public final TextView miniFreeTimeText;
    public final TextView miniGetPlayTime;
    /**
     * The only FrameLayout field; if its type in the layout changes, change it here and in the
     * constructor as well.
     */
    public final FrameLayout miniGoLogin;
    public final TextView miniGoLoginText;
    public final ImageView miniIconVip;
    public final TextView miniLiteVideoClose;
    public final LinearLayout miniLiteVideoLayout;
    public final TextView miniLiteVideoText;
    public final TextView miniLogout;
    public final TextView miniMultiBoxing;
    /**
     * Another plain View rather than a TextView or layout, with the same limits as miniAnnoRed.
     */
    public final View miniMultiBoxingCenterLine;
    public final TextView miniNoPayFreeTime;
    public final TextView miniNoPayFreeTimeHelp;
    public final LinearLayout miniNoPayFreeTimeLayout;
    public final TextView miniNoPayFreeTimeText;
    public final TextView miniStartGame;
    public final LinearLayout miniUserActionLayout;
    /**
     * miniUserInfoAccountLayout, miniUserInfoLayout and miniUserinfo are three separate
     * LinearLayouts with close names; take care to pass each to its own parameter.
     */
    public final LinearLayout miniUserInfoAccountLayout;
    public final LinearLayout miniUserInfoLayout;
    public final LinearLayout miniUserInfoMultiBoxingGuideLayout;
    public final LinearLayout miniUserinfo;
    public final TextView miniVersion;
    public final TextView miniVipHelp;
    public final LinearLayout miniVipLayout;
    public final TextView miniVipTime;
    public final TextView miniVipTitle;
    public final TextView topDisclaimerText;

    /**
     * Takes one argument per field, in declaration order, and stores each as given. There are no
     * null checks and no lookups, so a null argument leaves its field null for the life of the
     * object.
     */
    public MiniViews(View root,
            TextView bottomDisclaimerText,
            TextView miniAccount,
            TextView miniAnno,
            View miniAnnoRed,
            ImageView miniBg,
            TextView miniCheckUpgrade,
            LinearLayout miniFlagNonVipLayout,
            TextView miniFlagNonVipTv,
            TextView miniFlagVipExpire,
            LinearLayout miniFlagVipLayout,
            TextView miniFlagVipTv,
            TextView miniFreeTime,
            TextView miniFreeTimeHelp,
            LinearLayout miniFreeTimeLayout,
            TextView miniFreeTimeText,
            TextView miniGetPlayTime,
            FrameLayout miniGoLogin,
            TextView miniGoLoginText,
            ImageView miniIconVip,
            TextView miniLiteVideoClose,
            LinearLayout miniLiteVideoLayout,
            TextView miniLiteVideoText,
            TextView miniLogout,
            TextView miniMultiBoxing,
            View miniMultiBoxingCenterLine,
            TextView miniNoPayFreeTime,
            TextView miniNoPayFreeTimeHelp,
            LinearLayout miniNoPayFreeTimeLayout,
            TextView miniNoPayFreeTimeText,
            TextView miniStartGame,
            LinearLayout miniUserActionLayout,
            LinearLayout miniUserInfoAccountLayout,
            LinearLayout miniUserInfoLayout,
            LinearLayout miniUserInfoMultiBoxingGuideLayout,
            LinearLayout miniUserinfo,
            TextView miniVersion,
            TextView miniVipHelp,
            LinearLayout miniVipLayout,
            TextView miniVipTime,
            TextView miniVipTitle,
            TextView topDisclaimerText) {
        // Each field is final, so leaving out an assignment here stops the class from compiling. A
        // new view needs a field, a parameter, an assignment and an argument at every call.
        this.root = root;
        this.bottomDisclaimerText = bottomDisclaimerText;
        this.miniAccount = miniAccount;
        this.miniAnno = miniAnno;
        this.miniAnnoRed = miniAnnoRed;
        this.miniBg = miniBg;
        this.miniCheckUpgrade = miniCheckUpgrade;
        this.miniFlagNonVipLayout = miniFlagNonVipLayout;
        this.miniFlagNonVipTv = miniFlagNonVipTv;
        this.miniFlagVipExpire = miniFlagVipExpire;
        this.miniFlagVipLayout = miniFlagVipLayout;
        this.miniFlagVipTv = miniFlagVipTv;
        this.miniFreeTime = miniFreeTime;
        this.miniFreeTimeHelp = miniFreeTimeHelp;
        this.miniFreeTimeLayout = miniFreeTimeLayout;
        this.miniFreeTimeText = miniFreeTimeText;
        this.miniGetPlayTime = miniGetPlayTime;
        this.miniGoLogin = miniGoLogin;
        this.miniGoLoginText = miniGoLoginText;
        this.miniIconVip = miniIconVip;
        this.miniLiteVideoClose = miniLiteVideoClose;
        this.miniLiteVideoLayout = miniLiteVideoLayout;
        this.miniLiteVideoText = miniLiteVideoText;
        this.miniLogout = miniLogout;
        this.miniMultiBoxing = miniMultiBoxing;
        this.miniMultiBoxingCenterLine = miniMultiBoxingCenterLine;
        this.miniNoPayFreeTime = miniNoPayFreeTime;
        this.miniNoPayFreeTimeHelp = miniNoPayFreeTimeHelp;
        this.miniNoPayFreeTimeLayout = miniNoPayFreeTimeLayout;
        this.miniNoPayFreeTimeText = miniNoPayFreeTimeText;
        this.miniStartGame = miniStartGame;
        this.miniUserActionLayout = miniUserActionLayout;
        this.miniUserInfoAccountLayout = miniUserInfoAccountLayout;
        this.miniUserInfoLayout = miniUserInfoLayout;
        this.miniUserInfoMultiBoxingGuideLayout = miniUserInfoMultiBoxingGuideLayout;
        this.miniUserinfo = miniUserinfo;
        this.miniVersion = miniVersion;
        this.miniVipHelp = miniVipHelp;
        this.miniVipLayout = miniVipLayout;
        this.miniVipTime = miniVipTime;
        this.miniVipTitle = miniVipTitle;
        // After this last assignment all 42 fields are set; the object holds no other state.
        this.topDisclaimerText = topDisclaimerText;
    }
}
