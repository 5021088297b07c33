/*
 * Ties the view_chassis_battery layout's OK button, hint text and title text to fields on a
 * LinearLayout root. An inflate overload creates the tree and then calls bind. bind resolves the
 * three children in order and either returns the binding or throws for the first one it cannot
 * find. Because of this, a caller holding a binding can use btnOk, txtHint and txtTitle without
 * null checks.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundButton;

public final class ViewChassisBatteryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RoundButton btnOk;

    @NonNull
    public final TextView txtHint;

    @NonNull
    public final TextView txtTitle;

    private ViewChassisBatteryBinding(@NonNull LinearLayout rootView, @NonNull RoundButton btnOk,
                                      @NonNull TextView txtHint, @NonNull TextView txtTitle) {
        this.rootView = rootView;
        this.btnOk = btnOk;
        this.txtHint = txtHint;
        this.txtTitle = txtTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Creates an unattached tree with no parent layout params. The caller decides where getRoot()
     * goes.
     */
    @NonNull
    public static ViewChassisBatteryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewChassisBatteryBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // Supplying the parent lets inflation derive layout params from it, and addView below does
        // the actual attaching. A null parent with attachToParent true fails at that call.
        View root = inflater.inflate(R.layout.view_chassis_battery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewChassisBatteryBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; id holds the one that was not found.
        int id;
        missingId: {
            // Ids are checked in the order btn_ok, txtHint, txtTitle, and the first one that is
            // absent stops the search.
            id = R.id.btn_ok;
            RoundButton btnOk = ViewBindings.findChildViewById(rootView, id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.txtHint;
            TextView txtHint = ViewBindings.findChildViewById(rootView, id);
            if (txtHint == null) {
                break missingId;
            }

            id = R.id.txtTitle;
            TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }

            // Unlike the ConstraintLayout roots elsewhere in this package, this root is cast to
            // LinearLayout, so the layout's top element must be one.
            return new ViewChassisBatteryBinding((LinearLayout) rootView, btnOk, txtHint, txtTitle);
        }
        // The message carries the resource name of the failing id, for example one ending in
        // id/txtHint, and it is thrown as an unchecked NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
