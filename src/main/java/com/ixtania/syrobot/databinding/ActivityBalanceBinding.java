/*
 * Gives typed access to the ten required views of the balance screen layout. Either inflate method
 * builds the tree from R.layout.activity_balance and passes the root to bind, and bind alone also
 * works on a root inflated elsewhere. bind checks each child ID in turn and builds the instance
 * through the private constructor only when every lookup succeeds, so no public field is null.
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

public final class ActivityBalanceBinding implements ViewBinding {
  /**
   * The same object given to bind, cast to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imgbtnEdit;

  /**
   * Typed as ImageButton, so for bind to succeed the view with ID iv_back in this layout must be
   * an ImageButton or a subclass.
   */
  @NonNull
  public final ImageButton ivBack;

  @NonNull
  public final ImageView ivBalanceCentre;

  @NonNull
  public final ImageView ivBalanceDirection;

  @NonNull
  public final ImageView ivBottom;

  @NonNull
  public final ImageView ivLeft;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final ImageView ivStart;

  @NonNull
  public final ImageView ivTop;

  /**
   * Typed as the AndroidX Toolbar, so the view with ID titleBar must be that class or a subclass.
   */
  @NonNull
  public final Toolbar titleBar;

  /**
   * Private; bind is the only caller, after each argument has been found.
   */
  private ActivityBalanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imgbtnEdit, @NonNull ImageButton ivBack,
      @NonNull ImageView ivBalanceCentre, @NonNull ImageView ivBalanceDirection,
      @NonNull ImageView ivBottom, @NonNull ImageView ivLeft, @NonNull ImageView ivRight,
      @NonNull ImageView ivStart, @NonNull ImageView ivTop, @NonNull Toolbar titleBar) {
    this.rootView = rootView;
    this.imgbtnEdit = imgbtnEdit;
    this.ivBack = ivBack;
    this.ivBalanceCentre = ivBalanceCentre;
    this.ivBalanceDirection = ivBalanceDirection;
    this.ivBottom = ivBottom;
    this.ivLeft = ivLeft;
    this.ivRight = ivRight;
    this.ivStart = ivStart;
    this.ivTop = ivTop;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, leaving the returned root detached for
    // the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching by hand rather than through the inflater makes inflate return the layout's root
    // instead of the parent, so bind gets the right view; a true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_balance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBalanceBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first one missing is reported by its ID.
    int id;
    // Each break leaves id at the ID that failed. If iv_left is missing, imgbtn_edit through
    // iv_bottom are found, id is R.id.iv_left and the throw below names that resource.
    missingId: {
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

      id = R.id.iv_balance_centre;
      ImageView ivBalanceCentre = ViewBindings.findChildViewById(rootView, id);
      if (ivBalanceCentre == null) {
        break missingId;
      }

      id = R.id.iv_balance_direction;
      ImageView ivBalanceDirection = ViewBindings.findChildViewById(rootView, id);
      if (ivBalanceDirection == null) {
        break missingId;
      }

      id = R.id.iv_bottom;
      ImageView ivBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivBottom == null) {
        break missingId;
      }

      id = R.id.iv_left;
      ImageView ivLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivLeft == null) {
        break missingId;
      }

      id = R.id.iv_right;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.iv_start;
      ImageView ivStart = ViewBindings.findChildViewById(rootView, id);
      if (ivStart == null) {
        break missingId;
      }

      id = R.id.iv_top;
      ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }

      id = R.id.titleBar;
      Toolbar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root cast happens last, so a root of another class passes all ten lookups and then
      // fails with ClassCastException.
      return new ActivityBalanceBinding((ConstraintLayout) rootView, imgbtnEdit, ivBack,
          ivBalanceCentre, ivBalanceDirection, ivBottom, ivLeft, ivRight, ivStart, ivTop, titleBar);
    }
    // The message carries the full resource name from getResourceName, and the failure is raised
    // as NullPointerException rather than as a resource exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
