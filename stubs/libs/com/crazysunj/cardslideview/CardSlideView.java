// Stand-in for the CardSlideView library: only the members this app uses (a FrameLayout with the View constructors), written from its callers.
package com.crazysunj.cardslideview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardSlideView extends FrameLayout {
    public CardSlideView(Context context) {
        super(context);
    }

    public CardSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
