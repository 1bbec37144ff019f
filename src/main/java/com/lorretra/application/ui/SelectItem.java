/*
 * Builds a settings-style row by inflating ui_select_item into itself and setting its icon, title,
 * optional content and right-hand text, divider and switch from SelectItem XML attributes. The
 * show_type attribute picks the trailing control: 0 reveals the forward arrow, 1 the content text
 * and 2 the switch; other values reveal none. Click and long-click listeners go on the whole row
 * and switch listeners on the CheckBox, and setItemSwitchAndClickChangeListener ties them so a row
 * tap flips the switch.
 */
package com.lorretra.application.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.application.R;

public class SelectItem extends RelativeLayout {

    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvContent;
    private ImageView ivForward;
    private TextView ivLine;
    private CheckBox cbSwitch;
    /**
     * View.inflate with this as root returns that root, so view is this layout itself and
     * listeners set on it cover the whole row.
     */
    private View view;

    public SelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = View.inflate(context, R.layout.ui_select_item, this);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.SelectItem);
        // -1 marks an icon or switch drawable that was not set; the checks below then leave the
        // layout's own drawables in place.
        int icon = t.getResourceId(R.styleable.SelectItem_select_icon, -1);
        int switchButton = t.getResourceId(R.styleable.SelectItem_select_switch_button, -1);
        String title = t.getString(R.styleable.SelectItem_select_title);
        String content = t.getString(R.styleable.SelectItem_select_content);
        String textRight = t.getString(R.styleable.SelectItem_select_text_right);
        int showType = t.getInt(R.styleable.SelectItem_select_show_type, 0);
        int titleColor = t.getColor(R.styleable.SelectItem_select_title_color, Color.parseColor("#deffffff"));
        int contentColor = t.getColor(R.styleable.SelectItem_select_content_color, getResources().getColor(R.color.white));
        int textRightColor = t.getColor(R.styleable.SelectItem_select_text_right_color, Color.parseColor("#de1de9b6"));
        boolean hideLine = t.getBoolean(R.styleable.SelectItem_select_hide_line, false);
        boolean hideIcon = t.getBoolean(R.styleable.SelectItem_select_hide_icon, false);
        boolean textDecor = t.getBoolean(R.styleable.SelectItem_select_content_underline, false);
        // Recycled only after every attribute is read; the array must not be used after this.
        t.recycle();

        ivIcon = (ImageView) view.findViewById(R.id.menu_icon);
        tvTitle = (TextView) view.findViewById(R.id.menu_title);
        tvContent = (TextView) view.findViewById(R.id.menu_content);
        if (textDecor) {
            // setFlags replaces all paint flags with the underline flag alone, which is why
            // anti-aliasing is switched back on next.
            tvContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
            tvContent.getPaint().setAntiAlias(true);// 抗锯齿
        }
        ivForward = (ImageView) view.findViewById(R.id.menu_forward);
        cbSwitch = (CheckBox) view.findViewById(R.id.menu_switch);
        ivLine = (TextView) view.findViewById(R.id.menu_line);
        TextView tvTextRight = (TextView) findViewById(R.id.menu_text_right);
        tvTitle.setText(title);
        tvTitle.setTextColor(titleColor);
        // Without right text, that view keeps the visibility the layout gives it.
        if (textRight != null) {
            tvTextRight.setVisibility(VISIBLE);
            tvTextRight.setText(textRight);
            tvTextRight.setTextColor(textRightColor);
        }
        if (icon != -1) {
            ivIcon.setImageResource(icon);
        }
        if (switchButton != -1) {
            cbSwitch.setButtonDrawable(switchButton);
        }
        if (hideIcon) {
            ivIcon.setVisibility(INVISIBLE);
        }
        if (hideLine) {
            ivLine.setVisibility(GONE);
        }
        // Content appears whenever the attribute is set, whatever show_type is; show_type 1
        // reveals the content view even when it is empty.
        if (content != null) {
            tvContent.setVisibility(VISIBLE);
            tvContent.setText(content);
            tvContent.setTextColor(contentColor);
        }
        // These cases only reveal controls and hide nothing, so content shown above stays visible
        // next to an arrow or switch.
        switch (showType) {
            case 0:
                ivForward.setVisibility(VISIBLE);
                break;
            case 1:
                tvContent.setVisibility(VISIBLE);
                break;
            case 2:
                cbSwitch.setVisibility(VISIBLE);
                break;
        }
    }


    public void setItemOnclickListener(OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void setItemSwitchChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        cbSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * Replaces any click listener set through setItemOnclickListener, as both use the same view;
     * the switch listener then fires for row taps as well as direct switch taps.
     */
    public void setItemSwitchAndClickChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
        cbSwitch.setOnCheckedChangeListener(listener);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the switch pressed while it toggles, so the listener takes the row tap as
                // the user's, then releases it.
                cbSwitch.setPressed(true);
                cbSwitch.setChecked(!cbSwitch.isChecked());
                cbSwitch.setPressed(false);
            }
        });
    }

    public void setLongListener(OnLongClickListener listener) {
        view.setOnLongClickListener(listener);
    }


    public void setEnable(boolean b) {
        // Both are disabled so the switch can be toggled neither by a row tap nor directly.
        view.setEnabled(b);
        cbSwitch.setEnabled(b);
    }


    public void setSwitchOnOff(boolean isChecked) {
        // setChecked notifies the checked-change listener when the state actually changes, so
        // setting it from code also triggers that listener.
        cbSwitch.setChecked(isChecked);
    }

    public boolean getSwitchOnOff() {
        return cbSwitch.isChecked();
    }

    public String getContent() {
        return tvContent.getText().toString();
    }

    public SelectItem setContent(String content) {
        // Returns this so further calls can be chained.
        tvContent.setText(content);
        return this;

    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

}
