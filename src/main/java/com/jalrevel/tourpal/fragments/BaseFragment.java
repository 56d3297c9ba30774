/*
 * Base for fragments hosted by a BaseActivity. It keeps the host while attached and reports the
 * fragment's simple class name to it on attach and, while fullDisplay is true, on each resume.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.utils.SpecLogger;

public class BaseFragment extends Fragment {
    /**
     * Null after onDetach, so code that runs while detached must not use it.
     */
    protected BaseActivity parentActivity;
    protected SpecLogger logger;
    /**
     * Subclasses set this to false to stop onResume from reporting them as current.
     */
    protected boolean fullDisplay = true;

    public BaseFragment() {
        logger = new SpecLogger(this.getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must extend BaseActivity
        try {
            parentActivity = (BaseActivity) activity;
            parentActivity.setCurrentFragment(getClass().getSimpleName());

        } catch (ClassCastException e) {
            throw new ClassCastException(Fragment.class.getSimpleName() + " must be attached to a successor of BaseActivity");
        }
    }

    @Override
    public void onResume() {
        if (fullDisplay)
            ((BaseActivity) getActivity()).setCurrentFragment(getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentActivity = null;
    }
}
