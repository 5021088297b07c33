/*
 * Binds the BLE mould control layout: the root ConstraintLayout (also exposed as clBg), four
 * ImageButtons and an included layout wrapped in its own IncludeBackBleBinding. inflate creates
 * the tree and calls bind. bind checks the four buttons and the include view by id in order,
 * throwing NullPointerException with the first missing id's name, then builds the nested binding
 * from the include view.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

/**
 * A view binding for the layout file 'activity_mould_control_ble.xml'.
 */

public final class ActivityMouldControlBleBinding implements ViewBinding {
    /**
     * The same object as clBg; exposed through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Holds the root view itself, not a child looked up by id.
     */
    @NonNull
    public final ConstraintLayout clBg;

    @NonNull
    public final ImageButton ibtnDown;

    @NonNull
    public final ImageButton ibtnLeft;

    @NonNull
    public final ImageButton ibtnRight;

    @NonNull
    public final ImageButton ibtnUp;

    /**
     * A nested binding built from the include view, giving typed access to the included layout's
     * children.
     */
    @NonNull
    public final IncludeBackBleBinding include;

    private ActivityMouldControlBleBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clBg, @NonNull ImageButton ibtnDown,
            @NonNull ImageButton ibtnLeft, @NonNull ImageButton ibtnRight,
            @NonNull ImageButton ibtnUp, @NonNull IncludeBackBleBinding include) {
        this.rootView = rootView;
        this.clBg = clBg;
        this.ibtnDown = ibtnDown;
        this.ibtnLeft = ibtnLeft;
        this.ibtnRight = ibtnRight;
        this.ibtnUp = ibtnUp;
        this.include = include;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMouldControlBleBinding inflate(
            @NonNull LayoutInflater inflater) {
        // No parent, so the root is neither attached nor given parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMouldControlBleBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach; attaching, if requested, happens next and needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_mould_control_ble, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMouldControlBleBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // Casting the root first means a non-ConstraintLayout root fails with
            // ClassCastException before any id check.
            ConstraintLayout clBg = (ConstraintLayout) rootView;

            id = R.id.ibtn_down;
            ImageButton ibtnDown = ViewBindings.findChildViewById(rootView, id);
            if (ibtnDown == null) {
                break missingId;
            }

            id = R.id.ibtn_left;
            ImageButton ibtnLeft = ViewBindings.findChildViewById(rootView, id);
            if (ibtnLeft == null) {
                break missingId;
            }

            id = R.id.ibtn_right;
            ImageButton ibtnRight = ViewBindings.findChildViewById(rootView, id);
            if (ibtnRight == null) {
                break missingId;
            }

            id = R.id.ibtn_up;
            ImageButton ibtnUp = ViewBindings.findChildViewById(rootView, id);
            if (ibtnUp == null) {
                break missingId;
            }

            // The include view is fetched as a plain View because its concrete type is whatever
            // the included layout's root is.
            id = R.id.include;
            View include = ViewBindings.findChildViewById(rootView, id);
            if (include == null) {
                break missingId;
            }
            // Created only after all five lookups succeeded.
            IncludeBackBleBinding binding_include = IncludeBackBleBinding.bind(include);

            // rootView and clBg receive the same instance.
            return new ActivityMouldControlBleBinding((ConstraintLayout) rootView, clBg, ibtnDown,
                    ibtnLeft, ibtnRight, ibtnUp, binding_include);
        }
        // id names the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
