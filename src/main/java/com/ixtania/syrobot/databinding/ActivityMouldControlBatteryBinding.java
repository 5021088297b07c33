/*
 * Inflates or wraps the battery control layout and exposes its root plus seven required child
 * views as typed final fields. Both inflate overloads end in bind, which looks up each child by
 * resource id in a fixed order and throws NullPointerException naming the first id it cannot find.
 * A returned binding therefore holds non-null references for all seven children, and the private
 * constructor means instances come only from bind.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

/**
 * A view binding for the layout file 'activity_mould_control_battery.xml'.
 */

public final class ActivityMouldControlBatteryBinding implements ViewBinding {
    /**
     * The view handed to bind, cast to ConstraintLayout; it is not looked up by id and is exposed
     * only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Unlike the root, this FrameLayout is a child found by R.id.container.
     */
    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ImageButton imgbtnBatteryA;

    @NonNull
    public final ImageButton imgbtnBatteryB;

    @NonNull
    public final ImageButton imgbtnBatteryC;

    @NonNull
    public final ImageButton imgbtnBatteryDiy;

    @NonNull
    public final ImageButton imgbtnBle;

    @NonNull
    public final ImageButton ivBack;

    private ActivityMouldControlBatteryBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout container, @NonNull ImageButton imgbtnBatteryA,
            @NonNull ImageButton imgbtnBatteryB, @NonNull ImageButton imgbtnBatteryC,
            @NonNull ImageButton imgbtnBatteryDiy, @NonNull ImageButton imgbtnBle,
            @NonNull ImageButton ivBack) {
        this.rootView = rootView;
        this.container = container;
        this.imgbtnBatteryA = imgbtnBatteryA;
        this.imgbtnBatteryB = imgbtnBatteryB;
        this.imgbtnBatteryC = imgbtnBatteryC;
        this.imgbtnBatteryDiy = imgbtnBatteryDiy;
        this.imgbtnBle = imgbtnBle;
        this.ivBack = ivBack;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the new root gets no parent-derived layout params and stays
     * detached.
     */
    @NonNull
    public static ActivityMouldControlBatteryBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMouldControlBatteryBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the inflater uses parent only for layout params and
        // returns the layout's own root; attaching happens separately below.
        View root = inflater.inflate(R.layout.activity_mould_control_battery, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMouldControlBatteryBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this labeled block skips the return and goes to the error path, with id
        // still holding the lookup that failed.
        missingId:
        {
            // id is assigned before each lookup so a break reports exactly that view; if
            // imgbtn_battery_b is absent, id equals R.id.imgbtn_battery_b at the throw and later
            // ids are never checked.
            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.imgbtn_battery_a;
            ImageButton imgbtnBatteryA = ViewBindings.findChildViewById(rootView, id);
            if (imgbtnBatteryA == null) {
                break missingId;
            }

            id = R.id.imgbtn_battery_b;
            ImageButton imgbtnBatteryB = ViewBindings.findChildViewById(rootView, id);
            if (imgbtnBatteryB == null) {
                break missingId;
            }

            id = R.id.imgbtn_battery_c;
            ImageButton imgbtnBatteryC = ViewBindings.findChildViewById(rootView, id);
            if (imgbtnBatteryC == null) {
                break missingId;
            }

            id = R.id.imgbtn_battery_diy;
            ImageButton imgbtnBatteryDiy = ViewBindings.findChildViewById(rootView, id);
            if (imgbtnBatteryDiy == null) {
                break missingId;
            }

            id = R.id.imgbtn_ble;
            ImageButton imgbtnBle = ViewBindings.findChildViewById(rootView, id);
            if (imgbtnBle == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageButton ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            // The cast runs only after every lookup succeeded; a root of another type fails here
            // with ClassCastException.
            return new ActivityMouldControlBatteryBinding((ConstraintLayout) rootView, container,
                    imgbtnBatteryA, imgbtnBatteryB, imgbtnBatteryC, imgbtnBatteryDiy, imgbtnBle,
                    ivBack);
        }
        // Converts the numeric id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
