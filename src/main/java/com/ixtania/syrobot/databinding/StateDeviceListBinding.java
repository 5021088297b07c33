/*
 * Links the state_device_list layout's refresh button and RecyclerView to fields on a
 * ConstraintLayout root. Either inflate overload produces the tree and delegates to bind. bind
 * looks up both children and builds the binding only if each one exists. Code that shows the list
 * works through recyclerView and btnRefresh after getting the binding, and it attaches getRoot()
 * itself unless attachToParent was true.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundButton;

public final class StateDeviceListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RoundButton btnRefresh;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Private and unchecked because bind passes only views it has already found.
     */
    private StateDeviceListBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull RoundButton btnRefresh, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.btnRefresh = btnRefresh;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StateDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StateDeviceListBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching gives the root params matched to that
        // container. The optional addView call then needs a non-null parent.
        View root = inflater.inflate(R.layout.state_device_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StateDeviceListBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; id holds the one that was not found.
        int id;
        missingId: {
            // Lookups search only beneath rootView. For example, if btn_refresh is missing, the
            // recyclerView check is never reached.
            id = R.id.btn_refresh;
            RoundButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
            if (btnRefresh == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // Both lookups returned non-null views. A root that is not a ConstraintLayout fails
            // here with ClassCastException.
            return new StateDeviceListBinding((ConstraintLayout) rootView, btnRefresh, recyclerView);
        }
        // Converts the failing id to its resource name, such as one ending in id/recyclerView, so
        // the exception names the view that is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
