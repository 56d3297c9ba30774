/*
 * Drives a two-page tab pager: page 0 holds a TicketMasterFragment and page 1 an OmgOneFragment,
 * both built from the same Bundle and FragmentCommunication. Each fragment made in getItem is
 * stored so callers can reach the pages through getFragments. Whenever the pager's primary page
 * changes, the new fragment is passed to FragmentCommunication.setFragment. The one-argument
 * constructor leaves the arguments and the communication object null, so no page change is
 * reported.
 */
package com.jalrevel.tourpal.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalrevel.tourpal.fragments.OmgOneFragment;
import com.jalrevel.tourpal.fragments.TicketMasterFragment;
import com.jalrevel.tourpal.interfaces.FragmentCommunication;

public class TicketTabsPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment mCurrentFragment;
    /**
     * One entry a page: 0 the Ticketmaster tickets, 1 the OMG one events.
     */
    private Fragment[] fragments;
    private Bundle mArgs;

    private FragmentCommunication fragmentCommunication;
    
    public TicketTabsPagerAdapter( FragmentManager fm) {
        super(fm);
        fragments = new Fragment[2];
    }

    public TicketTabsPagerAdapter( FragmentManager fm, FragmentCommunication communication, Bundle args) {
        super(fm);
        fragments = new Fragment[2];
        mArgs = args;
        try {
            this.fragmentCommunication = communication;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is kept so getFragments can return it.
     */
    public Fragment getItem(int pos) {
                
        Fragment fragment = null;
        
        // getCount returns 2, so the pager only requests positions 0 and 1.
        switch(pos){
			case 0:
				fragment = TicketMasterFragment.getInstance(mArgs, fragmentCommunication);
				break;
			case 1:
				fragment = OmgOneFragment.getInstance(mArgs, fragmentCommunication);
				break;   			
        }
        
        // The entry is overwritten each time, so after the pager rebuilds a page it holds the
        // newest instance.
        fragments[pos] = fragment;
        
        return fragment;
    }
    
    public int getCount() {
        return 2;
    }

    public Fragment[] getFragments() {
        return fragments;
    }
    
    public void setPrimaryItem(ViewGroup container, int position, Object object)  {
    	// The pager calls this repeatedly for the same page, so setFragment is only called when
    	// the primary fragment actually changes.
    	if (mCurrentFragment != object) {   	
    		mCurrentFragment = ((Fragment) object);  
    		if (fragmentCommunication != null) {
    			fragmentCommunication.setFragment(mCurrentFragment);
			}   		 		  		
    	}    	
    	// The base class still runs so it can update the fragments' menu visibility and
    	// user-visible hints.
    	super.setPrimaryItem(container, position, object);
    }
}
