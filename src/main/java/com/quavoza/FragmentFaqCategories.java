/*
 * Lists FAQ categories from the local content provider and forwards each tapped category's id to
 * the hosting activity, which must implement FaqCategoryClickListener. The cursor opens in
 * onCreateView and is released in onDestroyView, so each view creation pairs with one release.
 */
package com.quavoza;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavoza.providers.FaqCategoriesTable;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils.MyCursorAdapterFaqCategories;

public class FragmentFaqCategories extends Fragment implements View.OnClickListener {
	
	private AppUtils appu = new AppUtils();
	Context mContext;
    FaqCategoryClickListener iFaqCategoryClickListener;

    public static interface FaqCategoryClickListener {
        public void onFaqCategoryClick(View v, int id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
		View myView = inflater.inflate(R.layout.mylist, container, false);
		mContext = getActivity();
		// Throws ClassCastException here if the hosting activity does not implement
		// FaqCategoryClickListener.
		iFaqCategoryClickListener = (FaqCategoryClickListener)mContext;
		
		// Gets the inflated view directly, because getView() returns null until onCreateView
		// returns.
		displayItems(null, myView);
		
		SpannableString string = new SpannableString("FAQs".toUpperCase());
		string.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActivity().getActionBar().setTitle(string);
		
		return myView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)mContext).setDrawerHighlight(4, false);
    }
    
    public void displayItems(ContentValues[] values, View myView) {
		// With no selection or sort order, this returns every category row in the provider's
		// default order.
		Cursor curCategories = mContext.getContentResolver().query(FaqCategoriesTable.CONTENT_URI, null, null, null, null);
		MyCursorAdapterFaqCategories categoriesAdapter = new MyCursorAdapterFaqCategories(mContext, curCategories, this);
    	ListView list = (ListView)myView.findViewById(R.id.listview);
    	list.setAdapter(categoriesAdapter);
	}
    
    @Override
	public void onClick(View v) {
    	// The adapter must tag each row view with an Integer id, or this cast throws.
    	iFaqCategoryClickListener.onFaqCategoryClick(v, (Integer)v.getTag());
	}
    
    /**
     * Closes the list's cursor, which onCreateView opens anew.
     */
    @Override
    public void onDestroyView() {
    	// getView() still returns the view here, after super, so the list and its adapter can be
    	// reached.
    	super.onDestroyView();
    	((MyCursorAdapterFaqCategories) ((ListView) getView().findViewById(R.id.listview)).getAdapter()).changeCursor(null);
    }
    
	@Override
	public void onStart() {
		super.onStart();
	}

}
