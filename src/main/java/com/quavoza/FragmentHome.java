/*
 * Home screen with four image buttons. Each tap passes the tapped view's tag, as a string, to the
 * hosting activity, which must implement HomeClickListener. Every time the view is created, it
 * starts four ApiUtils requests: locations, routes, FAQ categories and FAQ items. It also clears
 * the title.
 */
package com.quavoza;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;

public class FragmentHome extends Fragment implements View.OnClickListener {
	
	public static final String ARG_PLANET_NUMBER = "planet_number";

	AppUtils appu;
	private Context mContext;
	private HomeClickListener iHomeClickListener;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.fragment_home, container, false);
		
		mContext = getActivity();
		appu = new AppUtils();
		
		getActivity().setTitle("");
		
		// Throws ClassCastException here if the hosting activity does not implement
		// HomeClickListener.
		iHomeClickListener = (HomeClickListener)mContext;
		
		ImageView buy = (ImageView)myView.findViewById(R.id.buy);
		ImageView account = (ImageView)myView.findViewById(R.id.account);
		ImageView journey = (ImageView)myView.findViewById(R.id.journey);
		ImageView station = (ImageView)myView.findViewById(R.id.station);
		// Each button needs a tag set in the layout; onClick calls toString on it and throws on a
		// missing tag.
		buy.setOnClickListener(this);
		account.setOnClickListener(this);
		journey.setOnClickListener(this);
		station.setOnClickListener(this);

		// Runs on every view creation, including a return to this screen, so these requests repeat
		// each time.
		ApiUtils apiu = new ApiUtils(mContext);
		apiu.locationsGet(true);
		apiu.routesGet();
		apiu.faqCategoriesGet();
		apiu.faqItemsGet(0);
		
		// The font span covers zero characters, since the title text is empty.
		SpannableString string = new SpannableString("".toUpperCase());
		string.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActivity().getActionBar().setTitle(string);
		
		return myView;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    }
    
    public static interface HomeClickListener {
        public void onHomeClick(String tag);
    }

	@Override
	public void onClick(View v) {
		iHomeClickListener.onHomeClick(v.getTag().toString());
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    ((MainActivity)mContext).setDrawerHighlight(0, true);
	    Slog.d("onResume()");
	}

}
