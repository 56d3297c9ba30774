/*
 * Parent row for the expandable RecyclerView library. It holds one CityEvent and the
 * AreaEventChild rows listed under it. addChild appends to the list created in the constructor,
 * and getChildItemList returns that same list to the library.
 */
package com.jalrevel.tourpal.models;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class AreaEventParent implements ParentListItem {

	  private List<AreaEventChild> mChildList;
	    private CityEvent cityEvent;
	    public AreaEventParent() {
	        mChildList = new ArrayList<AreaEventChild>();
	    }

	    @Override
	    public List<?> getChildItemList() {
	        return getmChildList();
	    }

	    @Override
	    public boolean isInitiallyExpanded() {
	        // Every parent of this type shows its children as soon as it is first displayed.
	        return true;
	    }

	    public void addChild(AreaEventChild areaEventChild){
	        getmChildList().add(areaEventChild);
	    }

	    public List<AreaEventChild> getmChildList() {
	        return mChildList;
	    }

	    public CityEvent getCityEvent(){
	        return cityEvent;
	    }

	    public void setCityEvent(CityEvent cityEvent){
	        this.cityEvent = cityEvent;
	    }


}
