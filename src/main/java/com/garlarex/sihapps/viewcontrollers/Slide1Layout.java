/*
 * Inflates a welcome slide with an organizers image whose minimum width is two thirds of the
 * screen. It maps the device density to an image folder name, then shows a locally stored image
 * file if one exists. Otherwise, when the network is up, it downloads the density-matched image
 * with Volley, saves it through GeneralUtils and shows the URI that call returns. The folder name
 * has to be chosen before the image is requested, because the download URL is built from it.
 */
package com.garlarex.sihapps.viewcontrollers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.utils.GeneralUtils;

import java.io.File;

public class Slide1Layout extends LinearLayout {
    public Context mContext;
    public ImageView img_organizers;
    public String imageFolderPath;
    /**
     * The 320 starting value is replaced in initializeView() by two thirds of the screen width.
     */
    public int width=320;
    public Slide1Layout(Context context) {
        super(context);
        mContext = context;
        initializeView();
    }
    public Slide1Layout(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initializeView();
    }

    public Slide1Layout(Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        initializeView();
    }
    private void initializeView() {
        width=SIHApp.getInstance().getScreenWidth();
        // Keeps two thirds of the screen width using integer division. For example, 1080 gives
        // oneThird=360 and width=720.
        int oneThird=width/3;
        width=width-oneThird;
        LayoutInflater.from(mContext).inflate(R.layout.welcome_slide1, this, true);

        img_organizers =findViewById(R.id.imageOrganizers);
        // Sets only a minimum width; the layout can still make the image wider.
        img_organizers.setMinimumWidth(width);
        String DeviceDensity=SIHApp.getInstance().getDeviceDensity();
        // ldpi and mdpi fall back to the hdpi folder and xxxhdpi falls back to xxhdpi. Any other
        // value leaves imageFolderPath null, and a null density string would throw in this switch.
        switch (DeviceDensity) {
            case "ldpi":
                imageFolderPath = "hdpi";
                break;
            case "mdpi":
                imageFolderPath = "hdpi";
                break;
            case "hdpi":
                imageFolderPath = "hdpi";
                break;
            case "xhdpi":
                imageFolderPath = "xhdpi";
                break;
            case "xxhdpi":
                imageFolderPath = "xxhdpi";
                break;
            case "xxxhdpi":
                imageFolderPath = "xxhdpi";
                break;
        }
        // Called last, since the download URL uses imageFolderPath.
        setImageOrganizerPartners();
    }
    public void setImageOrganizerPartners() {
        String imageFileName="welcomeOrganizers.png";
        // Looks for a file named JPEG_welcomeOrganizers.png at a fixed absolute path inside the
        // app's data directory.
        File file = new File("/data/data/com.garlarex.sihapps/app_Images/JPEG_" + imageFileName);
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            img_organizers.setImageURI(uri);
            // The stored image is shown on a white background; the downloaded one below keeps the
            // layout's background.
            img_organizers.setBackgroundColor(Color.WHITE);
        } else {
            // With no stored file and no network connection, no request is made and the image view
            // keeps whatever the layout gave it.
            if (GeneralUtils.haveNetworkConnection()) {
                // The URL is base URL + organizer-image path + density folder + file name, for
                // example ending in "xhdpi/welcomeOrganizers.png" on an xhdpi device.
                String homeImageUrl = new StringBuilder().append(Constants.API.BASE_URL).append(Constants.API.GET_ORGANIZER_IMAGE_URL ).append(imageFolderPath).append("/welcomeOrganizers.png").toString();
                // Volley scales the decoded bitmap to at most width pixels wide, where a max
                // height of 0 means no height limit. RGB_565 uses 2 bytes per pixel and has no
                // alpha channel.
                ImageRequest ir = new ImageRequest(homeImageUrl, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // Volley delivers this callback on the main thread, so the image view can
                        // be set here directly.
                        Uri uri = GeneralUtils.saveImageToInternalStorage(bitmap, "welcomeOrganizers", getContext());
                        img_organizers.setImageURI(uri);
                    }
                },width, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
                // The request runs on the queue held by the application object.
                SIHApp.getInstance().addToRequestQueue(ir);
            }
        }
    }

}
