/*
 * Binds the include_back4 layout, which holds five AppCompatImageView children under a
 * ConstraintLayout root. Callers either inflate the layout, which then calls bind on the new root,
 * or bind a view tree they already have, such as an included layout. bind finds each child by ID
 * and throws on the first absent one, so a returned instance has all five image fields non-null.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class IncludeBack4Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgbtnBle;

  @NonNull
  public final AppCompatImageView imgbtnBook;

  @NonNull
  public final AppCompatImageView imgbtnProgram;

  @NonNull
  public final AppCompatImageView imgbtnVoice;

  @NonNull
  public final AppCompatImageView ivBack;

  private IncludeBack4Binding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imgbtnBle, @NonNull AppCompatImageView imgbtnBook,
      @NonNull AppCompatImageView imgbtnProgram, @NonNull AppCompatImageView imgbtnVoice,
      @NonNull AppCompatImageView ivBack) {
    this.rootView = rootView;
    this.imgbtnBle = imgbtnBle;
    this.imgbtnBook = imgbtnBook;
    this.imgbtnProgram = imgbtnProgram;
    this.imgbtnVoice = imgbtnVoice;
    this.ivBack = ivBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeBack4Binding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout_ attributes cannot be resolved and are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeBack4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that inflate returns the layout root itself. Attaching, when
    // asked for, happens on the next line instead.
    View root = inflater.inflate(R.layout.include_back4, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or it throws
      // NullPointerException.
      parent.addView(root);
    }
    // Binding happens after attachment, so if a child is missing, the exception leaves root
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static IncludeBack4Binding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // Lookups run imgbtn_ble, imgbtn_book, imgbtn_program, imgbtn_voice, iv_back. A failure breaks
    // to the throw with id left at that entry, so later IDs are never checked.
    missingId: {
      id = R.id.imgbtn_ble;
      AppCompatImageView imgbtnBle = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnBle == null) {
        break missingId;
      }

      id = R.id.imgbtn_book;
      AppCompatImageView imgbtnBook = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnBook == null) {
        break missingId;
      }

      id = R.id.imgbtn_program;
      AppCompatImageView imgbtnProgram = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnProgram == null) {
        break missingId;
      }

      id = R.id.imgbtn_voice;
      AppCompatImageView imgbtnVoice = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnVoice == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // The root cast happens only after every child is found. A root of another class with all
      // five children present fails here with ClassCastException.
      return new IncludeBack4Binding((ConstraintLayout) rootView, imgbtnBle, imgbtnBook,
          imgbtnProgram, imgbtnVoice, ivBack);
    }
    // Turns the int ID of the failed lookup into its package:type/entry resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
