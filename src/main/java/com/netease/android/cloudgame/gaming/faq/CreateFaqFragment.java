package com.netease.android.cloudgame.gaming.faq;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;

import app.faq.ui.FaqItemClickListener;
import app.faq.ui.SubmitFailureCallback;
import app.faq.ui.SubmitFaqRequest;
import app.faq.ui.SubmitSuccessCallback;
import app.network.ApiPaths;
import app.plugin.ServiceLocator;
import gaming.util.GamingUtil;
import ui.contract.PlatformContract;

/**
 * Form for a new feedback: one type chosen from the list and a description, posted to
 * /api/v2/feedbacks. On success the page closes itself.
 */
public final class CreateFaqFragment extends Fragment {
    public View.OnClickListener backClickListener;
    public View.OnClickListener historyClickListener;
    /** Set once the feedback was accepted by the server. */
    public boolean submitted;

    private TypeAdapter typeAdapter;
    private EditText descInput;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gaming_faq_create, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.gaming_mobile_faq_back).setOnClickListener(v -> {
            if (backClickListener != null) {
                backClickListener.onClick(v);
            }
        });
        view.findViewById(R.id.gaming_faq_history).setOnClickListener(v -> {
            if (historyClickListener != null) {
                historyClickListener.onClick(v);
            }
        });
        typeAdapter = new TypeAdapter(getResources().getStringArray(R.array.gaming_faq_types));
        RecyclerView typeList = view.findViewById(R.id.gaming_faq_type_list);
        typeList.setLayoutManager(new LinearLayoutManager(requireContext()));
        typeList.setAdapter(typeAdapter);
        descInput = view.findViewById(R.id.gaming_faq_desc_input);
        view.findViewById(R.id.gaming_faq_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        String description = descInput.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            GamingUtil.showStatusToastRes(R.string.gaming_faq_desc_empty);
            return;
        }
        SubmitFaqRequest request = new SubmitFaqRequest(ApiPaths.url("/api/v2/feedbacks"));
        request.params.put("description", description);
        request.params.put("type", typeAdapter.types[typeAdapter.selectedPosition]);
        request.params.put("game_id", ServiceLocator.get(PlatformContract.class).getConfigValue(ConfigKey.GAME_ID));
        request.successListener = new SubmitSuccessCallback<>(this);
        request.failListener = SubmitFailureCallback.instance;
        SubmitFaqRequest.send(request);
    }

    /** Leaves the form by the same way as its back button. */
    public static void close(CreateFaqFragment fragment) {
        if (fragment.backClickListener != null) {
            fragment.backClickListener.onClick(fragment.getView());
        }
    }

    /** The feedback types; exactly one is selected, the first at start. */
    public static final class TypeAdapter extends RecyclerView.Adapter<TypeViewHolder> {
        public final String[] types;
        public int selectedPosition;

        public TypeAdapter(String[] types) {
            this.types = types;
        }

        @NonNull
        @Override
        public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView item = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.gaming_faq_type_item, parent, false);
            TypeViewHolder holder = new TypeViewHolder(item);
            item.setOnClickListener(new FaqItemClickListener(this, holder));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
            holder.name.setText(types[position]);
            holder.name.setSelected(position == selectedPosition);
        }

        @Override
        public int getItemCount() {
            return types.length;
        }
    }

    public static final class TypeViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public TypeViewHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
