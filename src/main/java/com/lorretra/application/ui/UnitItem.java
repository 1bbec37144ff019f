/*
 * Shows a unit-choice row whose icon and title come from UnitItem attributes; when selected the
 * icon is visible and the title uses colorBg, otherwise the icon is hidden and the title is black.
 * setUnitSelect stores the flag and updates both views together, which isSelect then reports.
 */
package com.lorretra.application.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.application.R;

public class UnitItem extends RelativeLayout {

    private ImageView ivIcon;
    private TextView tvTitle;
    private boolean select;

    public UnitItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = View.inflate(context, R.layout.item_unit, this);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.UnitItem);
        // With no icon set this is -1, which is still passed to
        // setImageResource.
        int icon = t.getResourceId(R.styleable.UnitItem_unit_icon, -1);
        String title = t.getString(R.styleable.UnitItem_unit_title);
        select = t.getBoolean(R.styleable.UnitItem_unit_select, false);
        t.recycle();
        ivIcon = (ImageView) view.findViewById(R.id.iv_unit_icon);
        tvTitle = (TextView) view.findViewById(R.id.tv_unit_title);
        ivIcon.setImageResource(icon);
        tvTitle.setText(title);
        // Goes through setUnitSelect so the initial look follows the same rules as later changes.
        setUnitSelect(select);
    }

    public void setUnitSelect(boolean select) {
        this.select = select;
        if (select) {
            ivIcon.setVisibility(VISIBLE);
            tvTitle.setTextColor(getResources().getColor(R.color.colorBg));
        } else {
            // INVISIBLE still reserves the icon's space, so the row's layout does not shift when
            // selection toggles.
            ivIcon.setVisibility(INVISIBLE);
            tvTitle.setTextColor(getResources().getColor(R.color.black));
        }
    }

    public boolean isSelect() {
        return select;
    }

}
