/*
 * Shows the FAQ screen by loading HTML from a string resource into a WebView with JavaScript
 * enabled, and sets the activity title.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garlarex.sihapps.R;

public class FAQFragment extends Fragment {

    public View faqView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, but onCreateView still runs for
        // each new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title is set with each view, so a recreated activity gets it too.
        getActivity().setTitle(R.string.faq);
        faqView = inflater.inflate(R.layout.fragment_faq, container, false);
        final WebView webView = faqView.findViewById(R.id.about_Webview);

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);

        String content = getString(R.string.faqs_content);

        // With no base URL, the HTML string is rendered as a UTF-8 text/html document and no
        // history URL is recorded.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

        return faqView;
    }
}
