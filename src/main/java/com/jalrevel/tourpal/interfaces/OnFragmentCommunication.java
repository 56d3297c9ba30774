/*
 * Four overloads of one callback, passing a Fragment with a nullable title, a View, any Object, or
 * nothing.
 */
package com.jalrevel.tourpal.interfaces;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public interface OnFragmentCommunication {

    void OnFragmentCommunicateListener(Fragment fragment, @Nullable String title);

    void OnFragmentCommunicateListener(View view);

    void OnFragmentCommunicateListener(Object o);

    void OnFragmentCommunicateListener();
}
