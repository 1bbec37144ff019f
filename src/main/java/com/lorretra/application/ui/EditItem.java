package com.lorretra.application.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.application.R;

/**
 * Settings row from the EditItem styleable: a title, then either an editable content with its unit
 * or a value text, and a badge such as "New" once an alert is set.
 */
public class EditItem extends RelativeLayout {

    private EditText etContent;
    private TextView tvUnit;
    private TextView tvText;
    private TextView tvAlert;

    public EditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this row itself, so the found views are its own children.
        View view = View.inflate(context, R.layout.ui_edit_item, this);
        TextView tvTitle = (TextView) view.findViewById(R.id.edit_title);
        etContent = (EditText) view.findViewById(R.id.edit_content);
        tvUnit = (TextView) view.findViewById(R.id.edit_unit);
        tvText = (TextView) view.findViewById(R.id.edit_text);
        tvAlert = (TextView) view.findViewById(R.id.edit_alert);
        // The TypedArray must be recycled once it has been read, and must not be read after that.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.EditItem);
        tvTitle.setText(t.getString(R.styleable.EditItem_edit_title));
        tvText.setText(t.getString(R.styleable.EditItem_edit_text));
        tvUnit.setText(t.getString(R.styleable.EditItem_edit_unit));
        // Without edit_editable the content field is GONE, and getContent returns whatever text it
        // holds.
        etContent.setVisibility(t.getBoolean(R.styleable.EditItem_edit_editable, false) ? VISIBLE : GONE);
        t.recycle();
    }

    /**
     * Registered on the row itself, so callOnClick on the item fires it too.
     */
    public void setItemOnclickListener(OnClickListener listener) {
        // This replaces any click listener already set on the row.
        setOnClickListener(listener);
    }

    public String getText() {
        return tvText.getText().toString();
    }

    public void setText(String text) {
        tvText.setText(text);
    }

    public String getContent() {
        return etContent.getText().toString();
    }

    public void setContent(String content) {
        etContent.setText(content);
    }

    public void setUnit(String unit) {
        tvUnit.setText(unit);
    }

    public void setAlert(String alert) {
        // Nothing in this class hides the badge again once an alert has been set.
        tvAlert.setText(alert);
        tvAlert.setVisibility(VISIBLE);
    }
}
