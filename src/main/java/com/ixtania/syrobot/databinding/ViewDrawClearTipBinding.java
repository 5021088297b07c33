/*
 * Wraps the view_draw_clear_tip layout, with cancel and confirm buttons, a title and a
 * viewDateWheel text view, on a RelativeLayout root. Building a binding always goes through bind,
 * either directly on an existing tree or after one of the inflate overloads has created it. bind
 * checks the four children in order and throws on the first gap, so a returned binding has every
 * field set. Callers typically wire btnCancel and btnConfirm after getting the binding.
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
import com.ixtania.syrobot.widget.round.RoundButton;

public final class ViewDrawClearTipBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RoundButton btnCancel;

    @NonNull
    public final RoundButton btnConfirm;

    @NonNull
    public final TextView tvTitle;

    /**
     * Declared as a TextView, and bind looks it up as one, whatever its name suggests.
     */
    @NonNull
    public final TextView viewDateWheel;

    private ViewDrawClearTipBinding(@NonNull RelativeLayout rootView, @NonNull RoundButton btnCancel,
                                    @NonNull RoundButton btnConfirm, @NonNull TextView tvTitle,
                                    @NonNull TextView viewDateWheel) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
        this.tvTitle = tvTitle;
        this.viewDateWheel = viewDateWheel;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a container, so the root is detached and has no parent layout params.
     */
    @NonNull
    public static ViewDrawClearTipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewDrawClearTipBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only so the inflater can build matching layout params. Attaching is
        // done separately, and it fails if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.view_draw_clear_tip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewDrawClearTipBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; id holds the one that was not found.
        int id;
        missingId: {
            // Each lookup is limited to views beneath rootView, so ids such as btn_cancel, which
            // other layouts also use, resolve to this layout's own view.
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

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.view_date_wheel;
            TextView viewDateWheel = ViewBindings.findChildViewById(rootView, id);
            if (viewDateWheel == null) {
                break missingId;
            }

            // All four children are present. The root must be a RelativeLayout for the cast to
            // succeed.
            return new ViewDrawClearTipBinding((RelativeLayout) rootView, btnCancel, btnConfirm,
                    tvTitle, viewDateWheel);
        }
        // Reports only the first absent id, for example one ending in id/view_date_wheel when the
        // earlier three exist, as an unchecked NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
