/*
 * Shows one of two HTML string resources in a WebView and sets the activity title from the message
 * passed in the fragment arguments. onCreate reads that message once and onCreateView uses it to
 * pick the page. A case-insensitive match with the about-us string shows the about-us content, and
 * anything else shows the training links. A nested tag handler turns HTML list items into text
 * bullets or numbers.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlarex.sihapps.R;
import com.garlarex.sihapps.constants.Constants;

import org.xml.sax.XMLReader;

public class AboutUsFragment extends Fragment {

    public View aboutUsView;
    public String message;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance and its message field are kept across configuration changes, so
        // onCreate runs once while onCreateView runs again for each new view.
        setRetainInstance(true);
        // The arguments must carry this key, because onCreateView calls equalsIgnoreCase on
        // message.
        message = getArguments().getString(Constants.MESSAGE_BUNDLE_PARAM);
        getActivity().setTitle(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        aboutUsView = inflater.inflate(R.layout.fragment_about_us, container, false);
        TextView tv_about_us = aboutUsView.findViewById(R.id.tv_about_us);
        WebView web = aboutUsView.findViewById(R.id.about_Webview);
        web.getSettings().setJavaScriptEnabled(true);
        if (message.equalsIgnoreCase(getString(R.string.aboutus))) {
            // A null base URL with the HTML passed directly, so the about-us content needs no
            // network base to load.
            web.loadDataWithBaseURL(null, getString(R.string.about_us_content), "text/html", "utf-8", null);
        } else {
            web.loadData(getString(R.string.training_links), "text/html; charset=utf-8", "UTF-8");
        }
        return aboutUsView;
    }

    public class MyTagHandler implements Html.TagHandler {
        public boolean first = true;
        public String parent = null;
        public int index = 1;

        /**
         * The opening flag is ignored; first flips on every li call, so of each opening/closing
         * pair only the first call appends text. For an ordered list the first li appends "\n\t1.
         * " and index becomes 2, the closing call only resets first, and the next li appends
         * "\n\t2. ". index lives as long as the handler, so numbering carries on across lists
         * handled by one instance.
         */
        @Override
        public void handleTag(final boolean opening, final String tag,
                              Editable output, final XMLReader xmlReader) {

            // remember which kind of list is open
            if (tag.equals("ul"))
                parent = "ul";
            else if (tag.equals("ol"))
                parent = "ol";

            // manage list item
            if (tag.equals("li")) {
                if (parent.equals("ul")) {
                    if (first) {
                        output.append("\n\t•");
                        first = false;
                    } else {
                        first = true;
                    }
                } else {
                    if (first) {
                        output.append("\n\t" + index + ". ");
                        first = false;
                        index++;
                    } else {
                        first = true;
                    }
                }
            }
        }
    }
}
