/*
 * One tab of a menu bar, made of a text label, an underline view and a badge, and tagged with an
 * integer serial. A tap reports the serial and the current label text to the listener passed to
 * the constructor. The button never recolors itself on a tap; its colors change only when someone
 * calls the active or inactive setters, as MenuBar.coloring does. The starting colors come from
 * isFocused.
 */
package com.jalrevel.tourpal.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.interfaces.MenuClickListener;

public class MenuButton extends LinearLayout implements View.OnClickListener {

    private View _line;
    private TypefaceTextView _text;
    private Context mContext;
    private TextView txtBadge;

    private int serial;
    private MenuClickListener listener;

    public MenuButton(Context ctx, int serial, MenuClickListener listener, boolean isFocused) {
        super(ctx);
        mContext = ctx;
        this.serial = serial;
        this.listener = listener;
        // In the layout editor construction stops here, leaving _text, _line and txtBadge null, so
        // none of the setters may be called in edit mode.
        if (isInEditMode()) {
            return;
        }
        initView();
        if (isFocused) {
            setLineColorActive();
            setTextBackgroundActive();
        }else{
            setLineColorInactive();
            setTextBackgroundInactive();
        }
    }

    private void initView() {
        // Inflated with a null root, so the layout's own root layout params are not applied before
        // addView.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.menu_button_layout, null);
        _text = (TypefaceTextView) v.findViewById(R.id.menu_button_text);
        _line = v.findViewById(R.id.menu_button_line);
        txtBadge = (TextView) v.findViewById(R.id.txtBadge);
        v.setOnClickListener(this);
        addView(v);
    }

    /**
     * true shows the badge; false uses GONE, so the badge also stops taking up space.
     */
    public void setBadgeVisibility(boolean visibility) {
        txtBadge.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setLineColorActive() {
        _line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.city_scr_blue));

    }

    public void setLineColorInactive() {
        _line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
    }

    public void setTextBackgroundActive() {
        _text.setBackgroundColor(ContextCompat.getColor(mContext, R.color.tourpalblue));
        _text.setTextColor(ContextCompat.getColor(mContext, R.color.white));
    }

    public void setTextBackgroundInactive() {
        _text.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        _text.setTextColor(ContextCompat.getColor(mContext, R.color.grey33));
    }

    public void setText(String text){
        _text.setText(text);
    }

    public String getText(){
        return _text.getText().toString();
    }

    @Override
    public void onClick(View view) {
        listener.menuClicked(serial, _text.getText().toString());
    }

    public int getSerial() {
        return serial;
    }
}
