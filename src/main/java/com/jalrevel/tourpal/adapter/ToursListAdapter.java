/*
 * Shows tours as cards with a circular image, a purchase badge, the name, and either length and
 * duration or a custom-tour marker. Rows are recycled through a ViewHolder kept in the row's tag.
 * The type passed at construction chooses the image style and whether the first row shows a
 * section title.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.views.TypefaceTextView;

import java.util.List;

import javax.annotation.Nonnull;

public class ToursListAdapter extends ArrayAdapter<Tour> {

    /**
     * This type value selects the flat image style and hides the header title. Every other value,
     * including the default 0, uses the glass style.
     */
    public static int TYPE_CITY = 1;

    private int type = 0;

    public ToursListAdapter(Context context, List<Tour> items) {
        // getView ignores the layout given to the superclass and inflates its own LTR or RTL
        // city-tours layout.
        super(context, R.layout.listitem_featured_tours_depricated, items);
    }

    public ToursListAdapter(Context context, List<Tour> items, int type) {
        super(context, R.layout.listitem_city_tours, items);
        this.type = type;
    }

    @Nonnull
    @Override
    public View getView(int pos, View convertView, @Nonnull ViewGroup parent) {

        // The RTL choice is made only when a row is first inflated, so recycled rows keep the
        // direction they were built with.
        if (convertView == null) {
            if (Preferences.getInstance().isRTL())
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_city_tours_rtl, parent, false);
            else
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_city_tours, parent, false);

            ViewHolder vho = new ViewHolder();
            vho.img = (ImageView) convertView.findViewById(R.id.li_city_tours_img);
            vho.name = (TypefaceTextView) convertView.findViewById(R.id.li_city_tours_name);
            vho.details = (TypefaceTextView) convertView.findViewById(R.id.li_city_tours_details);
            vho.customCard = convertView.findViewById(R.id.customCard);
            vho.purchasedImg = (ImageView) convertView.findViewById(R.id.li_city_tours_purchased);
            vho.toursTitle = (TypefaceTextView) convertView.findViewById(R.id.tours_cities_title);
            convertView.setTag(vho);
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();
        Tour tour = getItem(pos);

        if (type == TYPE_CITY)
            ImageManager.displayImageInCircleFlat(vh.img, tour.getSmallImageUrl());
        else
            ImageManager.displayImageInCircleGlass(vh.img, tour.getSmallImageUrl());

        // The badge appears when any one of the three sources says the tour is owned or
        // downloaded.
        if (!tour.isPurchased && !tour.isOfflineDownloaded() && !DownloadsManager.getInstance().isTourPurchased(tour.getId())) {
            vh.purchasedImg.setVisibility(View.GONE);
        } else {
            vh.purchasedImg.setVisibility(View.VISIBLE);
        }

        // Only the first row of a non-city list shows the title, which acts as a header above the
        // list.
        if (pos <= 0 && type != TYPE_CITY) {
            vh.toursTitle.setVisibility(View.VISIBLE);
        } else {
            vh.toursTitle.setVisibility(View.GONE);
        }

        vh.name.setText(tour.getName());
        if (!tour.isCustom()) {
            // Inserts a double quote inside the matching two-character sequence of the kilometre
            // label.
            String km = getContext().getString(R.string.Kilometers).replace("קמ", "ק\"מ");
            // Duration is formatted to one decimal in the default locale, then commas become dots.
            // For example, 1.5 hours may format as "1,5" and ends up as "1.5" followed by the
            // hours label.
            String durationText = String.format("%.1f", tour.getDuration()).concat(" "+getContext().getString(R.string.Hours)).replace(",", ".");
            vh.details.setText(tour.getLength() + " " + km + ", " + durationText);
            vh.customCard.setVisibility(View.GONE);
        } else {
            vh.customCard.setVisibility(View.VISIBLE);
        }

        return (convertView);
    }

    private static class ViewHolder {

        ImageView img;
        TypefaceTextView name;
        TypefaceTextView details;
        ImageView purchasedImg;
        TypefaceTextView toursTitle;
        View customCard;
    }

}
