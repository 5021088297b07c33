/*
 * Binds item_language_list. inflate creates the row's view tree, and bind fetches a background
 * view, a Guideline and the language TextView from below the root. Lookups run in the order
 * border_background_view, guideline4, tv_language. The first one missing stops the search and is
 * reported by its resource name in a NullPointerException. The root is cast to ConstraintLayout
 * only after all three are found.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ItemLanguageListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View borderBackgroundView;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final TextView tvLanguage;

  private ItemLanguageListBinding(@NonNull ConstraintLayout rootView,
      @NonNull View borderBackgroundView, @NonNull Guideline guideline4,
      @NonNull TextView tvLanguage) {
    this.rootView = rootView;
    this.borderBackgroundView = borderBackgroundView;
    this.guideline4 = guideline4;
    this.tvLanguage = tvLanguage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLanguageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it directly.
   */
  @NonNull
  public static ItemLanguageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_language_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLanguageListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing child can be reported by name.
    int id;
    // Breaking out of this labelled block skips the return. The lines after the block therefore
    // run only when a lookup failed, with id still holding the id that failed.
    missingId: {
      id = R.id.border_background_view;
      View borderBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (borderBackgroundView == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.tv_language;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with a ClassCastException, not with the
      // missing-view message.
      return new ItemLanguageListBinding((ConstraintLayout) rootView, borderBackgroundView,
          guideline4, tvLanguage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
