/*
 * Binds the view_draw_select_tip layout, with cancel and confirm buttons, a RecyclerView and a
 * title text, to a RelativeLayout root. Inflation and binding happen in sequence: an inflate
 * overload creates the tree, then bind resolves the four children in order. bind either returns a
 * complete binding or throws for the first child it cannot find. Callers set up rcvDraw's adapter
 * and the button listeners through the returned fields.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundButton;

public final class ViewDrawSelectTipBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RoundButton btnCancel;

    @NonNull
    public final RoundButton btnConfirm;

    /**
     * The list view for this layout. The binding only holds the reference, and adapter and layout
     * manager setup is left to the caller.
     */
    @NonNull
    public final RecyclerView rcvDraw;

    @NonNull
    public final TextView tvTitle;

    private ViewDrawSelectTipBinding(@NonNull RelativeLayout rootView, @NonNull RoundButton btnCancel,
                                     @NonNull RoundButton btnConfirm, @NonNull RecyclerView rcvDraw,
                                     @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
        this.rcvDraw = rcvDraw;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Creates the tree with no parent, so nothing is attached and no container layout params are
     * applied.
     */
    @NonNull
    public static ViewDrawSelectTipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewDrawSelectTipBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent guides layout params during inflation only. addView performs the attach, and
        // it requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.view_draw_select_tip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewDrawSelectTipBinding bind(@NonNull View rootView) {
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

            // Looked up after both buttons. Because the search is limited to this root, the ids
            // shared with other layouts cannot pick up a view from another tree.
            id = R.id.rcv_draw;
            RecyclerView rcvDraw = ViewBindings.findChildViewById(rootView, id);
            if (rcvDraw == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // All four children were found. The cast requires a RelativeLayout at the top of the
            // layout.
            return new ViewDrawSelectTipBinding((RelativeLayout) rootView, btnCancel, btnConfirm,
                    rcvDraw, tvTitle);
        }
        // Converts the failing id to its resource name, for example one ending in id/rcv_draw, and
        // throws it as an unchecked NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
