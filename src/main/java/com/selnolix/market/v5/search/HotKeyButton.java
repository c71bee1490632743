/*
 * Builds a focusable, clickable button for a hot search keyword around an inflated hotkey_button
 * layout. The layout's name TextView holds both the visible text and a string tag. Click and key
 * listeners go on the outer frame. The frame's background selector supplies the visual states,
 * since the focus callback does nothing.
 */
package com.selnolix.market.v5.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnolix.market.main.R;

public class HotKeyButton extends FrameLayout implements View.OnFocusChangeListener {
    private FrameLayout mRoot;
    private TextView mName;

    public HotKeyButton(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnFocusChangeListener(this);

        setBackgroundResource(R.drawable.search_hotkey_selector);

        // Inflating with a null parent drops the layout root's own layout parameters, so the
        // frame's defaults apply when it is added.
        mRoot = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.hotkey_button, null);
        this.addView(mRoot);
        // Must run after addView, since findViewById searches only this view's current children.
        mName = (TextView) findViewById(R.id.name);
    }

    public void setText(String name) {
        mName.setText(name);
    }

    /**
     * An overload, not an override: a string tag goes on the inner TextView, while setTag with any
     * other object type still lands on this frame and is not seen by getTag.
     */
    public void setTag(String value) {
        mName.setTag(value);
    }

    @Override
    public String getTag() {
        // Returns the string stored by setTag(String), or null when none was set.
        return (String) mName.getTag();
    }

    public void setKeyListener(View.OnKeyListener listener) {
        setOnKeyListener(listener);
    }

    public void setClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public String getText() {
        return mName.getText().toString();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
