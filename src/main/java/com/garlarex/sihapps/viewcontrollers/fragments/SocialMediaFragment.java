/*
 * Shows five image buttons, two for photos and three for videos, that each start an activity
 * chosen by a custom intent action. onCreateView attaches this fragment as the click listener for
 * every button. onClick then picks the photo or video action and a request code that tells the
 * five buttons apart. Results come back to onActivityResult, which only passes them to the
 * superclass. setRetainInstance keeps the instance across configuration changes.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlarex.sihapps.R;

public class SocialMediaFragment extends Fragment implements View.OnClickListener{

    public View socialMediaView;
    /**
     * Request codes 100 to 500, one per button; the photo buttons share one action and the video
     * buttons another, so only the code shows which platform was picked.
     */
    public int INTENT_FACEBOOK_PHOTOS = 100;
    public int INTENT_TWITTER_PHOTOS = 200;
    public int INTENT_FACEBOOK_VIDEOS = 300;
    public int INTENT_TWITTER_VIDEOS = 400;
    public int INTENT_YOUTUBE_VIDEOS = 500;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        getActivity().setTitle(R.string.social_media);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        socialMediaView =  inflater.inflate(R.layout.fragment_social_media, container, false);

        socialMediaView.findViewById(R.id.img_facebook_photos).setOnClickListener(this);
        socialMediaView.findViewById(R.id.img_twitter_photos).setOnClickListener(this);
        socialMediaView.findViewById(R.id.img_facebook_videos).setOnClickListener(this);
        socialMediaView.findViewById(R.id.img_twitter_videos).setOnClickListener(this);
        socialMediaView.findViewById(R.id.img_youtube_videos).setOnClickListener(this);

        return socialMediaView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is only passed to the superclass; requestCode and data are not read here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // A new intent per click, carrying only an action, so the system picks the target activity
        // by intent resolution.
        Intent intent = new Intent();

        // Maps each of the five button ids to an action and a request code; any other id falls
        // through and starts nothing.
        switch (v.getId()) {
            case R.id.img_facebook_photos:
                intent.setAction("sih2018.ACTION_PICK_PHOTOS");
                startActivityForResult(intent, INTENT_FACEBOOK_PHOTOS);
                break;
            case R.id.img_twitter_photos:
                intent.setAction("sih2018.ACTION_PICK_PHOTOS");
                startActivityForResult(intent, INTENT_TWITTER_PHOTOS);
                break;
            case R.id.img_facebook_videos:
                 intent.setAction("sih2018.ACTION_PICK_VIDEOS");
                startActivityForResult(intent, INTENT_FACEBOOK_VIDEOS);
                break;
            case R.id.img_twitter_videos:
                 intent.setAction("sih2018.ACTION_PICK_VIDEOS");
                startActivityForResult(intent, INTENT_TWITTER_VIDEOS);
                break;
            case R.id.img_youtube_videos:
                 intent.setAction("sih2018.ACTION_PICK_VIDEOS");
                startActivityForResult(intent, INTENT_YOUTUBE_VIDEOS);
                break;
        }
    }
}
