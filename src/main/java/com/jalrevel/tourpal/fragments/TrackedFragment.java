/*
 * A BaseFragment subclass that adds nothing and inherits all behavior.
 */
package com.jalrevel.tourpal.fragments;

public class TrackedFragment extends BaseFragment {
}
