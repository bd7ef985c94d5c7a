/*
 * Shows the FAQs of one category as an expandable list. The category id comes from the arguments
 * under CATEGORY_ID. prepareListData queries the FAQ rows for that id and fills two collections:
 * an ordered list of questions as headers, and a map from each question to a list holding its
 * answer. Both collections are built before the adapter is made from them. The cursor is closed
 * once they are filled.
 */
package com.quavoza;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.quavoza.providers.FaqsTable;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils._ExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentFaqItems extends Fragment {
	
	private AppUtils appu = new AppUtils();
	Context mContext;
    ExpandableListView expListView;
    _ExpandableListAdapter listAdapter;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    public static final String CATEGORY_ID = "category_id";
    private int categoryId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
		View myView = inflater.inflate(R.layout._mylist_faqs, container, false);
		mContext = getActivity();
		
		// getArguments() must be non-null. An absent key yields 0, which then becomes the queried
		// category.
		categoryId = getArguments().getInt(CATEGORY_ID);
		
		SpannableString string = new SpannableString("FAQs".toUpperCase());
		string.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActivity().getActionBar().setTitle(string);
		
		// get the listview
        expListView = (ExpandableListView) myView.findViewById(R.id.lvExp);
        
        // preparing list data
        prepareListData();

        // The adapter gets the header list, the child map and the list view itself.
        listAdapter = new _ExpandableListAdapter(mContext, listDataHeader, listDataChild, expListView);

        // setting list adapter
        expListView.setAdapter(listAdapter);
        
		return myView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)mContext).setDrawerHighlight(4, false);
    }
    
    /**
     * Converts dips to pixels with the display density and rounds half up: 3 dips at density 1.5
     * gives 4.5 + 0.5 = 5.
     */
    public int GetPixelFromDips(float pixels) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pixels*scale + 0.5f);
    }
    
    /*
     * Preparing the list data
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        
        int catId = categoryId;
        Slog.d("catId: " + catId);
        
        // The selection is built by string concatenation with the id in quotes, so id 4 gives
        // faqCategoryId="4"; no selection arguments are used.
        Cursor c = mContext.getContentResolver().query(FaqsTable.CONTENT_URI, null, "faqCategoryId=\"" + catId + "\"", null, null);
    	
        
        if (c != null) {
            Slog.d("curosor: " + c.getCount());
            if  (c.moveToFirst()) {
                do {

                	String q = c.getString(c.getColumnIndexOrThrow("question"));
                	String a = c.getString(c.getColumnIndexOrThrow("answer"));
                	
                	List<String> children = new ArrayList<String>();
                    children.add(a);
                    
                    // Questions are the map keys. If two rows share a question, the map keeps the
                    // later answer while the header list holds that question twice.
                    listDataChild.put(q, children); // Header, Child data
                    listDataHeader.add(q);
                    
                }while (c.moveToNext());
            }
            // Safe to close here, since the questions and answers have already been copied into
            // the lists.
            c.close();
        }
        
        
    }
    
    @Override
	public void onStart() {
		super.onStart();
	}
	
	public static interface ScheduleItemClickListener {
        public void onScheduleItemClick(View v, String sId, boolean isDeparture);
    }

}
