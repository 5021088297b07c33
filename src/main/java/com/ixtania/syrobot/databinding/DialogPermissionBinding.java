/*
 * Binds the dialog_permission layout: a RelativeLayout root with four text views and two plain
 * views. These are looked up under the same ids that DialogAppUpdateBinding uses. inflate builds
 * the tree and passes it to bind. bind checks each child by id in order and returns an instance
 * only when all six are present.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

/**
 * A view binding for layout file: dialog_permission.xml
 */
@SuppressWarnings("all")
public final class DialogPermissionBinding implements ViewBinding {
    /**
     * bind casts the given root to RelativeLayout after all child lookups succeed. getRoot returns
     * it.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView btnAccept;

    @NonNull
    public final TextView btnNotToUse;

    @NonNull
    public final TextView tvContent;

    @NonNull
    public final TextView tvTitle;

    /**
     * Declared as a plain View, so any view class found under view_lin is accepted.
     */
    @NonNull
    public final View viewLin;

    @NonNull
    public final View viewVLin;

    private DialogPermissionBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnAccept,
            @NonNull TextView btnNotToUse, @NonNull TextView tvContent, @NonNull TextView tvTitle,
            @NonNull View viewLin, @NonNull View viewVLin) {
        this.rootView = rootView;
        this.btnAccept = btnAccept;
        this.btnNotToUse = btnNotToUse;
        this.tvContent = tvContent;
        this.tvTitle = tvTitle;
        this.viewLin = viewLin;
        this.viewVLin = viewVLin;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPermissionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent requires a non-null parent. The root is added to it after inflation,
     * so the returned binding wraps the inflated root, not the parent.
     */
    @NonNull
    public static DialogPermissionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_permission, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPermissionBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // A failed lookup breaks out with id still holding that lookup's value, which the throw
        // below reports.
        missingId: {
            id = R.id.btn_accept;
            TextView btnAccept = ViewBindings.findChildViewById(rootView, id);
            if (btnAccept == null) {
                break missingId;
            }

            id = R.id.btn_not_to_use;
            TextView btnNotToUse = ViewBindings.findChildViewById(rootView, id);
            if (btnNotToUse == null) {
                break missingId;
            }

            id = R.id.tvContent;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.view_lin;
            View viewLin = ViewBindings.findChildViewById(rootView, id);
            if (viewLin == null) {
                break missingId;
            }

            id = R.id.view_v_lin;
            View viewVLin = ViewBindings.findChildViewById(rootView, id);
            if (viewVLin == null) {
                break missingId;
            }

            // Reached only after all six views were found, so every public field is non-null.
            return new DialogPermissionBinding((RelativeLayout) rootView, btnAccept, btnNotToUse,
                    tvContent, tvTitle, viewLin, viewVLin);
        }
        // For example, a layout without btn_not_to_use gives a message ending in
        // id/btn_not_to_use.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
