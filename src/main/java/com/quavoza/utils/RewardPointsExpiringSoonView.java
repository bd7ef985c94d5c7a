/*
 * Builds one bullet row saying how many reward points expire and on which date. It inflates a row
 * layout into itself, parses the expiry as an ISO 8601 UTC time and formats the date into a single
 * TextView.
 */
package com.quavoza.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quavoza.R;

import java.text.ParseException;
import java.util.Calendar;

public class RewardPointsExpiringSoonView extends LinearLayout {

    private Context  mContext;
    final LinearLayout me;
    AppUtils appu = new AppUtils();

    public RewardPointsExpiringSoonView(Context context, int points, String expiry) {
        super(context);

        mContext = context;

        me = this;

        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LayoutInflater rowInflater = LayoutInflater.from(context);
        View rowView = rowInflater.inflate(R.layout.row_reward_points_expiring_soon, this);

        TextView tv = (TextView) rowView.findViewById(R.id.reward_points_expiring_soon);

        Calendar cExpiry = null;

        try {
            // Appending Z makes the timestamp parse as UTC. On a ParseException the error is
            // logged and cExpiry is still null when it is formatted below.
            cExpiry = ISO8601.toCalendar(expiry+"Z");
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // For 50 points the text reads "• 50 <points_will_expire_on> <date>", where the middle
        // part comes from string resources.
        tv.setText("\u2022 "+points+" "+context.getResources().getString(R.string.points_will_expire_on)+" "+appu.formatCalendarDate(cExpiry));

    }
}
