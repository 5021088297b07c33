/*
 * Exposes the view_draw_save_tip layout's cancel and confirm buttons, a path image and a title
 * text on a RelativeLayout root. Either inflate overload inflates the layout and passes the result
 * to bind, which can also be used on an already inflated tree. bind verifies the four children in
 * declaration order and constructs the binding only when none is missing. Afterwards the fields
 * stay fixed to those view instances.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundButton;

public final class ViewDrawSaveTipBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RoundButton btnCancel;

    @NonNull
    public final RoundButton btnConfirm;

    @NonNull
    public final ImageView ivSavePath;

    @NonNull
    public final TextView tvTitle;

    /**
     * Private because arguments are accepted without checks. Only bind, which has verified each
     * view, calls it.
     */
    private ViewDrawSaveTipBinding(@NonNull RelativeLayout rootView, @NonNull RoundButton btnCancel,
                                   @NonNull RoundButton btnConfirm, @NonNull ImageView ivSavePath,
                                   @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
        this.ivSavePath = ivSavePath;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for inflating with no parent and no attachment. The returned root is not yet in any
     * hierarchy.
     */
    @NonNull
    public static ViewDrawSaveTipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewDrawSaveTipBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent while deferring attachment gives the root layout params for that
        // container. The following addView call needs parent to be non-null.
        View root = inflater.inflate(R.layout.view_draw_save_tip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewDrawSaveTipBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; id holds the one that was not found.
        int id;
        missingId: {
            id = R.id.btn_cancel;
            RoundButton btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_confirm;
            RoundButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }

            // The image is checked only after both buttons are found. If ivSavePath is absent, the
            // title lookup is skipped and the error names iv_save_path.
            id = R.id.iv_save_path;
            ImageView ivSavePath = ViewBindings.findChildViewById(rootView, id);
            if (ivSavePath == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached only when every lookup returned a view. A root of any type other than
            // RelativeLayout fails the cast.
            return new ViewDrawSaveTipBinding((RelativeLayout) rootView, btnCancel, btnConfirm,
                    ivSavePath, tvTitle);
        }
        // The message includes the resource name of the missing id. Because the exception is an
        // unchecked NullPointerException, it propagates unless the caller catches it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
