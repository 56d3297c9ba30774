/*
 * Body of a translate reply parsed by Gson, plus a locally attached EventParent that tags which
 * item the translated text belongs to.
 */
package com.ralrarix.yandextranslatorapi.model;

import com.jalrevel.tourpal.models.ticketmaster.EventParent;

import java.util.List;

/**
 * Yandex Translator Response
 */
public class YandexResponse {
    public String code;
    public String lang;
    public List<String> text;
    private EventParent mParent;

    public EventParent getParent() {
        return mParent;
    }

    public void setParent(EventParent parent) {
        mParent = parent;
    }
}
