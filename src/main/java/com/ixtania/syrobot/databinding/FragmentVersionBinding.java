/*
 * Holds the fragment_version layout's root ConstraintLayout plus two RoundButton fields and two
 * TextView fields, each found by ID once. inflate builds the tree and hands it to bind. bind
 * checks the four IDs in declaration order and throws, naming the first one it cannot find, so
 * every field of a returned instance is non-null.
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

public final class FragmentVersionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundButton btnAppUpdate;

  @NonNull
  public final RoundButton btnBleUpdate;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView txtVersion;

  private FragmentVersionBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundButton btnAppUpdate, @NonNull RoundButton btnBleUpdate,
      @NonNull TextView tvSubtitle, @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.btnAppUpdate = btnAppUpdate;
    this.btnBleUpdate = btnBleUpdate;
    this.tvSubtitle = tvSubtitle;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVersionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root's layout_ attributes are dropped for lack of a
    // parent to resolve them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the layout root even when a parent is
    // given. The parent only supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_version, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVersionBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // The IDs are tried in this order: btn_app_update, btn_ble_update, tv_subtitle, txtVersion. If
    // both buttons are missing, only btn_app_update is reported.
    missingId: {
      id = R.id.btn_app_update;
      RoundButton btnAppUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnAppUpdate == null) {
        break missingId;
      }

      id = R.id.btn_ble_update;
      RoundButton btnBleUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnBleUpdate == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      // Unlike the other IDs, this one is camel case, so the Java reference must match the
      // layout's id spelling exactly.
      id = R.id.txtVersion;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a non-ConstraintLayout root with
      // every child present fails here with ClassCastException.
      return new FragmentVersionBinding((ConstraintLayout) rootView, btnAppUpdate, btnBleUpdate,
          tvSubtitle, txtVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
