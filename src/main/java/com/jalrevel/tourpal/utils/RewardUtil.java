/*
 * Persists a single offer state as a Gson JSON string in Preferences and reads and parses it again
 * on every call. Instances therefore hold no state, and getInstance simply returns a new one.
 * setOfferRewarded reads the state, sets its flag and writes it back, while consumeReward deletes
 * it.
 */
package com.jalrevel.tourpal.utils;

import com.google.gson.Gson;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.models.OfferState;

public class RewardUtil {
    public static RewardUtil getInstance() {
        return new RewardUtil();
    }
    public boolean isRewarded() {
        String json = Preferences.getInstance().getOfferReward();
        return getOfferState(json) == null ? false : getOfferState(json).rewarded;

    }
    public OfferState getOfferState() {
        String json = Preferences.getInstance().getOfferReward();
        // An empty stored string means there is no offer, reported as null.
        return json.equals("") ? null : getOfferState(json);
    }
    private OfferState getOfferState(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, OfferState.class);

    }
    public void setOfferRewarded() {
        OfferState offerState = getOfferState();
        if(offerState != null) {
            offerState.rewarded = true;
        }
        updateOfferState(offerState);
    }
    public void consumeReward() {
        Preferences.getInstance().removeReward();
    }
    public void updateOfferState(OfferState offerState) {
        Gson gson = new Gson();
        String json = gson.toJson(offerState);
        Preferences.getInstance().setOfferReward(json);
    }
}
