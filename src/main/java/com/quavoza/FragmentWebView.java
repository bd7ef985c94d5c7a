/*
 * Shows one travel-info page from the app's assets in a WebView, picked by the "travel_info_tag"
 * fragment argument and the device language. onCreateView stores the tag and the inflated view,
 * then doit builds the tag-to-title map and sets up the WebView before getHtml loads the file.
 * onResume highlights drawer item 6 for the "AboutUs" tag and item 4 for any other.
 */
package com.quavoza;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.quavoza.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 *
 *  Web view
 *
 */

public class FragmentWebView extends Fragment {

    Context mContext;
    private Map<String, String> pages;
    private WebView webview;
    private View mainView;
    private AppUtils appUtils = new AppUtils();
    private String pageTag;
    AppUtils appu;


    public void setText(String text){
        getActivity().setTitle(text);
    }

    @Override
    public void onResume() {
        super.onResume();

        if ("AboutUs".equals(pageTag)) {

            ((MainActivity) mContext).setDrawerHighlight(6, false);

        } else {

            ((MainActivity) mContext).setDrawerHighlight(4, false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View hView = inflater.inflate(R.layout.fragment_web_view, container, false);

        mContext = getActivity();

        //read the page tag from the passed arguments
        pageTag = getArguments().get("travel_info_tag").toString();

        appu = new AppUtils();

        mainView = hView;

        // Must run after mainView and pageTag are set, since doit finds the WebView in mainView
        // and getHtml builds the file name from pageTag.
        doit();

        return hView;
    }

    private void doit(){

        //set the dictionaries
        pages = getDict(R.array.travel_info_tags, R.array.travel_info_array);

        //set the main webview
        webview = (WebView) mainView.findViewById(R.id.web_page);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        getHtml();
    }

    private Map<String, String> getDict(int idsArray, int valuesArray){

        //extract a dictionary consisting of page keys and titles
        final String[] nameIds = getResources().getStringArray(idsArray);
        String[] VALUES = getResources().getStringArray(valuesArray);

        Map<String, String>  dict = new HashMap<String, String>();

        // Loops over the ids array, so the values array must be at least as long; extra values are
        // ignored and a repeated id keeps its last value.
        for (int i=0, j = nameIds.length; i < j; i++) {
            dict.put(nameIds[i], VALUES[i]);
        }

        return dict;
    }



    /**
     * Load the relevant html text
     */
    private void getHtml(){

        // For example, tag AboutUs with a language value of en loads
        // travel-info/infoPage-AboutUs_en.html from the assets.
        final String conversionTag = "infoPage-" + pageTag + "_" + appUtils.deviceLanguageGet(mContext);

        webview.loadUrl("file:///android_asset/travel-info/" + conversionTag + ".html");
    }

    private String readTextFromResource(String fileName) {

        InputStream raw = null;

        try {
            raw = mContext.getAssets().open(fileName);
        } catch (Exception e){
            e.printStackTrace();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // Copies the asset one byte at a time; if open failed, raw is null, the first read
            // throws, the error is logged and an empty string is returned.
            int i = raw.read();
            while (i != -1) {
                stream.write(i);
                i = raw.read();
            }

            raw.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Decodes the collected bytes with the platform default charset.
        return stream.toString();

    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
