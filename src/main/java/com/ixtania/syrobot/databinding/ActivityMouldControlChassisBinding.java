/*
 * Binds the chassis control layout: a ConstraintLayout root plus sixteen required children, among
 * them a Guideline, two Space views and two app-defined RoundRockerView widgets. inflate builds
 * the tree and passes it to bind. bind resolves every child by id in a fixed order and, on the
 * first absent one, throws NullPointerException naming that id. After all sixteen are found it
 * casts the root and calls the private constructor, so a returned binding has no null fields.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.rockerview.RoundRockerView;

/**
 * A view binding for the layout file 'activity_mould_control_chassis.xml'.
 */

public final class ActivityMouldControlChassisBinding implements ViewBinding {
    /**
     * Top view of the bound tree, taken from the bind argument rather than looked up; getRoot
     * returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView dashboardView;

    /**
     * Even this Guideline, a non-drawing positioning aid of ConstraintLayout, is a required view:
     * a layout variant without it makes bind throw.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageButton imgbtnBle;

    @NonNull
    public final ImageButton imgbtnEdit;

    @NonNull
    public final ImageButton ivBack;

    @NonNull
    public final ImageView ivFast;

    @NonNull
    public final ImageView ivMusic;

    @NonNull
    public final ImageView ivReset;

    @NonNull
    public final ImageView ivRotate;

    @NonNull
    public final ImageView ivTurn;

    @NonNull
    public final ImageView ivTurn0;

    /**
     * Typed as the app's RoundRockerView, so the view under this id must be that class or a
     * subclass of it.
     */
    @NonNull
    public final RoundRockerView leftRockerViewChassis;

    @NonNull
    public final RoundRockerView rightRockerViewChassis;

    /**
     * Space views are also required here; removing one from the layout breaks bind.
     */
    @NonNull
    public final Space spaceLeft;

    @NonNull
    public final Space spaceRight;

    @NonNull
    public final Toolbar titleBar;

    /**
     * Assigns all seventeen references without checks; bind has already made sure each one is
     * non-null.
     */
    private ActivityMouldControlChassisBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView dashboardView, @NonNull Guideline guideline,
            @NonNull ImageButton imgbtnBle, @NonNull ImageButton imgbtnEdit,
            @NonNull ImageButton ivBack, @NonNull ImageView ivFast, @NonNull ImageView ivMusic,
            @NonNull ImageView ivReset, @NonNull ImageView ivRotate, @NonNull ImageView ivTurn,
            @NonNull ImageView ivTurn0, @NonNull RoundRockerView leftRockerViewChassis,
            @NonNull RoundRockerView rightRockerViewChassis, @NonNull Space spaceLeft,
            @NonNull Space spaceRight, @NonNull Toolbar titleBar) {
        this.rootView = rootView;
        this.dashboardView = dashboardView;
        this.guideline = guideline;
        this.imgbtnBle = imgbtnBle;
        this.imgbtnEdit = imgbtnEdit;
        this.ivBack = ivBack;
        this.ivFast = ivFast;
        this.ivMusic = ivMusic;
        this.ivReset = ivReset;
        this.ivRotate = ivRotate;
        this.ivTurn = ivTurn;
        this.ivTurn0 = ivTurn0;
        this.leftRockerViewChassis = leftRockerViewChassis;
        this.rightRockerViewChassis = rightRockerViewChassis;
        this.spaceLeft = spaceLeft;
        this.spaceRight = spaceRight;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with a null parent and without attaching.
     */
    @NonNull
    public static ActivityMouldControlChassisBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMouldControlChassisBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false for attachToRoot makes the inflater return the layout's own root; parent
        // only supplies layout params.
        View root = inflater.inflate(R.layout.activity_mould_control_chassis, parent, false);
        // Requesting attachment needs a non-null parent, as addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMouldControlChassisBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block gives every failed lookup one shared exit to the error path after it.
        missingId:
        {
            // id is updated before each lookup so a break leaves it on the missing view: if
            // ivReset is absent, the message names R.id.ivReset and the later lookups from
            // ivRotate to titleBar are skipped.
            id = R.id.dashboardView;
            ImageView dashboardView = ViewBindings.findChildViewById(rootView, id);
            if (dashboardView == null) {
                break missingId;
            }

            id = R.id.guideline;
            // A view with this id that is not a ConstraintLayout Guideline fails with
            // ClassCastException at this assignment rather than with the missing-view error.
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.imgbtn_ble;
            ImageButton imgbtnBle = ViewBindings.findChildViewById(rootView, id);
            if (imgbtnBle == null) {
                break missingId;
            }

            id = R.id.imgbtn_edit;
            ImageButton imgbtnEdit = ViewBindings.findChildViewById(rootView, id);
            if (imgbtnEdit == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageButton ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivFast;
            ImageView ivFast = ViewBindings.findChildViewById(rootView, id);
            if (ivFast == null) {
                break missingId;
            }

            id = R.id.ivMusic;
            ImageView ivMusic = ViewBindings.findChildViewById(rootView, id);
            if (ivMusic == null) {
                break missingId;
            }

            id = R.id.ivReset;
            ImageView ivReset = ViewBindings.findChildViewById(rootView, id);
            if (ivReset == null) {
                break missingId;
            }

            id = R.id.ivRotate;
            ImageView ivRotate = ViewBindings.findChildViewById(rootView, id);
            if (ivRotate == null) {
                break missingId;
            }

            id = R.id.ivTurn;
            ImageView ivTurn = ViewBindings.findChildViewById(rootView, id);
            if (ivTurn == null) {
                break missingId;
            }

            id = R.id.ivTurn0;
            ImageView ivTurn0 = ViewBindings.findChildViewById(rootView, id);
            if (ivTurn0 == null) {
                break missingId;
            }

            // The two rocker views are looked up left first, so when both are missing only
            // leftRockerViewChassis is reported.
            id = R.id.leftRockerViewChassis;
            RoundRockerView leftRockerViewChassis = ViewBindings.findChildViewById(rootView, id);
            if (leftRockerViewChassis == null) {
                break missingId;
            }

            id = R.id.rightRockerViewChassis;
            RoundRockerView rightRockerViewChassis = ViewBindings.findChildViewById(rootView, id);
            if (rightRockerViewChassis == null) {
                break missingId;
            }

            // The Space lookups fail the same way as the interactive views when their ids are
            // absent.
            id = R.id.space_left;
            Space spaceLeft = ViewBindings.findChildViewById(rootView, id);
            if (spaceLeft == null) {
                break missingId;
            }

            id = R.id.space_right;
            Space spaceRight = ViewBindings.findChildViewById(rootView, id);
            if (spaceRight == null) {
                break missingId;
            }

            id = R.id.titleBar;
            Toolbar titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            // The root cast happens only here, after all sixteen lookups; a root that is not a
            // ConstraintLayout throws ClassCastException at this point.
            return new ActivityMouldControlChassisBinding((ConstraintLayout) rootView, dashboardView,
                    guideline, imgbtnBle, imgbtnEdit, ivBack, ivFast, ivMusic, ivReset, ivRotate,
                    ivTurn, ivTurn0, leftRockerViewChassis, rightRockerViewChassis, spaceLeft,
                    spaceRight, titleBar);
        }
        // Reached only by a break; the resource name of the id left in id goes into the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
