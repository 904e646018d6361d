/*
 * Shared card header that inflates its own layout. It exposes chainable setters for the icon,
 * name, info button visibility and split-line inset, plus a click hook for the info button.
 */
package cn.selnorex.l38t.UI.cardview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnorex.l38t.R;

/**
 * A card's header: icon, name, an info button (shown by default), and a split line under them.
 */
public class CardTopView extends LinearLayout {
    private ImageView ivIcon;
    private TextView tvName;
    private View ivInfo;
    private View vSplit;

    public CardTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated before the lookups, since the fields come from view_card_top.
        inflate(context, R.layout.view_card_top, this);
        ivIcon = (ImageView) findViewById(R.id.iv_card_icon);
        tvName = (TextView) findViewById(R.id.tv_card_name);
        ivInfo = findViewById(R.id.tv_info);
        vSplit = findViewById(R.id.v_split);
    }

    public CardTopView setIvIcon(int resId) {
        ivIcon.setImageResource(resId);
        return this;
    }

    public CardTopView setTvName(String name) {
        tvName.setText(name);
        return this;
    }

    public CardTopView setIvInfoVisibility(boolean visible) {
        ivInfo.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /** True insets the split line from the card's sides. */
    public CardTopView setSplitMargin(boolean margin) {
        // The cast assumes the split line's parent in view_card_top is a LinearLayout; any other
        // parent would throw here.
        LayoutParams params = (LayoutParams) vSplit.getLayoutParams();
        // For example, with margin true and card_padding at 16px, the line gets 16px on the left
        // and right; false sets both back to 0.
        int inset = margin ? getResources().getDimensionPixelSize(R.dimen.card_padding) : 0;
        params.setMargins(inset, 0, inset, 0);
        // Setting the params back makes the view re-layout with the new margins.
        vSplit.setLayoutParams(params);
        return this;
    }

    public void setIvInfoOnclickListner(OnClickListener listener) {
        ivInfo.setOnClickListener(listener);
    }
}
