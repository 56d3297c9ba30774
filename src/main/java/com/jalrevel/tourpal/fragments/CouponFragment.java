/*
 * Lets the user enter a coupon code, checks it with ContentManager.chkcoupon and shows the
 * discounted or free price for the tour or city taken from the host activity. One button does both
 * jobs: after a successful check, showCoupon puts the price in the button's tag and changes its
 * label to "use coupon", and the next click starts an in-app purchase at that price. Any edit to
 * the input sets the label back to "check code", which forces a new check.
 */
package com.jalrevel.tourpal.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.TourScreenActivity;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.TaskCallBack;
import com.jalrevel.tourpal.enums.PurchaseType;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.utils.ResizeAnimation;
import com.jalrevel.tourpal.utils.StringUtils;
import com.jalrevel.tourpal.views.TypefaceTextView;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to handle coupon code input and promotion.
 *
 */
@SuppressLint("InflateParams")
public class CouponFragment extends BaseFragment implements View.OnClickListener {

    private EditText input;
    private RelativeLayout resultArea;
    private TypefaceTextView couponInfo;
    private TypefaceTextView discountedPrice;
    private TypefaceTextView originalPrice;
    private TextView button;

    /**
     * At most one of city and tour is set, depending on the host activity; the other stays null.
     */
    private City city;
    private Tour tour;
    String couponCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_coupon_layout, null, false);

        input = (EditText) v.findViewById(R.id.frg_coupon_input);

        resultArea = (RelativeLayout) v.findViewById(R.id.frg_coupon_result_area);
        couponInfo = (TypefaceTextView) v.findViewById(R.id.frg_coupon_info);
        discountedPrice = (TypefaceTextView) v.findViewById(R.id.frg_coupon_discounted_price);

        originalPrice = (TypefaceTextView) v.findViewById(R.id.frg_coupon_original_price);
        if (getActivity() instanceof TourScreenActivity) {
            tour = ((TourScreenActivity) getActivity()).getTour();
        } else if (getActivity() instanceof CityScreenActivity) {
            city = ((CityScreenActivity) getActivity()).getCity();
        }

        resultArea.setOnClickListener(this);

        button = (TextView) v.findViewById(R.id.frg_coupon_check_code_button);
        button.setOnClickListener(this);

        // Resetting the label on every edit makes onClick check the new code instead of buying at
        // the price of an earlier coupon.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setText(getString(R.string.coupon_button_check_code));
            }
        });
        return v;
    }

    /**
     * A "Success" status with type "discounted" reads discount_percent, and type "free" shows a
     * free coupon; any other type does nothing. Any other status shows a dialog, and missing keys
     * are caught and logged.
     */
    private void checkCouponResult(JSONObject json) {
        logger.showLog("JSON RESP " + json.toString());
        try {
            if (json.getString("status").equals("Success")) {
                String type = json.getString("type");

                if (type.equals("discounted")) {
                    String discount_percent = json.getString("discount_percent");
                    // Stays 0 when neither tour nor city is set.
                    float newprice = 0;
                    if (tour != null) {
                        // tour
                        newprice = CalcNewPrice(tour.getPrice(), StringUtils.stringToFloat(discount_percent));

                    } else if (city != null) {
                        // City
                        newprice = CalcNewPrice(city.price, StringUtils.stringToFloat(discount_percent));
                    }

                    // Formats to two decimals and turns a comma into a dot for locales that use a
                    // decimal comma; for example, 19.99 at 25% gives 14.9925, which becomes
                    // "14.99".
                    String Price = String.format("%.2f", newprice).replace(",", ".");
                    logger.showLog("Float price: " + newprice + " || String.valueof: " + String.valueOf(newprice));
                    logger.showLog("Converted Price: " + Price);
                    showCoupon(false, discount_percent, Price);
                } else if (type.equals("free")) {
                    showCoupon(true, "", "");
                }
            } else {// Success = false
                String Msg = json.getString("msg");
                showCouponResultMassge(Msg, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The button tag carries the price that onClick later passes to inAppPurchase: "0" for a free
     * coupon, otherwise the formatted price string.
     */
    private void showCoupon(boolean free, String discount, String newPrice) {
        if (tour != null) {
            originalPrice.setText(String.valueOf(tour.getPrice()));

            if (free) {
                couponInfo.setText("With this coupon You can download " + tour.getName() + " for free");
                discountedPrice.setText("FREE");
                button.setTag("0");
            } else {
                couponInfo.setText("This coupon gives You " + discount + "% for " + tour.getName());
                discountedPrice.setText(newPrice);
                button.setTag(newPrice);
            }
        } else {
            // On this branch tour is null, so city is expected to be set.
            originalPrice.setText(String.valueOf(city.price));
            if (free) {
                couponInfo.setText("With this coupon You can download " + city.name + " for free");
                discountedPrice.setText("FREE");
                button.setTag("0");
            } else {
                couponInfo.setText("This coupon gives You " + discount + "% for " + city.name);
                discountedPrice.setText(newPrice);
                button.setTag(newPrice);
            }
        }

        // expand the result area
        ResizeAnimation anim = new ResizeAnimation(resultArea, 0, 260);
        anim.setDuration(1000);
        resultArea.startAnimation(anim);

        // Changing the label switches what the next click on the button does.
        button.setText(getResources().getString(R.string.coupon_button_use_coupon));

    }

    /**
     * When isSuccedd is false the fixed invalid-coupon text is shown and the message is ignored;
     * otherwise the message itself is shown.
     */
    private void showCouponResultMassge(String messge, Boolean isSuccedd) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));

        TextView dialogMessgeTextView = new TextView(getActivity());

        dialogMessgeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        dialogMessgeTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialogMessgeTextView.setPadding(0, 10, 0, 10);
        dialogMessgeTextView.setTypeface(null, Typeface.BOLD);
        dialogMessgeTextView.setTextSize(20);

        if (!isSuccedd) {
            // Invalid CouponCode

            dialogMessgeTextView.setText(getString(R.string.InvalidCoupon));
        } else {
            dialogMessgeTextView.setText(messge);
        }

        builder.setView(dialogMessgeTextView);

        // Not cancelable, so only the confirm button closes the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.dialog_confirm), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Takes the given percent off the price; for example, 40 at 25 gives 40 - 0.4 × 25 = 30.
     */
    private float CalcNewPrice(float CurrentPrice, float DiscountPercent) {
        return CurrentPrice - (CurrentPrice / 100) * DiscountPercent;
    }

    @Override
    public void onClick(View v) {
        // Check code / use coupon button
        if (v.getId() == button.getId()) {
            // The mode is chosen by comparing the visible label with the "use coupon" string that
            // only showCoupon sets.
            if (button.getText().equals(getString(R.string.coupon_button_use_coupon))) {

                // The tag is the price string stored by showCoupon.
                String price = (String) button.getTag();

                logger.showLog("Price: " + price);

                // The tour path casts the host to TourScreenActivity and the city path to
                // CityScreenActivity; either way the host has to extend BaseActivity.
                if (tour != null) {
                    ((BaseActivity) getActivity()).setTourToBuy(tour);
                    ((BaseActivity) getActivity()).inAppPurchase(PurchaseType.TOUR, price);
                    ((TourScreenActivity) getActivity()).returnToNavActivity(19312);
                } else if (city != null) {
                    ((BaseActivity) getActivity()).setCity(city);
                    ((BaseActivity) getActivity()).inAppPurchase(PurchaseType.CITY, price);
                    ((CityScreenActivity) getActivity()).returnToNavActivity(19312);
                }
            } else {
                checkCouponCode();
            }

            // The keyboard is hidden after either action.
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    private void checkCouponCode() {

        couponCode = input.getText().toString();
        // An empty code shows a toast and sends no request.
        if (couponCode.isEmpty() || couponCode.equals("")) {
            Toast.makeText(getActivity(), "Please enter your coupon's code.", Toast.LENGTH_SHORT).show();
        } else {
            ContentManager.chkcoupon(couponCode, new TaskCallBack() {

                @Override
                public void onTaskDone(int errorCode, Object result) throws Exception {
                    // The result is the JSONObject built by parseInputStream below.
                    checkCouponResult((JSONObject) result);
                }

                @Override
                public Object parseInputStream(InputStream is) throws Exception {

                    // Reads the whole response as a string and parses it as JSON; a parse error is
                    // thrown out of this callback.
                    String result = StringUtils.getStringData(is);

                    JSONObject jsonResponse = new JSONObject(result);
                    return jsonResponse;
                }

                @Override
                public void errorDuringCommunication(Exception e) {
                }
            });
        }

    }

}
