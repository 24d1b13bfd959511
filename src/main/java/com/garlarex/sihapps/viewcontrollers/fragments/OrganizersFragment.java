/*
 * Shows three sponsor images (organizers, partners, communication partners) on one screen, using a
 * copy saved on the device when there is one and otherwise downloading it. onCreate turns the
 * device density reported by SIHApp into one of three folder names and stores it in
 * imageFolderPath. onCreateView then binds the three ImageViews and calls the three setters, which
 * read that folder name to build their download URLs. For each image, a setter checks a fixed file
 * under the app's private data directory and shows it if present. Otherwise it queues a Volley
 * ImageRequest, shows the returned bitmap and passes it to GeneralUtils.saveImageToInternalStorage
 * under a short name.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.utils.GeneralUtils;

import java.io.File;

public class OrganizersFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores its string and onCreate reads it back into
     * mParam1.
     */
    public static final String ARG_PARAM1 = "param1";
    public ImageView imageOrganizers;
    public ImageView imagePartners;
    public ImageView imageCommPartners;

    public String mParam1;
    public String mParam2;

    /**
     * Called only by onButtonPressed and set to null in onDetach; no shown code assigns it.
     */
    public OnFragmentInteractionListener mListener;

    /**
     * Taken from SIHApp in onCreate, and fetched again in onCreateView only if it is still null
     * there.
     */
    public ImageLoader imageLoader = null;
    /**
     * Default folder, kept when the reported density matches none of the switch cases in onCreate.
     */
    public String imageFolderPath = "xhdpi";

    public OrganizersFragment() {
    }

    /**
     * Packs param1 into the arguments Bundle so the value is still there when the system recreates
     * the fragment with the empty constructor.
     */
    public static OrganizersFragment newInstance(String param1) {
        OrganizersFragment fragment = new OrganizersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.organizers_partners);
        imageLoader = SIHApp.getInstance().getImageLoader();

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }

        // Maps six density names onto three server folders: "ldpi", "mdpi" and "hdpi" all give
        // "hdpi", while "xxhdpi" and "xxxhdpi" give "xxhdpi". For example, "mdpi" gives "hdpi"; an
        // unknown value such as "tvdpi" keeps the default "xhdpi".
        String density = SIHApp.getInstance().getDeviceDensity();
        switch (density) {
            case "ldpi":
            case "mdpi":
            case "hdpi":
                imageFolderPath = "hdpi";
                break;
            case "xhdpi":
                imageFolderPath = "xhdpi";
                break;
            case "xxhdpi":
            case "xxxhdpi":
                imageFolderPath = "xxhdpi";
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_organizers, container, false);

        if (imageLoader == null)
            imageLoader = SIHApp.getInstance().getImageLoader();

        imageOrganizers = view.findViewById(R.id.imageOrganizers);
        imagePartners = view.findViewById(R.id.imagePartners);
        imageCommPartners = view.findViewById(R.id.imageComm_partners);

        // These calls must come after the findViewById lines, because they write into the three
        // image fields.
        setImageOrganizers();
        setImagePartners();
        setImageCommPartners();

        return view;
    }

    /**
     * Forwards the Uri only while a listener is set; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference so the fragment holds no link to the activity it has left.
        mListener = null;
    }

    /**
     * Cache first: if the saved PNG exists it is shown at once with a white background, and no
     * network request is made.
     */
    public void setImageCommPartners() {
        File file = new File("/data/data/com.garlarex.sihapps/app_Images/JPEG_comm_partners.png");
        if(file.exists()) {
            Uri uri = Uri.fromFile(file);

            imageCommPartners.setImageURI(uri);
            imageCommPartners.setBackgroundColor(Color.WHITE);
        }else{
            // With imageFolderPath "hdpi", the URL ends in GET_ORGANIZER_IMAGE_URL followed by
            // "hdpi/comm_partners.png".
            String image_url = Constants.API.BASE_URL + Constants.API.GET_ORGANIZER_IMAGE_URL + imageFolderPath + "/comm_partners.png";
            // Max width and height of 0 ask Volley not to scale the image down; RGB_565 decodes
            // without alpha at two bytes per pixel.
            ImageRequest imageRequest = new ImageRequest(image_url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            imageCommPartners.setImageBitmap(response);
                            // The bitmap is shown first and then saved under the name
                            // "comm_partners".
                            GeneralUtils.saveImageToInternalStorage(response, "comm_partners", getContext());
                        }
                    }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed download only prints the stack trace, and the ImageView is
                            // left as the layout set it.
                            error.printStackTrace();
                        }
                    });

            SIHApp.getInstance().addToRequestQueue(imageRequest);
        }



    }

    /**
     * Same cache-then-download flow as setImageCommPartners, using the organizers file and URL.
     */
    public void setImageOrganizers() {
        File file = new File("/data/data/com.garlarex.sihapps/app_Images/JPEG_organizers.png");
        if(file.exists()) {
            Uri uri = Uri.fromFile(file);
            imageOrganizers.setImageURI(uri);
            imageOrganizers.setBackgroundColor(Color.WHITE);
        }else{
            String image_url = Constants.API.BASE_URL + Constants.API.GET_ORGANIZER_IMAGE_URL + imageFolderPath + "/organizers.png";
            ImageRequest imageRequest = new ImageRequest(image_url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            imageOrganizers.setImageBitmap(response);
                            GeneralUtils.saveImageToInternalStorage(response, "organizers", getContext());
                        }
                    }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });

            SIHApp.getInstance().addToRequestQueue(imageRequest);
        }

    }

    /**
     * Same flow as the other two setters, except that the cached branch sets no white background.
     */
    public void setImagePartners() {
        File file = new File("/data/data/com.garlarex.sihapps/app_Images/JPEG_partners.png");
        if(file.exists()) {
            Uri uri = Uri.fromFile(file);
            imagePartners.setImageURI(uri);
        }else {
            String image_url = Constants.API.BASE_URL + Constants.API.GET_ORGANIZER_IMAGE_URL + imageFolderPath + "/partners.png";
            ImageRequest imageRequest = new ImageRequest(image_url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            imagePartners.setImageBitmap(response);
                            GeneralUtils.saveImageToInternalStorage(response, "partners", getContext());
                        }
                    }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });

            SIHApp.getInstance().addToRequestQueue(imageRequest);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
