/*
 * Single argument-free callback asking the implementer to refresh its adapter.
 */
package com.jalrevel.tourpal.interfaces;

public interface IAdapterUpdater {

    void updateAdapter();
}
