/*
 * A tappable tile that switches one style filter on or off, swapping its image and label color and
 * saving the choice in Preferences. setup must run first: it stores the style, sets the label and
 * shows the saved state without writing it back. Until then setON and setOFF do nothing because
 * style is null. Each tap flips the status flag through those same methods with saving turned on.
 */
package com.jalrevel.tourpal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.enums.StyleFilter;

public class FilterStyleElement extends RelativeLayout implements View.OnClickListener {

    private ImageView img;
    private TypefaceTextView label;
    private StyleFilter style;
    private boolean status;

    public FilterStyleElement(Context context) {
        super(context);
        initView(context);
    }

    public FilterStyleElement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public FilterStyleElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added afterwards, so the click listener sits on the
        // inflated root rather than on this layout.
        View view = layoutInflater.inflate(R.layout.filter_style_ui_layout, null, false);
        img = (ImageView) view.findViewById(R.id.img);
        label = (TypefaceTextView) view.findViewById(R.id.label);
        view.setOnClickListener(this);
        addView(view);
    }

    public void setup(StyleFilter styleFilter) {
        this.style = styleFilter;
        label.setText(getResources().getString(styleFilter.getLabelID()));
        if (Preferences.getInstance().isStyleOn(styleFilter))
            setON(false);
        else
            setOFF(false);
    }

    /**
     * withSafe true also writes the new state to Preferences; false only changes the look, which
     * is how setup shows the stored state.
     */
    public void setON(boolean withSafe) {
        if (style != null) {
            img.setImageResource(style.getImgOnID());
            label.setTextColor(getResources().getColor(R.color.home_secondary_foreground_color));
            status = true;
            if (withSafe)
                Preferences.getInstance().setStyleON(style);
        }
    }

    public void setOFF(boolean withSafe) {
        if (style != null) {
            img.setImageResource(style.getImgOffID());
            label.setTextColor(getResources().getColor(R.color.home_primary_foreground_color));
            status = false;
            if (withSafe)
                Preferences.getInstance().setStyleOFF(style);
        }
    }

    @Override
    public void onClick(View v) {
        if (status) {
            setOFF(true);
        } else {
            setON(true);
        }
    }

}
