/*
 * Shows the FAQ screen as one fragment placed in the activity's base fragment layout, and stacks
 * its sub-pages (help list, history, reply thread, create form, question page) in its own child
 * fragment manager inside fragment_container. onCreateView must run before the static show methods
 * or openQuestion, because it builds the shared listeners that every sub-page is given.
 * onViewCreated then puts the help list in as the first child entry. Back buttons on the sub-pages
 * and on_back_press bus events all lead to interceptBackPress, which pops the child stack first,
 * then the activity stack, and otherwise finishes the activity.
 */
package app.faq.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.FeedbacksResponse;
import com.netease.android.cloudgame.gaming.data.Question;
import com.netease.android.cloudgame.gaming.faq.CreateFaqFragment;
import com.netease.android.cloudgame.gaming.faq.FaqHistoryFragment;
import com.netease.android.cloudgame.gaming.faq.FaqQuestionDetailFragment;
import com.netease.android.cloudgame.gaming.faq.HelpAndFaqFragment;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.databinding.GamingActivityFaqBinding;
import d.a.a.a.a.streamconfig.StreamConfigMarkerC;
import gaming.mobile.event.FragmentResumeEvent;
import app.gaming.menu.MobileMenuHandler2;
import gaming.util.GamingUtil;
import d.a.a.a.b.home.ui.BaseActivity;
import ui.contract.ModuleStubTwo;
import ui.base.fragment.BaseMiniFragment;
import app.util.StringUtils2;

/**
 * faq页，里层的Fragment按栈存放，作为打开faq的入口来管理各faq子页。
 */
public class FaqFragment extends BaseMiniFragment {

    // 是否来自个人中心打开
    public boolean fromUserCenter = false;

    /**
     * Built in onCreateView and null before it; it wraps the inflated root and its
     * fragment_container.
     */
    public GamingActivityFaqBinding binding = null;
    /**
     * Given to the history page; HistoryItemClickListener casts it back to FaqNavListener to reach
     * this fragment and open a reply thread.
     */
    public ActionListener faqNavListener;
    /**
     * All four listeners stay null until onCreateView, so the show methods and onViewCreated stop
     * with an exception if they are called earlier.
     */
    public View.OnClickListener backClickListener;
    public View.OnClickListener historyClickListener;
    public View.OnClickListener createFaqClickListener;
    public HelpAndFaqFragment.OnQuestionClickListener questionItemClickListener;

    /**
     * Only works from a BaseMiniActivity; any other context is ignored. fromUserCenter is stored
     * as the page's argument.
     */
    public static void showFaqPage(Context context, boolean fromUserCenter) {
        // The context is resolved to its activity, and that activity must be a BaseActivity; for
        // any other activity the method returns without showing anything.
        Activity activity = GamingUtil.findActivity(context);
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        BaseActivity baseActivity = (BaseActivity) activity;
        Fragment fragment = new FaqFragment();
        Bundle bundle = new Bundle();
        // Read back under the same key in onCreateView, which sets fromUserCenter before the help
        // list is created.
        bundle.putBoolean("from_user_center", fromUserCenter);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(transaction, "fragmentManager.beginTransaction()");
        // add rather than replace, so the page underneath stays in place; the back-stack entry is
        // named by the fragment's tag.
        transaction.add(com.netease.android.cloudgame.plugin.R.id.base_fragment_layout_id, fragment, "");
        transaction.addToBackStack(fragment.getTag());
        // commitAllowingStateLoss lets the page open even after the activity has saved its state,
        // but the transaction is then not kept if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pushes the history list on top of the current child page, passing on this host's back
     * listener and its nav listener.
     */
    public static void showHistory(FaqFragment host) {
        if (host == null) {
            throw null;
        }
        FaqHistoryFragment fragment = new FaqHistoryFragment();
        View.OnClickListener backClickListener = host.backClickListener;
        if (backClickListener == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("clickListener");
            throw null;
        }
        fragment.backClickListener = backClickListener;
        ActionListener faqNavListener = host.faqNavListener;
        if (faqNavListener == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("clickListener");
            throw null;
        }
        fragment.actionListener = faqNavListener;
        // Each child page is added with its own back-stack entry, so one back press removes
        // exactly that page.
        host.getChildFragmentManager().beginTransaction().add(R.id.fragment_container, fragment)
                .addToBackStack(fragment.toString()).commitAllowingStateLoss();
    }

    /**
     * Opens the reply thread for one history item, passing the item as a Serializable under
     * "FAQ_DETAIL". The thread's reply button reuses createFaqClickListener, so replying opens a
     * new create form.
     */
    public static void showQuestionDetailFromItem(FaqFragment host, FeedbacksResponse.Item item) {
        if (host == null) {
            throw null;
        }
        //HistoryFragment下的listview内部某个item点击事件，进入详情，利用item传递数据
        FaqDetailFragment detailFragment = new FaqDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("FAQ_DETAIL", item);
        detailFragment.setArguments(args);
        View.OnClickListener backClickListener = host.backClickListener;
        if (backClickListener == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("clickListener");
            throw null;
        }
        detailFragment.setOnBackClickListener(backClickListener);
        View.OnClickListener createFaqClickListener = host.createFaqClickListener;
        if (createFaqClickListener == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("clickListener");
            throw null;
        }
        detailFragment.setOnReplyClickListener(createFaqClickListener);
        host.getChildFragmentManager().beginTransaction().add(R.id.fragment_container, detailFragment)
                .addToBackStack(detailFragment.toString()).commitAllowingStateLoss();
    }

    /**
     * Pushes the create form, which can jump to history through historyClickListener. The form is
     * pushed under the fixed entry name "CreateFaqFragment", the same name the pop call looks up,
     * so an earlier copy can be found again.
     */
    public static void showCreateFaq(FaqFragment host) {
        //先弹出已存在的CreateFaqFragment，防止多次点提问会有多个提问界面出现。
        ExtFunctionsKt.popBackStackTo(host.getChildFragmentManager(), "CreateFaqFragment", 1);
        CreateFaqFragment fragment = new CreateFaqFragment();
        View.OnClickListener backClickListener = host.backClickListener;
        if (backClickListener == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("clickListener");
            throw null;
        }
        fragment.backClickListener = backClickListener;
        View.OnClickListener historyClickListener = host.historyClickListener;
        if (historyClickListener == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("clickListener");
            throw null;
        }
        fragment.historyClickListener = historyClickListener;
        host.getChildFragmentManager().beginTransaction().add(R.id.fragment_container, fragment)
                .addToBackStack("CreateFaqFragment").commitAllowingStateLoss();
    }

    /**
     * Used as questionItemClickListener, so a question tapped in the help list arrives here and
     * opens as a Parcelable under "argument_question".
     */
    public final void openQuestion(@NonNull Question question) {
        if (question == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("question");
            throw null;
        }
        FaqQuestionDetailFragment fragment = new FaqQuestionDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("argument_question", question);
        fragment.setArguments(bundle);
        View.OnClickListener backClickListener = this.backClickListener;
        if (backClickListener == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("backClickListener");
            throw null;
        }
        fragment.backClickListener = backClickListener;
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, fragment)
                .addToBackStack(fragment.toString()).commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without arguments, fromUserCenter keeps its field value, which is false unless set from
        // outside.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromUserCenter = bundle.getBoolean("from_user_center", false);
        }
        StringUtils2.appendBooleanAndLog(StringUtils2.builder("onCreate isFromUserCenter: "), fromUserCenter, "FaqFragment");
        ((EventBus2) EventBusHolder.bus).register(this);
        View root = inflater.inflate(R.layout.gaming_activity_faq, container, false);
        int fragmentContainerId = R.id.fragment_container;
        FrameLayout fragmentContainer = (FrameLayout) root.findViewById(fragmentContainerId);
        // The binding cannot be built without fragment_container, so the method throws and names
        // the missing resource instead of continuing with a null container.
        if (fragmentContainer == null) {
            String resourceName = root.getResources().getResourceName(fragmentContainerId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        binding = new GamingActivityFaqBinding((ConstraintLayout) root, fragmentContainer);
        // 返回点击交给外层的faqFragment处理
        backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interceptBackPress();
            }
        };
        historyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory(FaqFragment.this);
            }
        };
        // The nav listener only carries a reference back to this fragment.
        faqNavListener = new FaqNavListener();
        createFaqClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateFaq(FaqFragment.this);
            }
        };
        // A method reference, so a question click in the help list calls openQuestion on this
        // instance.
        questionItemClickListener = this::openQuestion;
        return binding.root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The help list is the root child page and takes fromUserCenter from the arguments.
        HelpAndFaqFragment fragment = HelpAndFaqFragment.newInstance(fromUserCenter);
        View.OnClickListener backClickListener = this.backClickListener;
        if (backClickListener == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("backClickListener");
            throw null;
        }
        fragment.setOnBackClickListener(backClickListener);
        View.OnClickListener createFaqClickListener = this.createFaqClickListener;
        if (createFaqClickListener == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("createFaqClickListener");
            throw null;
        }
        fragment.setOnCreateFaqClickListener(createFaqClickListener);
        HelpAndFaqFragment.OnQuestionClickListener questionItemClickListener = this.questionItemClickListener;
        if (questionItemClickListener == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("questionItemClickListener");
            throw null;
        }
        fragment.setQuestionClickListener(questionItemClickListener);
        // replace clears whatever is already in fragment_container. The help list is also put on
        // the back stack, so with only the list showing the child count is 1, which
        // interceptBackPress treats as the bottom.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .addToBackStack(fragment.toString()).commitAllowingStateLoss();
    }

    /**
     * 退出当前页
     */
    @Override
    public boolean interceptBackPress() {
        /*在多个faqFragment层叠的时候点击，如果栈中的元素数大于1，popBackStack，否则finish此页*/
        FragmentManager fragmentManager;
        // Example: help list plus history gives 2 child entries, so back pops history. With only
        // the help list (1 entry) it checks the activity stack: at 2 or more that stack pops,
        // which removes the whole FAQ page; at 1 or 0 the activity itself finishes. Every branch
        // returns false.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            fragmentManager = getChildFragmentManager();
        } else if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            fragmentManager = requireActivity().getSupportFragmentManager();
        } else {
            requireActivity().finish();
            return false;
        }
        ExtFunctionsKt.popBackStackSafe(fragmentManager);
        return false;
    }

    /**
     * All three event types on the on_back_press channel act as one back press while this fragment
     * is registered.
     */
    @Subscribe("on_back_press")
    public void on(StreamConfigMarkerC msg) {
        interceptBackPress();
    }

    @Subscribe("on_back_press")
    public void on(MobileMenuHandler2.BackPressEvent event) {
        interceptBackPress();
    }

    @Subscribe("on_back_press")
    public void on(ModuleStubTwo event) {
        interceptBackPress();
    }

    /**
     * The game under the FAQ resumes (the menu that opened it posted the stop); posted before
     * unregistering from the same bus.
     */
    @Override
    public void onDestroy() {
        ((EventBus2) EventBusHolder.bus).post(new FragmentResumeEvent());
        ((EventBus2) EventBusHolder.bus).unregister(this);
        // The resume event is posted before unregistering from the same bus.
        super.onDestroy();
    }

    /**
     * Has no methods; faqNavListener is always set to a FaqNavListener, and callers cast to that
     * class to get the host.
     */
    public interface ActionListener {}

    public final class FaqNavListener implements ActionListener {
        // 外层的faqFragment，历史列表点击时用它打开详情
        public final FaqFragment host = FaqFragment.this;
    }
}
