package cn.selnorex.l38t.UI.show;

import android.content.Context;
import android.util.AttributeSet;

import cn.selnorex.l38t.UI.showView.CircleImageView;

/** The old screens' name for the round picture (CircleImageView). */
public class CircularImage extends CircleImageView {

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
