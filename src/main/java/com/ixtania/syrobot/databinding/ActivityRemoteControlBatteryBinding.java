/*
 * Gives typed references to the root ConstraintLayout and six child views of the
 * activity_remote_control_battery layout. These are three ImageButtons, a RecyclerView, a
 * ScrollBarView and a Toolbar. inflate creates the view tree from the layout, optionally adds it
 * to a parent, and passes the root to bind. bind finds each child by ID in order and constructs
 * the binding. If any child is missing, bind throws and no binding is returned.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.ScrollBarView;

public final class ActivityRemoteControlBatteryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imgbtnBle;

  @NonNull
  public final ImageButton imgbtnSetting;

  @NonNull
  public final ImageButton ivBack;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ScrollBarView scrollBar;

  @NonNull
  public final Toolbar titleBar;

  private ActivityRemoteControlBatteryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imgbtnBle, @NonNull ImageButton imgbtnSetting,
      @NonNull ImageButton ivBack, @NonNull RecyclerView recyclerView,
      @NonNull ScrollBarView scrollBar, @NonNull Toolbar titleBar) {
    this.rootView = rootView;
    this.imgbtnBle = imgbtnBle;
    this.imgbtnSetting = imgbtnSetting;
    this.ivBack = ivBack;
    this.recyclerView = recyclerView;
    this.scrollBar = scrollBar;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemoteControlBatteryBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach means the root has no parent layout params and is not yet in
    // any hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteControlBatteryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView makes bind receive the inflated root rather than the
    // parent. attachToParent set to true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_remote_control_battery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteControlBatteryBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    // Traced example: if recyclerView is absent, id is R.id.recyclerView when the block is left.
    // The three ImageButton lookups before it have already succeeded, and scrollBar and titleBar
    // are never searched.
    missingId: {
      id = R.id.imgbtn_ble;
      ImageButton imgbtnBle = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnBle == null) {
        break missingId;
      }

      id = R.id.imgbtn_setting;
      ImageButton imgbtnSetting = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnSetting == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageButton ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // Searches the root's descendants for this ID. A match of a different class throws
      // ClassCastException on assignment instead of reaching the missing-view path.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scrollBar;
      ScrollBarView scrollBar = ViewBindings.findChildViewById(rootView, id);
      if (scrollBar == null) {
        break missingId;
      }

      id = R.id.titleBar;
      Toolbar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, because getRoot is declared to return one; any other
      // root class throws ClassCastException here.
      return new ActivityRemoteControlBatteryBinding((ConstraintLayout) rootView, imgbtnBle,
          imgbtnSetting, ivBack, recyclerView, scrollBar, titleBar);
    }
    // Runs only after a break, when id names the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
