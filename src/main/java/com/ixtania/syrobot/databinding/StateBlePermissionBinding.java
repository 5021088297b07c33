/*
 * Holds the root of the state_ble_permission layout together with its hint text and two round
 * buttons, so callers can reach them without repeated lookups. Both inflate overloads build the
 * view tree and pass it to bind. bind can also wrap a tree that was inflated elsewhere. bind
 * returns only after it has found every child, so none of the public fields is ever null.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundButton;

public final class StateBlePermissionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView bluPermissionHint;

    @NonNull
    public final RoundButton btnAllow;

    @NonNull
    public final RoundButton btnRefuse;

    private StateBlePermissionBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull TextView bluPermissionHint, @NonNull RoundButton btnAllow,
                                      @NonNull RoundButton btnRefuse) {
        this.rootView = rootView;
        this.bluPermissionHint = bluPermissionHint;
        this.btnAllow = btnAllow;
        this.btnRefuse = btnRefuse;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no container layout params and stays detached
     * until the caller adds getRoot() somewhere.
     */
    @NonNull
    public static StateBlePermissionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StateBlePermissionBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach set to false lets the inflater build layout params for
        // that container, while the attaching happens on the next lines. When attachToParent is
        // true, parent must be non-null.
        View root = inflater.inflate(R.layout.state_ble_permission, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StateBlePermissionBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; id holds the one that was not found.
        int id;
        missingId: {
            id = R.id.blu_permission_hint;
            TextView bluPermissionHint = ViewBindings.findChildViewById(rootView, id);
            if (bluPermissionHint == null) {
                break missingId;
            }

            id = R.id.btn_allow;
            RoundButton btnAllow = ViewBindings.findChildViewById(rootView, id);
            if (btnAllow == null) {
                break missingId;
            }

            id = R.id.btn_refuse;
            RoundButton btnRefuse = ViewBindings.findChildViewById(rootView, id);
            if (btnRefuse == null) {
                break missingId;
            }

            // Reached only when all three lookups succeed. The cast throws ClassCastException if
            // the layout's root is not a ConstraintLayout.
            return new StateBlePermissionBinding((ConstraintLayout) rootView, bluPermissionHint,
                    btnAllow, btnRefuse);
        }
        // getResourceName turns the int into its package:type/entry name, so the message ends in
        // id/btn_allow when that button is absent. Only the first missing id is reported, because
        // later ids are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
