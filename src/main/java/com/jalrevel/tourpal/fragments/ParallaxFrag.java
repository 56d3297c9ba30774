/*
 * Shows one stored photo, looked up through PhotoDbManager by the "photoId" argument, and can open
 * PhotoActivity with this fragment's arguments.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.PhotoActivity;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.Photos;

public class ParallaxFrag extends Fragment {
    public ParallaxFrag() {
        //need empty constructor for fragment manager
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_parallax, container, false);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        // Requires arguments holding "photoId"; when no bitmap comes back, the image view keeps
        // its layout default.
        String photoId = getArguments().getString("photoId");
        Photos photos = PhotoDbManager.getInstance().getPhotosById(photoId);
        Bitmap bitmap = PhotoDbManager.getInstance().getBitmap(photos);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
        return v;
    }

    public void startPhotoAct() {
        Bundle bundle = getArguments();
        // The "image" entry is dropped from the arguments before they go out as the phBundle
        // extra; the result comes back to this fragment under the given request code.
        bundle.remove("image");
        Intent intent = new Intent(getActivity().getApplicationContext(), PhotoActivity.class);
        intent.putExtra("phBundle", bundle);
        startActivityForResult(intent, 19313);
    }
}
