/*
 * Gives typed access to the four required views of the area list layout. inflate builds the tree
 * from R.layout.activity_area_list and passes its root to bind, which finds the RecyclerView, the
 * sb_dialog TextView, the SideBar and the TitleBar by ID and builds the instance only when all
 * four are found. bind may also be used on a root inflated elsewhere.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.SideBar;
import com.ixtania.syrobot.widget.TitleBar;

public final class ActivityAreaListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView sbDialog;

    @NonNull
    public final SideBar sidebar;

    @NonNull
    public final TitleBar titleBar;

    /**
     * Reachable only from bind, after each argument has been found and null-checked.
     */
    private ActivityAreaListBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView recyclerView, @NonNull TextView sbDialog,
            @NonNull SideBar sidebar, @NonNull TitleBar titleBar) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.sbDialog = sbDialog;
        this.sidebar = sidebar;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAreaListBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching, so the returned root stays detached for the caller to place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAreaListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, supplies layout params for the root, but attaching is done by
        // hand so that the inflated root, not the parent, is what bind receives; a true
        // attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_area_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAreaListBinding bind(@NonNull View rootView) {
        // Look up each required child view; the first one missing is reported by its ID.
        int id;
        // The four lookups run in field order: if sidebar is absent, recyclerView and sb_dialog
        // are found first, id is left as R.id.sidebar and the break lands on the throw naming it.
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.sb_dialog;
            TextView sbDialog = ViewBindings.findChildViewById(rootView, id);
            if (sbDialog == null) {
                break missingId;
            }

            id = R.id.sidebar;
            SideBar sidebar = ViewBindings.findChildViewById(rootView, id);
            if (sidebar == null) {
                break missingId;
            }

            id = R.id.titleBar;
            TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout, or this cast throws ClassCastException
            // after all four lookups pass.
            return new ActivityAreaListBinding((ConstraintLayout) rootView, recyclerView, sbDialog,
                    sidebar, titleBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
