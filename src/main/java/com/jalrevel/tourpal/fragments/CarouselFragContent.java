/*
 * Shows one carousel page. It loads the photo named by the "photoId" argument from PhotoDbManager,
 * displays its bitmap, and fills the title and description from the arguments, hiding either
 * wrapper when its text is an empty string. CarouselFragment.initPhotos builds these arguments.
 */
package com.jalrevel.tourpal.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.Photos;

public class CarouselFragContent extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRroot = inflater.inflate(R.layout.fragment_carousel_content, container, false);
		TextView txtTitle = (TextView)mRroot.findViewById(R.id.txtUpgradeTitle);
		TextView txtDescriptition = (TextView) mRroot.findViewById(R.id.txtDescription);
		ImageView imgCity = (ImageView)mRroot.findViewById(R.id.imgCity);
		// getArguments must be non-null; CarouselFragment always sets a bundle before adding the
		// page.
		String photoId=getArguments().getString("photoId");
		Photos photo = PhotoDbManager.getInstance().getPhotosById(photoId);
		Bitmap bitmap = PhotoDbManager.getInstance().getBitmap(photo);
		imgCity.setImageBitmap(bitmap);
		
		String title = getArguments().getString("title");
		String desc = getArguments().getString("desc");
		// Only an empty string hides the wrapper; a null title goes to the else branch and the
		// wrapper stays visible.
		if(title!=null&&title.equals("")){
			mRroot.findViewById(R.id.titleWrapper).setVisibility(View.GONE);
		}
		else{
			txtTitle.setText(title);
			mRroot.findViewById(R.id.titleWrapper).setVisibility(View.VISIBLE);
		}
		// Same rule as the title: only an empty description hides its wrapper.
		if(desc!=null&&desc.equals("")){
			mRroot.findViewById(R.id.descriptionWrapper).setVisibility(View.GONE);
		}
		else{
			txtDescriptition.setText(desc);
			mRroot.findViewById(R.id.descriptionWrapper).setVisibility(View.VISIBLE);
		}
		
		
		return mRroot;
	}

}
