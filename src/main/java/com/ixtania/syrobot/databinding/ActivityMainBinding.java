/*
 * Binds the views of the activity_main layout to typed final fields, with a ConstraintLayout root.
 * It includes a nested binding for an included layout instead of a raw view. The inflate overloads
 * inflate the layout and pass the root to bind. bind checks each required ID in order and throws,
 * naming the first one that is missing.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Guideline is looked up and required like any visible child, so removing it from the layout
   * makes bind throw.
   */
  @NonNull
  public final Guideline guideline5;

  /**
   * Holds the binding built from the included layout's root, not the included view itself.
   */
  @NonNull
  public final IncludeBackBleSettingBinding include;

  @NonNull
  public final ImageView ivProgram;

  @NonNull
  public final ImageView ivShape;

  @NonNull
  public final ImageView ivSubject;

  @NonNull
  public final TextView tvLarge;

  @NonNull
  public final TextView tvShape;

  @NonNull
  public final TextView tvSubject;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline5,
      @NonNull IncludeBackBleSettingBinding include, @NonNull ImageView ivProgram,
      @NonNull ImageView ivShape, @NonNull ImageView ivSubject, @NonNull TextView tvLarge,
      @NonNull TextView tvShape, @NonNull TextView tvSubject) {
    this.rootView = rootView;
    this.guideline5 = guideline5;
    this.include = include;
    this.ivProgram = ivProgram;
    this.ivShape = ivShape;
    this.ivSubject = ivSubject;
    this.tvLarge = tvLarge;
    this.tvShape = tvShape;
    this.tvSubject = tvSubject;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false so that the layout root is returned for bind; attaching, if
    // requested, is done by hand below with a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.guideline5;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.include;
      // Found as a plain View, because only its presence is checked here; its children are
      // resolved by the nested binding below.
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      // Runs before iv_program is looked up, so anything this nested bind does with the included
      // view happens before the remaining IDs of this layout are checked.
      IncludeBackBleSettingBinding binding_include = IncludeBackBleSettingBinding.bind(include);

      id = R.id.iv_program;
      ImageView ivProgram = ViewBindings.findChildViewById(rootView, id);
      if (ivProgram == null) {
        break missingId;
      }

      id = R.id.iv_shape;
      ImageView ivShape = ViewBindings.findChildViewById(rootView, id);
      if (ivShape == null) {
        break missingId;
      }

      id = R.id.iv_subject;
      ImageView ivSubject = ViewBindings.findChildViewById(rootView, id);
      if (ivSubject == null) {
        break missingId;
      }

      id = R.id.tv_large;
      TextView tvLarge = ViewBindings.findChildViewById(rootView, id);
      if (tvLarge == null) {
        break missingId;
      }

      id = R.id.tv_shape;
      TextView tvShape = ViewBindings.findChildViewById(rootView, id);
      if (tvShape == null) {
        break missingId;
      }

      id = R.id.tv_subject;
      TextView tvSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed, including the include.
      return new ActivityMainBinding((ConstraintLayout) rootView, guideline5, binding_include,
          ivProgram, ivShape, ivSubject, tvLarge, tvShape, tvSubject);
    }
    // Example: if tv_subject is missing, id still equals R.id.tv_subject, and its resource name
    // completes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
