/*
 * Builds an expandable list in which each parent row is a city card and each child row is one
 * event in that city. Both row layouts are passed in by the caller. Parent cards play a
 * circular-reveal animation on every bind. Child cards slide in only the first time a higher
 * position is bound. Tapping an event opens its URL in the activity's web view. The city's "More
 * Events" button opens TicketActivity with the city details.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.TicketActivity;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.AreaEventChild;
import com.jalrevel.tourpal.models.AreaEventParent;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.util.List;

public class ExpandedAreaEventAdapter extends ExpandableRecyclerAdapter<ExpandedAreaEventAdapter.EventParentViewHolder, ExpandedAreaEventAdapter.EventChildViewHolder> {

    /**
     * Static, so it is shared across every instance; it holds the same list handed to the
     * superclass, cast without checking that its items are AreaEventParent.
     */
    private static List<AreaEventParent> mParentItems;
    private LayoutInflater mInflater;
    private Context mContext;
    private int mParentRes;
    private int mChildRes;
    /**
     * Highest child position animated so far; starts at -1 so position 0 animates on first bind.
     */
    private int lastPosition = -1;

    public ExpandedAreaEventAdapter(Context context, @NonNull List<? extends ParentListItem> parentItemList,
                                    @LayoutRes int parentRes, @LayoutRes int childRes) {
        super(parentItemList);
        ExpandedAreaEventAdapter.mParentItems = (List<AreaEventParent>) parentItemList;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mParentRes = parentRes;
        this.mChildRes = childRes;
    }

    @Override
    public EventParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View view = mInflater.inflate(mParentRes, parentViewGroup, false);
        return new EventParentViewHolder(view, mContext);
    }

    @Override
    public EventChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View view = mInflater.inflate(mChildRes, childViewGroup, false);
        return new EventChildViewHolder(view, mContext);
    }

    @Override
    public void onBindParentViewHolder(EventParentViewHolder parentViewHolder, int pos,
                                       ParentListItem parentListItem) {
        parentViewHolder.bind(pos, parentListItem);
        // Runs on every parent bind, including rebinds after scrolling, unlike the child
        // animation.
        startParentAnimation(parentViewHolder.cardView);
    }

    @Override
    public void onBindChildViewHolder(EventChildViewHolder childViewHolder, int pos, Object childListItem) {
        childViewHolder.bind(pos, childListItem);
        // The child position decides whether the slide-in plays.
        setAnimation(childViewHolder.cardView, pos);
    }

    private void setAnimation(View viewToAnimate, int pos) {
        // Only positions past the furthest one seen animate: binding 0, 1, 2 animates each, but
        // scrolling back to 1 does not, since lastPosition stays 2.
        if (pos > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.vertical_slide_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = pos;
        }
    }

    private void startParentAnimation(final View view) {
        // Posted so it runs after layout, when getWidth returns the real width needed for the
        // reveal radius.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                // Reveal grows from the top-left corner, radius 0 up to the view's width, which
                // covers the card's full width along its top edge.
                SupportAnimator animator = ViewAnimationUtils.createCircularReveal(view, 0, 0, 0, (float) view.getWidth());
                animator.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {

                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
                // One second per reveal.
                animator.setDuration(1000);
                animator.start();
            }
        });
    }

    static class EventChildViewHolder extends ChildViewHolder {

        private TextView txtEventName;
        private CardView cardView;
        private Context context;
        private AreaEventChild child;

        EventChildViewHolder(View v, Context context) {
            super(v);

            this.context = context;
            cardView = (CardView) v.findViewById(R.id.cardViewInfo);
            txtEventName = (TextView) v.findViewById(R.id.txtEventName);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The web view is only opened when the holder's context is a BaseActivity;
                    // other contexts ignore the tap. The URL is prefixed with "ticketmaster!"
                    // before being passed on.
                    if (context instanceof BaseActivity)
                        ((BaseActivity) context).openWebView("ticketmaster!" +
                                child.getEventUrl());
                }
            });
        }

        /**
         * The item is kept so the click listener set in the constructor can read the event URL of
         * whatever row is currently bound.
         */
        void bind(int pos, Object item) {
            this.child = (AreaEventChild) item;
            txtEventName.setText(child.getEventName());
        }

    }

    static class EventParentViewHolder extends ParentViewHolder {

        private TextView txtCityName;
        private Button btnMoreEvents;
        private ImageView imgCity;
        private ViewGroup cardView;
        private AreaEventParent parent;
        private Context context;

        EventParentViewHolder(View v, Context context) {
            super(v);

            this.context = context;
            cardView = (CardView) v.findViewById(R.id.cardViewInfo);
            txtCityName = (TextView) v.findViewById(R.id.txtCityName);
            btnMoreEvents = (Button) v.findViewById(R.id.btnMoreEvents);
            imgCity = (ImageView) v.findViewById(R.id.imgCity);

            btnMoreEvents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Five city fields are packed into one Bundle, which is passed under the extra
                    // key "bundle" rather than as separate extras.
                    Bundle bundle = new Bundle();
                    bundle.putString("cityId", parent.getCityEvent().getCityId());
                    bundle.putString("cityName", parent.getCityEvent().getCityName());
                    bundle.putString("cityImage", parent.getCityEvent().getCityImage());
                    bundle.putString("cityLocation", parent.getCityEvent().getCityLocation());
                    bundle.putString("countryName", parent.getCityEvent().getCountryName());
                    Intent intent = new Intent(context, TicketActivity.class);
                    intent.putExtra("bundle", bundle);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Stores the parent so the button listener sends the city currently bound to this recycled
         * holder.
         */
        void bind(int pos, ParentListItem item) {
            this.parent = (AreaEventParent) item;
            txtCityName.setText(parent.getCityEvent().getCityName());

            // The city image key is looked up in the photo database cache; when no bitmap is
            // stored, the flat placeholder drawable is shown instead.
            Bitmap image = PhotoDbManager.getInstance().getBitmap(parent.getCityEvent().getCityImage());
            if (image != null)
                imgCity.setImageBitmap(image);
            else
                imgCity.setImageDrawable(ContextCompat.getDrawable(context ,R.drawable.placeholder_flat));
        }
    }

}
