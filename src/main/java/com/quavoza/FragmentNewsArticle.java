/*
 * Shows one news item, chosen by the guid passed in the arguments, and sets a styled title in the
 * action bar. onAttach stores the guid before onCreateView runs. onCreateView then queries
 * NewsTable for that guid and copies the row's title, description, link and publication date into
 * the inflated views.
 */
package com.quavoza;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavoza.providers.NewsTable;
import com.quavoza.utils.AppUtils;

public class FragmentNewsArticle extends Fragment {
	Context mContext;
	
	/**
	 * Argument key that callers use to pass the article guid.
	 */
	final static String GUID = "guid";
	String mGuid;
	
	private AppUtils appu = new AppUtils();

    public void setText(String text) {
        getActivity().setTitle(text);
    }	

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// If there are no arguments the exception is caught and mGuid stays null.
        	mGuid = getArguments().getString(GUID);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
    }    
    
    @Override
    public void onResume() {
    	super.onResume();	
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_news_article, container, false);

		mContext = this.getActivity();
                
        Cursor cursor;
        ContentResolver cr = this.getActivity().getContentResolver();
        
        // String.valueOf turns a null mGuid into the text "null", so the query still runs and
        // simply matches no article.
        cursor = cr.query(NewsTable.CONTENT_URI, null, "news_guid= ?", new String[] { String.valueOf(mGuid) }, null);

        if(cursor != null) {
        	// Only the first matching row is used; with no match, the views keep their layout
        	// defaults.
        	if(cursor.moveToFirst()) { 			
         	   TextView   vNewsTitle  = (TextView)   v.findViewById(R.id.news_title);
         	   TextView   vNewsDescription  = (TextView)   v.findViewById(R.id.news_description);
         	   TextView   vNewsLink  = (TextView) v.findViewById(R.id.news_link);
         	   TextView   vLastUpdated  = (TextView) v.findViewById(R.id.last_updated);   
         	   
         	   vNewsTitle.setText(cursor.getString(cursor.getColumnIndexOrThrow("news_title")));         	         	   
         	   // Description, link and date are trimmed so that surrounding whitespace in the
         	   // stored feed text is not shown.
         	   vNewsDescription.setText(cursor.getString(cursor.getColumnIndexOrThrow("news_description")).trim());
         	   vNewsLink.setText(cursor.getString(cursor.getColumnIndexOrThrow("news_link")).trim());         	   
         	   vLastUpdated.setText(cursor.getString(cursor.getColumnIndexOrThrow("news_pub_date")).trim());     
        	}
        	cursor.close();
        }	
        
		String title = "Go Buses News".toUpperCase();		    
		SpannableString s = new SpannableString(title);
		// The custom TypefaceSpan covers the whole upper-cased title, from 0 to its length, and
		// the styled text replaces the action bar title.
		s.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		((Activity) mContext).getActionBar().setTitle(s);          
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();        
	}
}
