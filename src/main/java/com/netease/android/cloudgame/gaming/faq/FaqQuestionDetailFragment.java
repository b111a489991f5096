/*
 * Detail page of one FAQ question: it reads the Question argument and fills the title and content
 * views from it. The back button is delegated to backClickListener, which the host sets.
 */
package com.netease.android.cloudgame.gaming.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.Question;

/**
 * Shows one FAQ question: its title and answer text. The question comes as a Parcelable under
 * "argument_question".
 */
public final class FaqQuestionDetailFragment extends Fragment {
    /**
     * While null, the back button has no effect.
     */
    public View.OnClickListener backClickListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gaming_faq_question_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.gaming_mobile_faq_back).setOnClickListener(v -> {
            if (backClickListener != null) {
                backClickListener.onClick(v);
            }
        });
        // Missing arguments or a missing question leave both text views as the layout defines
        // them.
        Question question = getArguments() == null ? null : getArguments().getParcelable("argument_question");
        if (question != null) {
            ((TextView) view.findViewById(R.id.gaming_faq_question_title)).setText(question.title);
            ((TextView) view.findViewById(R.id.gaming_faq_question_content)).setText(question.content);
        }
    }
}
