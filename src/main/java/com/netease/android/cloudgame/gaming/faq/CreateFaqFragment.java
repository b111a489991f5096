/*
 * The add button goes through the storage-permission installer to the picker. onActivityResult
 * turns the picked URI into a file path, and addPicture appends a PictureItem and asks for an
 * upload token, handing the path to UploadTokenHandler. removePicture relies on uploadedUrls
 * matching the uploaded pictures one to one, in order, and uses uploadedBefore to find the URL
 * that belongs to an item. submit needs a non-blank description and sends it with the selected
 * type, a copy of the URLs and the configured game id.
 */
package com.netease.android.cloudgame.gaming.faq;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.faq.ui.FaqItemClickListener;
import app.faq.ui.ImagePickHandler;
import app.faq.ui.PostDelayedRunner;
import app.faq.ui.StoragePermissionRequest;
import app.faq.ui.SubmitFailureCallback;
import app.faq.ui.SubmitFaqRequest;
import app.faq.ui.SubmitSuccessCallback;
import app.faq.ui.TokenErrorCallback;
import app.faq.ui.UploadTokenHandler;
import app.faq.ui.UploadTokenRequest;
import app.network.ApiPaths;
import app.plugin.ServiceLocator;
import gaming.faq.adapter.PictureAdapter;
import gaming.model.PictureItem;
import gaming.util.GamingUtil;
import ui.contract.InstallContract;
import ui.contract.PlatformContract;

/**
 * Form for a new feedback: one type chosen from the list, a description and the pictures picked
 * (each uploaded as soon as it is picked), posted to /api/v2/feedbacks with the uploaded pictures'
 * URLs. On success the page closes itself.
 */
public final class CreateFaqFragment extends Fragment {
    /**
     * Navigation is left to the host; while these are null, the back and history buttons do
     * nothing.
     */
    public View.OnClickListener backClickListener;
    public View.OnClickListener historyClickListener;
    /** Set once the feedback was accepted by the server. */
    public boolean submitted;
    /** The pictures picked, in order; each upload's callbacks update its own (pictureIndex). */
    public final List<PictureItem> pictures = new ArrayList<>();
    public PictureAdapter pictureAdapter;
    /**
     * Set to pictures.size() after each add and remove.
     */
    public int pictureCount;
    /** The URLs of the pictures uploaded, in the pictures' order. */
    public final List<String> uploadedUrls = new ArrayList<>();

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
        // selectedPosition starts at 0, so the first type is the one sent unless another is
        // picked.
        typeAdapter = new TypeAdapter(getResources().getStringArray(R.array.gaming_faq_types));
        RecyclerView typeList = view.findViewById(R.id.gaming_faq_type_list);
        typeList.setLayoutManager(new LinearLayoutManager(requireContext()));
        typeList.setAdapter(typeAdapter);
        descInput = view.findViewById(R.id.gaming_faq_desc_input);
        pictureAdapter = new PictureAdapter(pictures);
        pictureAdapter.deleteListener = (v, position) -> removePicture(position);
        // Retry removes the failed item and appends a new one for the same path, so its upload
        // restarts at the end of the list.
        pictureAdapter.retryListener = (v, position) -> addPicture(removePicture(position).path);
        RecyclerView pictureList = view.findViewById(R.id.gaming_faq_picture_list);
        pictureList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        pictureList.setAdapter(pictureAdapter);
        // The installer is given the permission handler and the picker handler; the picker's
        // answer comes back in onActivityResult.
        view.findViewById(R.id.gaming_faq_add_picture).setOnClickListener(v ->
                ServiceLocator.get(InstallContract.class).createInstaller(Manifest.permission.READ_EXTERNAL_STORAGE,
                        new StoragePermissionRequest(this), new ImagePickHandler(this), requireActivity()));
        view.findViewById(R.id.gaming_faq_submit).setOnClickListener(v -> submit());
    }

    /** The picker's answer (request code 1): a JPG or PNG file is added and uploaded. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the picker's. Any other code, a cancel, or a result without a URI is
        // ignored.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = picturePath(data.getData());
        // Only the extension is checked, ignoring case. For example, photo.JPG and a.jpeg are
        // added, while a.gif, a path with no extension or an unresolved path only runs
        // PostDelayedRunner.
        if (path == null || !path.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png)")) {
            PostDelayedRunner.instance.run();
            return;
        }
        addPicture(path);
    }

    private String picturePath(Uri uri) {
        // A file URI carries its path directly. Other URIs are resolved through the MediaStore
        // DATA column and give null when the cursor is null or empty. Try-with-resources skips a
        // null cursor and closes any other.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = requireContext().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private void addPicture(String path) {
        // The item shows in the list before its token request is sent.
        pictures.add(new PictureItem(path));
        pictureCount = pictures.size();
        pictureAdapter.notifyItemInserted(pictureCount - 1);
        UploadTokenRequest request = new UploadTokenRequest(ApiPaths.url("/api/v2/upload-token"));
        // The handler gets the path, not a position. pictureIndex maps the path back to the item's
        // current place, which shifts when earlier items are removed.
        request.successListener = new UploadTokenHandler<>(this, path);
        request.failListener = new TokenErrorCallback(this);
        SimpleHttp.request(request);
    }

    /** The newest picture of path still waiting or uploading, which its upload reports to; else -1. */
    public int pictureIndex(String path) {
        // Searching from the end returns the newest match, and uploaded items (status 2) are
        // skipped. Example: statuses and paths [a:2, b:1, a:0] give pictureIndex("a") = 2.
        for (int i = pictures.size() - 1; i >= 0; i--) {
            if (pictures.get(i).status < 2 && pictures.get(i).path.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /** How many pictures before position are uploaded: where its URL stands in uploadedUrls. */
    public int uploadedBefore(int position) {
        // Example: statuses [2, 0, 2, 2] and position 3 give 2, so the fourth picture's URL is
        // uploadedUrls[2].
        int uploaded = 0;
        for (int i = 0; i < position; i++) {
            uploaded += pictures.get(i).status == 2 ? 1 : 0;
        }
        return uploaded;
    }

    /** Drops the picture at position, and its URL if it was uploaded. */
    private PictureItem removePicture(int position) {
        int uploadedBefore = uploadedBefore(position);
        PictureItem item = pictures.remove(position);
        // Only an uploaded item has a URL to drop. The bound check skips the removal when no URL
        // is stored at that slot.
        if (item.status == 2 && uploadedBefore < uploadedUrls.size()) {
            uploadedUrls.remove(uploadedBefore);
        }
        pictureCount = pictures.size();
        // Every position after the removed one shifts, so the whole list is rebound rather than a
        // single row.
        pictureAdapter.notifyDataSetChanged();
        return item;
    }

    private void submit() {
        // The description is the only required field. The type is always the selected one, and
        // images may be empty.
        String description = descInput.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            GamingUtil.showStatusToastRes(R.string.gaming_faq_desc_empty);
            return;
        }
        SubmitFaqRequest request = new SubmitFaqRequest(ApiPaths.url("/api/v2/feedbacks"));
        request.params.put("description", description);
        request.params.put("type", typeAdapter.types[typeAdapter.selectedPosition]);
        // A copy, so pictures removed or uploaded after sending do not change the request's list.
        request.params.put("images", new ArrayList<>(uploadedUrls));
        request.params.put("game_id", ServiceLocator.get(PlatformContract.class).getConfigValue(ConfigKey.GAME_ID));
        request.successListener = new SubmitSuccessCallback<>(this);
        request.failListener = SubmitFailureCallback.instance;
        SubmitFaqRequest.send(request);
    }

    /** Leaves the form by the same way as its back button. */
    public static void close(CreateFaqFragment fragment) {
        // Passes the fragment's view, which is null once the view has been destroyed.
        if (fragment.backClickListener != null) {
            fragment.backClickListener.onClick(fragment.getView());
        }
    }

    /** The feedback types; exactly one is selected, the first at start. */
    public static final class TypeAdapter extends RecyclerView.Adapter<TypeViewHolder> {
        public final String[] types;
        /**
         * The row onBindViewHolder marks as selected and the type that submit sends; starts at 0.
         */
        public int selectedPosition;

        public TypeAdapter(String[] types) {
            this.types = types;
        }

        @NonNull
        @Override
        public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row layout's root must be a TextView, or this cast throws.
            TextView item = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.gaming_faq_type_item, parent, false);
            TypeViewHolder holder = new TypeViewHolder(item);
            item.setOnClickListener(new FaqItemClickListener(this, holder));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
            holder.name.setText(types[position]);
            // setSelected drives the row's selected-state styling, so exactly the row at
            // selectedPosition shows as chosen.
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
