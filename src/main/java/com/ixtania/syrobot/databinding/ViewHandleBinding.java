/*
 * Wraps the view_handle layout, whose only bound element is its ConstraintLayout root. There are
 * no child fields, so bind checks only that it was given a view and casts it, and the inflate
 * overloads differ only in how the root is attached.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtania.syrobot.R;

public final class ViewHandleBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ViewHandleBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewHandleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewHandleBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // As in the other bindings, the parent supplies layout params here, and attachment, if
        // requested, happens next with a non-null parent.
        View root = inflater.inflate(R.layout.view_handle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewHandleBinding bind(@NonNull View rootView) {
        // With no children to look up, this null check is the only validation bind performs.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the view passed in is not a ConstraintLayout.
        return new ViewHandleBinding((ConstraintLayout) rootView);
    }
}
