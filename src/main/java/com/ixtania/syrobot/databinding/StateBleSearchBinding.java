/*
 * Binds the state_ble_search layout, which has a search button, two tip images and a title text,
 * to typed fields on a ConstraintLayout root. Inflation and binding run in sequence: an inflate
 * overload creates the tree, and bind checks the four children in the order they are declared.
 * bind then either returns a fully populated binding or throws. The fields are final and set once,
 * so a binding always describes the tree it was built from.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundButton;

public final class StateBleSearchBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RoundButton btnSearch;

    @NonNull
    public final ImageView ivBleTips1;

    @NonNull
    public final ImageView ivBleTips2;

    @NonNull
    public final TextView tvSearchTitle;

    private StateBleSearchBinding(@NonNull ConstraintLayout rootView, @NonNull RoundButton btnSearch,
                                  @NonNull ImageView ivBleTips1, @NonNull ImageView ivBleTips2,
                                  @NonNull TextView tvSearchTitle) {
        this.rootView = rootView;
        this.btnSearch = btnSearch;
        this.ivBleTips1 = ivBleTips1;
        this.ivBleTips2 = ivBleTips2;
        this.tvSearchTitle = tvSearchTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience overload for a detached root. It is equivalent to inflate(inflater, null,
     * false).
     */
    @NonNull
    public static StateBleSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StateBleSearchBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is only used for layout params during inflation. Adding the view is a
        // separate step, and it requires a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.state_ble_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StateBleSearchBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; id holds the one that was not found.
        int id;
        missingId: {
            // The search button is checked first. If it is absent, the image and title lookups are
            // skipped and the error names btn_search.
            id = R.id.btn_search;
            RoundButton btnSearch = ViewBindings.findChildViewById(rootView, id);
            if (btnSearch == null) {
                break missingId;
            }

            id = R.id.iv_ble_tips1;
            ImageView ivBleTips1 = ViewBindings.findChildViewById(rootView, id);
            if (ivBleTips1 == null) {
                break missingId;
            }

            id = R.id.iv_ble_tips2;
            ImageView ivBleTips2 = ViewBindings.findChildViewById(rootView, id);
            if (ivBleTips2 == null) {
                break missingId;
            }

            id = R.id.tvSearchTitle;
            TextView tvSearchTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSearchTitle == null) {
                break missingId;
            }

            // All four children were found, so the constructor receives no nulls. The cast assumes
            // the layout's top element is a ConstraintLayout.
            return new StateBleSearchBinding((ConstraintLayout) rootView, btnSearch, ivBleTips1,
                    ivBleTips2, tvSearchTitle);
        }
        // The absent view is reported as an unchecked NullPointerException rather than a checked
        // exception, so callers that want to recover must catch it explicitly.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
