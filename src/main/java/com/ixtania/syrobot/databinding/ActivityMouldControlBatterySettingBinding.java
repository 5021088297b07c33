/*
 * Binds the battery setting layout: a ConstraintLayout root, one ImageButton, five ImageViews and
 * an appcompat Toolbar. inflate creates the view tree and passes it to bind. bind resolves the
 * seven children by id in declaration order and stops at the first missing one with a
 * NullPointerException carrying that id's resource name. Only bind calls the private constructor,
 * so every field of a returned instance is set.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

/**
 * A view binding for the layout file 'activity_mould_control_battery_setting.xml'.
 */

public final class ActivityMouldControlBatterySettingBinding implements ViewBinding {
    /**
     * Root of the bound tree, returned by getRoot; it is the object given to bind, not found by
     * id.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton ivBack;

    @NonNull
    public final ImageView ivBatteryBg;

    @NonNull
    public final ImageView ivComBlack;

    @NonNull
    public final ImageView ivComBlue;

    @NonNull
    public final ImageView ivComRed;

    @NonNull
    public final ImageView ivComYellow;

    @NonNull
    public final Toolbar titleBar;

    private ActivityMouldControlBatterySettingBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageButton ivBack, @NonNull ImageView ivBatteryBg,
            @NonNull ImageView ivComBlack, @NonNull ImageView ivComBlue,
            @NonNull ImageView ivComRed, @NonNull ImageView ivComYellow,
            @NonNull Toolbar titleBar) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.ivBatteryBg = ivBatteryBg;
        this.ivComBlack = ivComBlack;
        this.ivComBlue = ivComBlue;
        this.ivComRed = ivComRed;
        this.ivComYellow = ivComYellow;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Parentless shortcut: no layout params come from a parent and nothing is attached.
     */
    @NonNull
    public static ActivityMouldControlBatterySettingBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMouldControlBatterySettingBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, so root is the layout's top view and
        // parent only supplies layout params.
        View root = inflater.inflate(R.layout.activity_mould_control_battery_setting, parent, false);
        // A true flag with a null parent throws when addView is called, so callers pass a parent
        // whenever they ask for attachment.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMouldControlBatterySettingBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup breaks out of this block to the code after it, skipping the
        // constructor.
        missingId:
        {
            // The order of these lookups decides which id is reported when several are missing:
            // with both iv_com_blue and titleBar absent, the message names iv_com_blue.
            id = R.id.iv_back;
            ImageButton ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.iv_battery_bg;
            ImageView ivBatteryBg = ViewBindings.findChildViewById(rootView, id);
            if (ivBatteryBg == null) {
                break missingId;
            }

            id = R.id.iv_com_black;
            ImageView ivComBlack = ViewBindings.findChildViewById(rootView, id);
            if (ivComBlack == null) {
                break missingId;
            }

            id = R.id.iv_com_blue;
            ImageView ivComBlue = ViewBindings.findChildViewById(rootView, id);
            if (ivComBlue == null) {
                break missingId;
            }

            id = R.id.iv_com_red;
            ImageView ivComRed = ViewBindings.findChildViewById(rootView, id);
            if (ivComRed == null) {
                break missingId;
            }

            id = R.id.iv_com_yellow;
            ImageView ivComYellow = ViewBindings.findChildViewById(rootView, id);
            if (ivComYellow == null) {
                break missingId;
            }

            // The result is assigned to androidx.appcompat.widget.Toolbar, so a view with this id
            // of another class fails with ClassCastException here instead of the missing-view
            // error.
            id = R.id.titleBar;
            Toolbar titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws after all lookups have
            // passed.
            return new ActivityMouldControlBatterySettingBinding((ConstraintLayout) rootView, ivBack,
                    ivBatteryBg, ivComBlack, ivComBlue, ivComRed, ivComYellow, titleBar);
        }
        // id still holds the value set just before the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
