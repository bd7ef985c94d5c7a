/*
 * Builds the journey search form. Station spinners are filled from LocationsTable rows marked for
 * the select list, and traveller and wheelchair-user spinners offer counts 0 to 10. Round-trip and
 * wheelchair switches and depart and return date pickers complete the form. onCreateView captures
 * the views, fills the spinners, starts a locations request, then copies the stored SearchObject
 * into the widgets. Picked dates are kept in mDateDepart and mDateReturn until the search button
 * is pressed. getErrors then validates the form, and only if it passes are the fields written back
 * into search and the host activity's onSearchClick called. The host must implement
 * SearchClickListener and be a MainActivity.
 */
package com.quavoza;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quavoza.objects.SearchObject;
import com.quavoza.providers.LocationsTable;
import com.quavoza.providers.RoutesTable;
import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class FragmentSearch extends Fragment implements View.OnClickListener{

    /**
     * This is the hosting activity, cast in onCreateView. It is told when a valid search has been
     * stored.
     */
    SearchClickListener iSearchClickListener;
    private LinearLayout vWheelchairLin;
    private LinearLayout vReturnLin;
    private Spinner vFromSpinner;
    private Spinner vToSpinner;
    private Spinner vTravelersSpinner;
    private Spinner vWheelchairUsersSpinner;
    private Button vSearchBttn;
    Context mContext;
    private Switch vRoundTripSwitch;
    private Switch vWheelchairSwitch;
    private TextView vDateDepartTextView;
    private TextView vDateReturnTextView;
    private long dateInNyc;


    private AppUtils appu = new AppUtils();
    /**
     * These hold epoch milliseconds. setFields loads them from search, onDateSet replaces them,
     * and onClick copies them back.
     */
    private long mDateDepart = 0;
    private long mDateReturn = 0;
    /**
     * These are parallel lists, so index i in both comes from the same location row. Spinner
     * position i maps to the station id locationIds.get(i).
     */
    private List<Integer> locationIds = new ArrayList<Integer>();
    private List<String> locations = new ArrayList<String>();
    /**
     * This records which date the open picker edits: 'd' for depart, 'a' for return. The initial
     * '.' matches neither, so onDateSet would change nothing.
     */
    private char dateToSet = '.';
    private SearchObject search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        mContext = getActivity();
        search = new SearchObject(mContext, true);
        // The cast throws ClassCastException if the host activity does not implement
        // SearchClickListener.
        iSearchClickListener = (SearchClickListener) mContext;
        captureViews(rootView);
        // populateSpinners must run before setFields, because setFields looks up the stored ids in
        // locationIds.
        populateSpinners();
        ApiUtils apiu = new ApiUtils(mContext);
        // The spinners were already filled from the table as it stood before this request.
        apiu.locationsGet(true);

        setFields();

        Slog.d("o: "+search.getOriginId()+" d: "+search.getDestinationId());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity)mContext).setDrawerHighlight(1,false);

        SpannableString title = new SpannableString("Book Journey".toUpperCase());
        title.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((Activity) mContext).getActionBar().setTitle(title);
        // Every route is read and its origin and destination ids are logged, then the cursor is
        // closed.
        Cursor routes = mContext.getContentResolver().query(RoutesTable.CONTENT_URI,
                null, null, null, null);

        Slog.d("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        if (routes != null) {
            while (routes.moveToNext()) {
                int originId = routes.getInt(routes.getColumnIndex("origin_id"));
                int destinationId = routes.getInt(routes.getColumnIndex("destination_id"));
                Slog.d("From: "+originId+" To: "+destinationId);

            }
            routes.close();
        }
    }

    private void captureViews(View rootView) {
        vFromSpinner = (Spinner) rootView.findViewById(R.id.spin_from);
        vToSpinner = (Spinner) rootView.findViewById(R.id.spin_to);
        vWheelchairUsersSpinner= (Spinner) rootView.findViewById(R.id.spin_wheelchair_travelers);
        vSearchBttn = (Button)rootView.findViewById(R.id.search);
        vSearchBttn.setOnClickListener(this);
        vTravelersSpinner = (Spinner) rootView.findViewById(R.id.spin_travelers);
        vReturnLin = (LinearLayout)rootView.findViewById(R.id.return_date_lin);
        vRoundTripSwitch = (Switch) rootView.findViewById(R.id.switch_return);
        vWheelchairLin = (LinearLayout)rootView.findViewById(R.id.wheelchair_travelers_lin);
        vWheelchairSwitch = (Switch) rootView.findViewById(R.id.switch_wheelchair);
        // Each switch only toggles its dependent section here. Its checked state is read again in
        // getErrors and onClick.
        vWheelchairSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showHideWheelchairLin(isChecked);
            }
        });
        vRoundTripSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showHideReturnLin(isChecked);
            }
        });
        vDateDepartTextView = (TextView) rootView.findViewById(R.id.date_depart_textview);
        vDateDepartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the dialog opens, so the shared onDateSetListener knows
                // which date to write.
                dateToSet = 'd';
                Calendar calendar = GregorianCalendar.getInstance();
                // The dialog opens on the currently held date. A value of 0 would open on the Unix
                // epoch.
                calendar.setTime(new Date(mDateDepart));
                DatePickerDialog dialog = new DatePickerDialog(mContext,
                        onDateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });


        vDateReturnTextView = (TextView) rootView.findViewById(R.id.date_return_textview);
        vDateReturnTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateToSet = 'a';
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(new Date(mDateReturn));
                DatePickerDialog dialog = new DatePickerDialog(mContext,
                        onDateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        // One listener class serves all four spinners and tells them apart by the spinner's tag.
        vFromSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        vToSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        vTravelersSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        vWheelchairUsersSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

    }
    /**
     * The lists are cleared first, so a repeated call does not duplicate stations.
     */
    private void populateSpinners(){

        locationIds.clear();
        locations.clear();

        Cursor locationItems = mContext.getContentResolver().query(LocationsTable.CONTENT_URI,
                null, "includeInSelectList=\""+1+"\"", null, null);
        if (locationItems != null) {
            if (locationItems.moveToFirst()) {
                do {
                    int id = locationItems.getInt(locationItems.getColumnIndexOrThrow("id"));
                    String name = locationItems.getString(locationItems.getColumnIndexOrThrow("stationName"));
                    locationIds.add(id);
                    locations.add(name);

                } while (locationItems.moveToNext());
            }

            locationItems.close();
        }

        // The same adapter backs both station spinners, so From and To always offer identical
        // lists at identical positions.
        ArrayAdapter<String> adapter =	new ArrayAdapter<String>(mContext, R.layout.simple_spinner_item, locations);
        String[] locationsArr = new String[locations.size()];
        locationsArr = locations.toArray(locationsArr);

        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        vFromSpinner.setAdapter(adapter);
        vToSpinner.setAdapter(adapter);

        // The entries are "0" to "10" in order, so a spinner position is equal to the count it
        // shows. Code elsewhere uses getSelectedItemPosition as the number of travellers.
        List<String> list = new ArrayList<String>();
        list.add("0");
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        list.add("7");
        list.add("8");
        list.add("9");
        list.add("10");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        vTravelersSpinner.setAdapter(dataAdapter);
        // The traveller and wheelchair-user spinners share this adapter, so their positions
        // compare directly as counts.
        vWheelchairUsersSpinner.setAdapter(dataAdapter);

        DateFormat df = DateFormat.getDateInstance();
        df.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
        String nycDateTime = df.format(new Date());
        // getTime() returns an instant, so this is the current time in milliseconds whatever zone
        // the calendar uses.
        dateInNyc = GregorianCalendar.getInstance(TimeZone.getTimeZone("US/Eastern")).getTime().getTime();
        Slog.d("CURRENT DATE TIME: ********************************************* "+nycDateTime);

    }

    public interface SearchClickListener {
        public void onSearchClick();
    }


    /**
     * A tag of "spin_travelers" or "spin_wheelchair_travelers" triggers the count adjustment; any
     * other tag only logs.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Slog.d("Spinner tag: "+parent.getTag().toString());
            if("spin_travelers".equals(parent.getTag().toString())){
                setTravelersDefaults(true);
            }else if("spin_wheelchair_travelers".equals(parent.getTag().toString())){
                setTravelersDefaults(false);
            }



        }

        @Override
        public void onNothingSelected(AdapterView parent) {

        }

    }


    private void showHideWheelchairLin(boolean show){
        if(show) {
            vWheelchairLin.setVisibility(LinearLayout.VISIBLE);
        } else {
            vWheelchairLin.setVisibility(LinearLayout.GONE);
        }


    }

    private void showHideReturnLin(boolean show){
        if(show) {
            vReturnLin.setVisibility(LinearLayout.VISIBLE);
        } else {
            vReturnLin.setVisibility(LinearLayout.GONE);
        }


    }

    /**
     * Wheelchair users are kept at or below travellers. Lowering travellers to 4 while wheelchair
     * users is 6 pulls wheelchair users down to 4. Raising wheelchair users to 6 while travellers
     * is 4 pushes travellers up to 6. The selection that follows makes the two equal, so the next
     * check changes nothing.
     */
    private void setTravelersDefaults(boolean buttonTraveler){
        int indexTraveler = vTravelersSpinner.getSelectedItemPosition();
        int indexWheelChair = vWheelchairUsersSpinner.getSelectedItemPosition();
        if(buttonTraveler){
            if(indexTraveler < indexWheelChair){
                vWheelchairUsersSpinner.setSelection(indexTraveler);
            }
        }else{
            if(indexWheelChair > indexTraveler){
                vTravelersSpinner.setSelection(indexWheelChair);
            }
        }
    }

    /**
     * Only the search button is registered with this listener. Nothing is written to search unless
     * getErrors reports no problems.
     */
    @Override
    public void onClick(View view) {

        boolean errors = getErrors();
        if(errors == false) {
            AppUtils apu = new AppUtils(mContext);
            search.setOriginId(locationIds.get(vFromSpinner.getSelectedItemPosition()));
            search.setDestinationId(locationIds.get(vToSpinner.getSelectedItemPosition()));
            search.setOriginName(String.valueOf(vFromSpinner.getSelectedItem()));
            search.setDestinationName(String.valueOf(vToSpinner.getSelectedItem()));
            search.setRoundTrip(vRoundTripSwitch.isChecked());
            search.setDateDepart(mDateDepart);
            search.setDateReturn(mDateReturn);
            // The traveller and wheelchair-user counts are stored as spinner positions, which
            // equal the counts shown.
            search.setTravelers(vTravelersSpinner.getSelectedItemPosition());
            search.setWheelchair(vWheelchairSwitch.isChecked());
            search.setWheelchairUsers(vWheelchairUsersSpinner.getSelectedItemPosition());

            iSearchClickListener.onSearchClick();
        }
    }

    /**
     * The DatePicker month is zero-based, the same as the GregorianCalendar constructor, so it is
     * passed straight through. The chosen day is stored in milliseconds after the calendar's zone
     * is set to US/Eastern.
     */
    final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day)
        {
            GregorianCalendar dt = new GregorianCalendar(year, month, day);
            dt.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
            if('d' == dateToSet){

                if(vDateDepartTextView!=null){
                    vDateDepartTextView.setText(appu.formatShortJavaDate(dt.getTimeInMillis()));
                }

                mDateDepart = dt.getTimeInMillis();

            }else if('a' == dateToSet){
                if(vDateReturnTextView!=null){
                    vDateReturnTextView.setText(appu.formatShortJavaDate(dt.getTimeInMillis()));
                }

                mDateReturn = dt.getTimeInMillis();

            }
        }
    };


    /**
     * Copies the stored search into the widgets so the form opens with the last search.
     */
    private void setFields(){

        try {
            // indexOf returns -1 when a stored id is not among the listed stations. An
            // IndexOutOfBoundsException from either selection is logged, and the rest of the form
            // is still filled.
            vFromSpinner.setSelection(locationIds.indexOf(search.getOriginId()));
            vToSpinner.setSelection(locationIds.indexOf(search.getDestinationId()));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }


        // showHide is called directly as well, because setChecked fires the listener only when the
        // state actually changes.
        vRoundTripSwitch.setChecked(search.isRoundTrip());
        showHideReturnLin(search.isRoundTrip());
        vDateDepartTextView.setText(appu.formatJavaDate(search.getDateDepart()));
        mDateDepart = search.getDateDepart();
        vDateReturnTextView.setText(appu.formatJavaDate(search.getDateReturn()));
        mDateReturn = search.getDateReturn();
        // Stored counts are used as positions. A traveller selection may trigger
        // setTravelersDefaults through the item listener.
        vTravelersSpinner.setSelection(search.getTravelers(), true);
        vWheelchairSwitch.setChecked(search.isWheelchair());
        showHideWheelchairLin(search.isWheelchair());
        vWheelchairUsersSpinner.setSelection(search.getWheelchairUsers(), true);
    }


    /**
     * All checks run and their messages are joined by newlines into one toast. For example, a
     * round trip with depart after return and 0 travellers gives two lines.
     */
    private boolean getErrors() {
        boolean hasErrors = false;
        Drawable exclaimation = getResources().getDrawable(R.drawable.exclaimation_mark);
        int h = 30;
        int w = 30;
        exclaimation.setBounds(new Rect(0, 0, w, h));
        String errors = "";
        if(locationIds.size() > 0) {
            int origin_id = locationIds.get(vFromSpinner.getSelectedItemPosition());
            int destination_id = locationIds.get(vToSpinner.getSelectedItemPosition());
            String originName = locations.get(vFromSpinner.getSelectedItemPosition());
            String destinationName = locations.get(vToSpinner.getSelectedItemPosition());
            Slog.d("INDEX: "+vToSpinner.getSelectedItemPosition());
            // A route between the two stations must exist in RoutesTable. No matching row adds an
            // error; a null cursor adds none.
            Cursor routes = mContext.getContentResolver().query(RoutesTable.CONTENT_URI,
                    null,"origin_id=\""+origin_id+"\" AND destination_id=\""+destination_id+"\"", null, null);
            if (routes != null) {
                if (!routes.moveToFirst()) {
                    hasErrors = true;

                    errors += ""+getResources().getString(R.string.tickets_are_not_for_sale_for_journeys_between)+" "+originName+" "+getResources().getString(R.string.and)+" "+destinationName+".";
                }
                routes.close();
            }
        } else {
            // With no stations loaded, there are no positions to look up.
            errors += "Please select stations.";
            hasErrors = true;
        }
        // The order of dates is checked only for round trips. Equal depart and return times pass.
        if (mDateDepart > mDateReturn && vRoundTripSwitch.isChecked()) {
            hasErrors = true;
            if(!errors.isEmpty()){
                errors +="\n";
            }
            errors += ""+getResources().getString(R.string.date_return_before_date_depart_error);

        }
        // Position 0 is the "0" entry, so at least one traveller is required.
        if (vTravelersSpinner.getSelectedItemPosition() == 0) {
            hasErrors = true;
            if(!errors.isEmpty()){
                errors +="\n";
            }
            errors +=""+getResources().getString(R.string.no_travelers_error);
        }
        // Wheelchair users may not exceed travellers, but only when the wheelchair switch is on.
        if (vTravelersSpinner.getSelectedItemPosition() < vWheelchairUsersSpinner.getSelectedItemPosition() && vWheelchairSwitch.isChecked()) {
            hasErrors = true;
            if(!errors.isEmpty()){
                errors +="\n";
            }
            errors += ""+getResources().getString(R.string.wheelchair_users_more_than_travelers_error);
        }

        if(hasErrors){
            Toast toast = Toast.makeText(mContext, errors, Toast.LENGTH_LONG);
            toast.setMargin(0, 0);
            toast.show();
        }

        return hasErrors;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


}
