/*
 * Shows one year of stored moods as a grid of day cells with month and year averages, next to an
 * editor for a single day's mood, text and important flag. onCreateView binds the views,
 * onViewCreated loads the day's entry and wires its listeners, and onStart calls reloadOverview,
 * which reads every day of the year kept in shared preferences through Mood and paints the cells.
 * A mood tap only updates selectedMood; saveDay or the delete dialog persist through chooseMood,
 * which writes storage and then replaces the fragment with a new instance for the same date so all
 * views reload. Storage keys have the form year_month_day with a zero-based Calendar month, and
 * year, month and day all 0 stand for today.
 */
package de.melsatro.rateyourday.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.melsatro.rateyourday.Backup;
import de.melsatro.rateyourday.Constant;
import de.melsatro.rateyourday.Emoji;
import de.melsatro.rateyourday.MainActivity;
import de.melsatro.rateyourday.Mood;
import de.melsatro.rateyourday.R;
import de.melsatro.rateyourday.TimeManager;
import de.melsatro.rateyourday.utils.DrawableUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Holds the overview and the day editor in one layout, so both read the same year, month and day
 * fields and the same stored entries.
 */
public class MainFragment extends Fragment
{
    // Overview and This day Fragment
    private HashMap<Integer, ImageView> averageImageViews;
    /**
     * Shared preferences key for the mood most recently saved, read by getLastMood when the shown
     * day has no stored mood.
     */
    public static final String LAST_MOOD = "LAST_MOOD";
    /**
     * Shared preferences key for the year the overview shows; saveLastYear writes it and
     * loadLastYear reads it with the current year as fallback.
     */
    public static final String LAST_YEAR = "overview_lastyear";

    private static final String TAG = "MainFragment";

    /**
     * First part of every day cell's view id name; reloadOverview joins it with a month name and a
     * day number to look each cell up.
     */
    private String cellIdPrefix = "txt";
    /**
     * Row of month average icons; reloadOverview hides it when no month of the chosen year has a
     * counted entry.
     */
    private LinearLayout llMonthAverage;
    private ImageView txtCalendarJanuaryAverage;
    private ImageView txtCalendarFebruaryAverage;
    private ImageView txtCalendarMarchAverage;
    private ImageView txtCalendarAprilAverage;
    private ImageView txtCalendarMayAverage;
    private ImageView txtCalendarJuneAverage;
    private ImageView txtCalendarJulyAverage;
    private ImageView txtCalendarAugustAverage;
    private ImageView txtCalendarSeptemberAverage;
    private ImageView txtCalendarOctoberAverage;
    private ImageView txtCalendarNovemberAverage;
    private ImageView txtCalendarDecemberAverage;
    private TextView txtEmpty;
    private ImageView ivSettings;
    private TextView txtSelectedYear;
    private ImageView ivYearsAverage;
    private TextView txtYearsAverage;
    /**
     * Running totals that reloadOverview rebuilds from zero on each call, points summed over
     * existing days and count raised only for the six known moods.
     */
    private int pointsForYearsAverage = 0;
    private int countForYearsAverage = 0;

    // ThisDay Fragment
    private ConstraintLayout containerUpper;
    /**
     * Wraps the parts of the day editor that hideNonEditText shows or hides.
     */
    private ConstraintLayout hidingContainer;
    private ConstraintLayout containerLower;
    private TextView txtDate;
    private TextView txtMoodTitle;
    private ImageView ivChooseVeryGood;
    private ImageView ivChooseBetter;
    private ImageView ivChooseGood;
    private ImageView ivChooseNeutral;
    private ImageView ivChooseBad;
    private ImageView ivChooseVeryBad;
    private TextView txtDayTextTitle;
    private EditText txtDayText;
    private CheckBox cbImportant;
    private ImageView btnDelete;
    private ImageView btnSave;
    /**
     * Date edited by this instance with a zero-based month; 0, 0 and 0 together mean today, which
     * getDateString and onViewCreated turn into the current date each time they run.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    /**
     * Points to the instance most recently built by newInstance; an instance made with the plain
     * constructor never lands here.
     */
    private static MainFragment fragment;

    private AdView mAdView;
    /**
     * Mood chosen in the editor but not yet stored; selectMood sets it and saveDay writes it.
     */
    private String selectedMood = "none";

    /**
     * Builds a fragment for the given date and records it as the static instance that getFragment
     * returns; pass 0, 0, 0 for today.
     */
    public static MainFragment newInstance(int year, int month, int day)
    {
        fragment = new MainFragment();
        fragment.year = year;
        fragment.month = month;
        fragment.day = day;
        return fragment;
    }

    /**
     * Returns the last instance from newInstance, or null if newInstance has not run.
     */
    public static MainFragment getFragment()
    {
        return fragment;
    }

    /**
     * Inflates the shared layout and keeps references to every view that later methods use; it
     * sets no listeners and loads no data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        txtCalendarJanuaryAverage = rootView.findViewById(R.id.txtJanuaryAverage);
        txtCalendarFebruaryAverage = rootView.findViewById(R.id.txtFebruaryAverage);
        txtCalendarMarchAverage = rootView.findViewById(R.id.txtMarchAverage);
        txtCalendarAprilAverage = rootView.findViewById(R.id.txtAprilAverage);
        txtCalendarMayAverage = rootView.findViewById(R.id.txtMayAverage);
        txtCalendarJuneAverage = rootView.findViewById(R.id.txtJuneAverage);
        txtCalendarJulyAverage = rootView.findViewById(R.id.txtJulyAverage);
        txtCalendarAugustAverage = rootView.findViewById(R.id.txtAugustAverage);
        txtCalendarSeptemberAverage = rootView.findViewById(R.id.txtSeptemberAverage);
        txtCalendarOctoberAverage = rootView.findViewById(R.id.txtOctoberAverage);
        txtCalendarNovemberAverage = rootView.findViewById(R.id.txtNovemberAverage);
        txtCalendarDecemberAverage = rootView.findViewById(R.id.txtDecemberAverage);

        txtEmpty = rootView.findViewById(R.id.txtEmpty);
        ivSettings = rootView.findViewById(R.id.ivSettings);
        ivYearsAverage = rootView.findViewById(R.id.ivOverview_yearsAverage);

        // Put all monthImageViews into one hashMap for easier access.
        averageImageViews = new HashMap<Integer, ImageView>();
        // Keys are Calendar month constants 0 to 11, the same numbers reloadOverview loops over
        // when it paints the month averages.
        averageImageViews.put(Calendar.JANUARY, txtCalendarJanuaryAverage);
        averageImageViews.put(Calendar.FEBRUARY, txtCalendarFebruaryAverage);
        averageImageViews.put(Calendar.MARCH, txtCalendarMarchAverage);
        averageImageViews.put(Calendar.APRIL, txtCalendarAprilAverage);
        averageImageViews.put(Calendar.MAY, txtCalendarMayAverage);
        averageImageViews.put(Calendar.JUNE, txtCalendarJuneAverage);
        averageImageViews.put(Calendar.JULY, txtCalendarJulyAverage);
        averageImageViews.put(Calendar.AUGUST, txtCalendarAugustAverage);
        averageImageViews.put(Calendar.SEPTEMBER, txtCalendarSeptemberAverage);
        averageImageViews.put(Calendar.OCTOBER, txtCalendarOctoberAverage);
        averageImageViews.put(Calendar.NOVEMBER, txtCalendarNovemberAverage);
        averageImageViews.put(Calendar.DECEMBER, txtCalendarDecemberAverage);

        txtSelectedYear = rootView.findViewById(R.id.txtOverview_selectedYear);
        txtYearsAverage = rootView.findViewById(R.id.txtOverview_yearsAverage);
        llMonthAverage = rootView.findViewById(R.id.llOverview_monthAverage);

        // ThisDay Fragment
        containerUpper = rootView.findViewById(R.id.clThisDayFragment_upper);
        hidingContainer = rootView.findViewById(R.id.clThisDayFragment_hidingContainer);
        containerLower = rootView.findViewById(R.id.clTextInputBox);
        txtDate = rootView.findViewById(R.id.txtThisDayFragment_date);
        txtMoodTitle = rootView.findViewById(R.id.txtThisDayFragment_moodTitle);
        ivChooseVeryGood = rootView.findViewById(R.id.ivThisDayFragment_cVeryGood);
        ivChooseBetter = rootView.findViewById(R.id.ivThisDayFragment_cBetter);
        ivChooseGood = rootView.findViewById(R.id.ivThisDayFragment_cGood);
        ivChooseNeutral = rootView.findViewById(R.id.ivThisDayFragment_cOk);
        ivChooseBad = rootView.findViewById(R.id.ivThisDayFragment_cBad);
        ivChooseVeryBad = rootView.findViewById(R.id.ivThisDayFragment_cVeryBad);
        txtDayTextTitle = rootView.findViewById(R.id.txtThisDayFragment_dayTextTitle);
        txtDayText = rootView.findViewById(R.id.txtThisDayFragment_dayText);
        cbImportant = rootView.findViewById(R.id.cbThisDayFragment_important);
        btnDelete = rootView.findViewById(R.id.ivThisDayFragment_delete);
        btnSave = rootView.findViewById(R.id.ivThisDayFragment_save);

        return rootView;
    }

    /**
     * Fills the day editor for this instance's date and wires its listeners; the overview grid is
     * painted later in onStart.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Register this fragment for keyboard visibility changes.
        MainActivity.getActivity().reloadKeyboardVisibilityListener(this);

        // Set the selected year.
        setSelectedYearText(loadLastYear());

        // Adds Google AdMob Simple Banner
        mAdView = view.findViewById(R.id.adView);
        // The request asks for a default banner with no extra targeting.
        AdRequest adRequest = new AdRequest.Builder().build();
        if (adRequest != null)
            mAdView.loadAd(adRequest);

        // Opens the settings screen in the activity's content area.
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getActivity().changeContent(SettingsFragment.newInstance());
            }
        });

        // Tapping the year label opens the picker; a confirmed year is saved, shown and painted by
        // showYearDialog.
        txtSelectedYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearDialog();
            }
        });

        // Gives today's date when the fields hold the 0, 0, 0 marker.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());

        // Set the mood emoticon correctly.
        if (Emoji.isEmojiColorEnabled(getContext()))
        {
            ivChooseVeryGood.setImageResource(R.drawable.ic_color_verry_good);
            ivChooseBetter.setImageResource(R.drawable.ic_color_better);
            ivChooseGood.setImageResource(R.drawable.ic_color_good);
            ivChooseNeutral.setImageResource(R.drawable.ic_color_ok);
            ivChooseBad.setImageResource(R.drawable.ic_color_bad);
            ivChooseVeryBad.setImageResource(R.drawable.ic_color_verry_bad);
        }

        // Highlights the mood stored for this date; with none stored the highlight is cleared here
        // and set again by reloadOverview at the end of onStart.
        selectMood( Mood.loadMood(getContext(), getDateString()) );

        String dateTitle;
        // Example: the fields 0, 0, 0 show today's title, while month 2 and day 5 show the 5th of
        // the month name TimeManager gives for index 2.
        if (year == 0 && month == 0 && day == 0)
        {
            dateTitle = getDateTitleString(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        }
        else
        {
            dateTitle = getDateTitleString(year, month, day);
        }

        txtDate.setText(dateTitle);
        // Prefills the text box, so chooseMood later writes back whatever the box holds, edited or
        // not.
        txtDayText.setText(Mood.loadDayText(getContext(), getDateString()));
        cbImportant.setChecked(Mood.loadImportantDaySetting(getContext(), getDateString()));

        // Unlike the mood, the important flag is stored the moment the box changes, with no save
        // step.
        cbImportant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Mood.saveImportantDaySetting(getContext(), getDateString(), isChecked);
            }
        });

        // Listeners for Mood Selection
        ivChooseVeryGood.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each mood button only changes the highlight and selectedMood; nothing is written
                // until saveDay runs.
                selectMood(Mood.MOOD_VERY_GOOD);
            }
        });

        ivChooseBetter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectMood(Mood.MOOD_BETTER);
            }
        });

        ivChooseGood.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectMood(Mood.MOOD_GOOD);
            }
        });

        ivChooseNeutral.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectMood(Mood.MOOD_OK);
            }
        });

        ivChooseBad.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectMood(Mood.MOOD_BAD);
            }
        });

        ivChooseVeryBad.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectMood(Mood.MOOD_VERY_BAD);
            }
        });

        btnDelete.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                chooseMood("");
            }
        });

        // The save button only asks the activity to show an interstitial; this fragment's saveDay,
        // which stores the entry, is public and is not called from here.
        btnSave.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainActivity.getActivity().showInterstitial();
            }
        });

        // Tapping delete first asks for confirmation; deleteDay runs only when the user answers
        // yes.
        btnDelete.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDeleteDialog();
            }
        });
    }

    /**
     * Repaints the overview each time the fragment starts, so entries changed elsewhere appear on
     * return.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        reloadOverview();
    }

    /**
     * Paints every day cell of the chosen year from storage, computes the month and year averages,
     * sets their listeners and finally restores the editor's highlight. Inside the loops the local
     * day and month shadow the fields of the same name, so there they are the grid's date, not the
     * edited date.
     */
    public void reloadOverview()
    {
        int lastYear = loadLastYear();

        // The year's average is computed anew on every reload.
        pointsForYearsAverage = 0;
        // Cleared first because the fields keep their values between calls and would otherwise add
        // up over repeated reloads.
        countForYearsAverage = 0;

        // These HashMaps helps to remember how much points and count of entries exists for each month.
        HashMap<Integer, Integer> pointsThisYearPerMonth = new HashMap<Integer, Integer>();
        HashMap<Integer, Integer> countsThisYearPerMonth = new HashMap<Integer, Integer>();

        // Initialize the HashMap for points and counts per month.
        for (int month = 0; month < 12; month++)
        {
            pointsThisYearPerMonth.put(month, 0);
            countsThisYearPerMonth.put(month, 0);
        }

        // Used to turn each built id name into a view id.
        Resources res = getResources();

        // Runs 31 days times 12 months, so every grid cell is visited, including cells for dates
        // that do not exist in that month.
        for (int day = 1; day < 32; day++)
        {
            for (int month = 0; month < 12; month++)
            {
                String idMonthPart = getMonthIdPart(month);
                // View ids are built from cellIdPrefix, the English month name and the day number,
                // e.g. month 2 and day 5 give "txtMarch5". Renaming a cell in the layout or a
                // string in getMonthIdPart breaks the lookup. getIdentifier returns 0 when no such
                // id exists, and that cell is then skipped, not drawn.
                int id = res.getIdentifier(cellIdPrefix + idMonthPart + String.valueOf(day), "id", getContext().getPackageName());

                // The try sets ok to false when getView fails, and every later step that touches
                // the cell checks both v and ok.
                ImageView v = null;
                boolean ok = true;
                try
                {
                    // find the correct view that correspond to the date.
                    v = getView().findViewById(id);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Cant find imageView:\n" + e);
                    ok = false;
                }

                // Background is the mood icon and image is the marker drawn over it; both are
                // merged into one drawable at the end of each pass.
                int bgResource;
                int imgResource;

                // if this date exists, draw an average color and listener.
                if (day <= TimeManager.daysInMonth(lastYear, month))
                {
                    // Example: a chosen year with month 1 and day 29 exists only when TimeManager
                    // counts 29 days for that February, otherwise the cell takes the unavailable
                    // look.
                    final String thisDayDate = getDateString(lastYear, month, day);
                    boolean important = Mood.loadImportantDaySetting(getContext(), thisDayDate);

                    // set listener.
                    final int fDay = day;
                    final int fMonth = month;
                    // Each existing cell opens the day editor for that date in the chosen year.
                    if (v != null && ok)
                    {
                        try
                        {
                            v.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // lastYear, fMonth and fDay are captured here because the loop
                                    // variables change on later passes.
                                    MainActivity.getActivity().changeContent(MainFragment.newInstance(lastYear, fMonth, fDay));
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, e.toString());
                        }
                    }

                    // Mood and text for the cell come from storage, not from selectedMood, so
                    // unsaved editor choices never show in the grid.
                    String moodString = Mood.loadMood(getContext(), thisDayDate);
                    String dayText = Mood.loadDayText(getContext(), thisDayDate);

                    int mood;
                    // The index only tells the six known moods apart from anything else such as an
                    // empty or deleted mood; the icon itself comes from the point value.
                    switch (moodString)
                    {
                        case Mood.MOOD_BAD:
                            mood = 4;
                            break;
                        case Mood.MOOD_BETTER:
                            mood = 1;
                            break;
                        case Mood.MOOD_VERY_BAD:
                            mood = 5;
                            break;
                        case Mood.MOOD_VERY_GOOD:
                            mood = 0;
                            break;
                        case Mood.MOOD_GOOD:
                            mood = 2;
                            break;
                        case Mood.MOOD_OK:
                            mood = 3;
                            break;
                        default:
                            mood = -1;
                    }

                    // Only a known mood counts toward the averages and gets an icon; other days
                    // keep a transparent background.
                    int count = 0;
                    switch (mood) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            bgResource = getBackgroundResource(Mood.convertMoodToPoints(moodString));
                            count = 1;
                            break;
                        default:
                            bgResource = R.drawable.transparent;
                    }
                    // Points are added for every existing day, while count rises only for known
                    // moods.
                    int points = Mood.convertMoodToPoints(moodString);

                    pointsForYearsAverage += points;
                    countForYearsAverage += count;
                    pointsThisYearPerMonth.put(month, pointsThisYearPerMonth.get(month) + points);
                    countsThisYearPerMonth.put(month, countsThisYearPerMonth.get(month) + count);

                    // A day with text gets the text marker, and an important day gets the
                    // important marker instead, so only one marker is drawn.
                    if ( !dayText.equals("") )
                    {
                        imgResource = R.drawable.ic_marker_text;
                    }
                    else
                    {
                        imgResource = R.drawable.transparent;
                    }

                    // override drawing with important day marker.
                    if (important)
                    {
                        imgResource = R.drawable.ic_marker_important;
                    }
                }
                else
                {
                    // Dates past the end of the month, such as day 31 of a 30-day month, look
                    // unavailable and get no click listener.
                    bgResource = R.drawable.unavailable;
                    imgResource = R.drawable.transparent;
                }

                // draw the mood background merged with the marker.
                if (v != null && ok)
                {
                    // The marker is layered on top of the mood background in one drawable.
                    v.setImageDrawable(DrawableUtil.merge(getResources().getDrawable(bgResource), getResources().getDrawable(imgResource)));
                }
            }
        }

        // Both totals must be positive. With no counted entry the year icon, label and listener
        // are cleared.
        if (pointsForYearsAverage > 0 && countForYearsAverage > 0)
        {
            // calculate the average mood and round it.
            int average = round((float) pointsForYearsAverage / (float) countForYearsAverage);

            // set it for the overview.
            ivYearsAverage.setBackgroundResource(getBackgroundResource(average));

            // set the label
            txtYearsAverage.setText(getString(R.string.overview_average));

            // Built once per reload and shown when the year icon is tapped.
            final StatisticsFragment yearStatisticsFragment = new StatisticsFragment();
            yearStatisticsFragment.setYear(lastYear);
            yearStatisticsFragment.setYearStatistic(true);

            // Tapping the year icon replaces the content area with the year's statistics.
            ivYearsAverage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, yearStatisticsFragment).commit();
                }
            });
        }
        else
        {
            // Resource 0 removes the background, and a null listener makes the icon inert, so a
            // year without entries shows nothing.
            ivYearsAverage.setBackgroundResource(0);
            txtYearsAverage.setText("");
            ivYearsAverage.setOnClickListener(null);
        }

        // calculate Average per month
        boolean overviewEmpty = true;
        // The same month numbers as the map keys set in onCreateView.
        for (int month = 0; month < 12; month++)
        {
            // Each month gets its own statistics fragment, captured by that month's listener.
            final StatisticsFragment monthStatisticsFragment = new StatisticsFragment();
            monthStatisticsFragment.setYear(lastYear);
            monthStatisticsFragment.setMonth(month);
            // Only months with at least one counted entry get an average color and a click target.
            // Others get their layout default back.
            if (countsThisYearPerMonth.get(month) > 0)
            {
                // Example: 9 points over 2 days give 4.5, which round turns into 5.
                int average = round((float) pointsThisYearPerMonth.get(month) / (float) countsThisYearPerMonth.get(month));
                averageImageViews.get(month).setBackgroundResource(getBackgroundResource(average));

                averageImageViews.get(month).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        getFragmentManager().beginTransaction().replace(R.id.content_frame, monthStatisticsFragment).commit();
                    }
                });

                overviewEmpty = false;
            }
            else
            {
                averageImageViews.get(month).setBackgroundResource(0);
                averageImageViews.get(month).setOnClickListener(null);
            }
        }

        // GONE also frees the row's space when the year has no entries.
        llMonthAverage.setVisibility(overviewEmpty ? View.GONE : View.VISIBLE);
        // A day with a stored mood keeps it highlighted. Otherwise the highlight shows the last
        // saved mood, which defaults to "good".
        String storedMood = Mood.loadMood(getContext(), getDateString());
        selectMood(Mood.convertMoodToPoints(storedMood) > 0 ? storedMood : getLastMood());
    }

    /**
     * Builds the storage key for a grid cell, for example month 2 and day 5 end in "_2_5"; getDate
     * builds the same format.
     */
    private String getDateString(int year, int month, int day)
    {
        return year + "_" + month + "_" + day;
    }

    /**
     * Stores the year the overview shows; commit writes synchronously before returning.
     */
    public void saveLastYear(int year)
    {
        SharedPreferences pref = getContext().getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(LAST_YEAR , year);
        edit.commit();
    }

    /**
     * Returns the stored overview year, or the current year in the default time zone when none is
     * stored.
     */
    public int loadLastYear()
    {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());

        SharedPreferences pref = getContext().getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getInt(LAST_YEAR, cal.get(Calendar.YEAR) );
    }

    /**
     * Sets the Text onUI for the Selected year.
     */
    private void setSelectedYearText(int year)
    {
        // Surrounds the year with underscores on both sides.
        txtSelectedYear.setText("_______ " + String.valueOf(year) + " _______");
    }

    /**
     * Lets the user pick the overview year; only the positive button stores it and repaints.
     */
    private void showYearDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.number_picker_dialog, null);
        builder.setTitle("");
        builder.setMessage(getString(R.string.overview_selectYear));
        builder.setView(view);

        final NumberPicker numberPicker = view.findViewById(R.id.dialog_number_picker);
        // Range 1975 to 2999; a stored year outside it is clamped by the NumberPicker, and with
        // wrapping off the wheel stops at the ends.
        numberPicker.setMaxValue(2999);
        numberPicker.setMinValue(1975);
        // Starts on the year currently shown.
        numberPicker.setValue(loadLastYear());
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue)
            {
                Log.d(TAG, "onValueChange: ");
            }
        });

        // Stores the year first, because reloadOverview reads it back through loadLastYear rather
        // than from the picker.
        builder.setPositiveButton(getString(R.string.overview_buttonSelectYearDone), new DialogInterface.OnClickListener()    {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                Log.d(TAG, "onClick: " + numberPicker.getValue());
                saveLastYear(numberPicker.getValue());
                setSelectedYearText(numberPicker.getValue());
                reloadOverview();
            }
        });

        // Cancel only closes the dialog; year and overview stay as they were.
        builder.setNegativeButton(getString(R.string.overview_buttonSelectYearCancel), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)   {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the Resids for the Image for each mood and if Emoji Color IS enabled or not.
     */
    private int getBackgroundResource(int mood)
    {
        // Maps points 1 to 6, from very bad up to very good, to an icon in colour or plain as the
        // emoji setting says; any other value leaves ID at 0.
        boolean colored = Emoji.isEmojiColorEnabled(getContext());
        int ID = 0;

        switch (mood)
        {
            case 1:
                ID = colored ? R.drawable.ic_color_verry_bad : R.drawable.ic_verry_bad;
                break;
            case 2:
                ID = colored ? R.drawable.ic_color_bad : R.drawable.ic_bad;
                break;
            case 3:
                ID = colored ? R.drawable.ic_color_ok : R.drawable.ic_ok;
                break;
            case 4:
                ID = colored ? R.drawable.ic_color_good : R.drawable.ic_good;
                break;
            case 5:
                ID = colored ? R.drawable.ic_color_better : R.drawable.ic_better;
                break;
            case 6:
                ID = colored ? R.drawable.ic_color_verry_good : R.drawable.ic_verry_good;
                break;
        }

        return ID;
    }

    /**
     * This method takes a float point number and rounds it.
     */
    private int round(double number)
    {
        // Rounds half away from zero on the absolute value; example: 2.5 gives 3, 2.49 gives 2 and
        // -2.5 gives -3.
        double decPart = Math.abs(number);

        int intPart = (int) decPart;
        // decPart holds the absolute value and intPart its whole part, so the difference is the
        // fraction between 0 and 1.
        if (decPart - intPart < 0.5)
        {
            return number < 0 ? -intPart : intPart;
        }
        else
        {
            return number < 0 ? -intPart - 1 : intPart + 1;
        }
    }

    /**
     * This Method does 3 different things:
     * 1) It stores the given mood in the String selectedMood.
     * This is only temporary until the day is saved.
     * 2) It selects the correct emoji and highlights it.
     * 3) Uses the current Emoji Color setting to highlight it with the correcting color.
     */
    private void selectMood(String mood)
    {
        // Stored before the views change, so saveDay writes exactly the last mood chosen here.
        selectedMood = mood;

        // All six buttons are reset first, so at most one stays highlighted after this call.
        ivChooseVeryGood.setPadding(0,0,0,0);
        ivChooseBetter.setPadding(0,0,0,0);
        ivChooseGood.setPadding(0,0,0,0);
        ivChooseNeutral.setPadding(0,0,0,0);
        ivChooseBad.setPadding(0,0,0,0);
        ivChooseVeryBad.setPadding(0,0,0,0);

        ivChooseVeryGood.setBackgroundColor(Color.TRANSPARENT);
        ivChooseBetter.setBackgroundColor(Color.TRANSPARENT);
        ivChooseGood.setBackgroundColor(Color.TRANSPARENT);
        ivChooseNeutral.setBackgroundColor(Color.TRANSPARENT);
        ivChooseBad.setBackgroundColor(Color.TRANSPARENT);
        ivChooseVeryBad.setBackgroundColor(Color.TRANSPARENT);

        // Black frames the coloured icons and green frames the plain ones.
        int bgColor;
        if (Emoji.isEmojiColorEnabled(getContext()))
        {
            bgColor = Color.BLACK;
        }
        else
        {
            bgColor = Color.GREEN;
        }

        // Any other string, such as "none" or an empty mood, leaves all six buttons unhighlighted;
        // the padding of 4 is in pixels and shows the colour as a frame.
        switch (mood)
        {
            case Mood.MOOD_VERY_GOOD:
                ivChooseVeryGood.setPadding(4, 4, 4, 4);
                ivChooseVeryGood.setBackgroundColor(bgColor);
                break;
            case Mood.MOOD_BETTER:
                ivChooseBetter.setPadding(4, 4, 4, 4);
                ivChooseBetter.setBackgroundColor(bgColor);
                break;
            case Mood.MOOD_GOOD:
                ivChooseGood.setPadding(4, 4, 4, 4);
                ivChooseGood.setBackgroundColor(bgColor);
                break;
            case Mood.MOOD_OK:
                ivChooseNeutral.setPadding(4, 4, 4, 4);
                ivChooseNeutral.setBackgroundColor(bgColor);
                break;
            case Mood.MOOD_BAD:
                ivChooseBad.setPadding(4, 4, 4, 4);
                ivChooseBad.setBackgroundColor(bgColor);
                break;
            case Mood.MOOD_VERY_BAD:
                ivChooseVeryBad.setPadding(4, 4, 4, 4);
                ivChooseVeryBad.setBackgroundColor(bgColor);
                break;
        }
    }

    /**
     * Writes the selected mood and the text box to storage, remembers the mood as the last one and
     * runs a backup.
     */
    public void saveDay()
    {
        MainActivity main = MainActivity.getActivity();

        // Stored temporarily.
        chooseMood(selectedMood);
        // Stored so reloadOverview can highlight it on a day that has no mood.
        setLastMood(selectedMood);

        // A toast appears only when doBackup returns false.
        Backup backup = new Backup();
        boolean backedUp = backup.doBackup(getContext());
        if (!backedUp)
        {
            MainActivity.customToast(main, getContext().getResources().getString(R.string.thisDay_saving_saved),
                    Toast.LENGTH_SHORT, getContext().getResources().getColor(R.color.colorDark), Color.WHITE);
        }

        // Tells the activity that saving is done.
        MainActivity.getActivity().setDoSaving(false);
    }

    /**
     * Clears the day: chooseMood stores an empty mood and the box's text, then the second call
     * overwrites that text with an empty one.
     */
    private void deleteDay()
    {
        chooseMood("");
        Mood.saveDayText(getContext(), getDateString(), "");
    }

    /**
     * Stores the mood and the text box under this fragment's date key, then swaps in a new
     * instance for the same date so the editor reloads from storage.
     */
    private void chooseMood(String mood)
    {
        Context context = getContext();

        // Falls back to the activity when the fragment has no context, so the writes still have a
        // Context.
        if (context == null)
        {
            context = MainActivity.getActivity();
        }

        String dayText = txtDayText.getText().toString();
        String date = getDateString();

        // Both writes use the same key; an empty mood is what deleteDay passes to clear the day.
        Mood.saveMood(context, date, mood);
        Mood.saveDayText(context, date, dayText);

        // newInstance also makes the new fragment the static instance that getFragment returns.
        MainFragment anotherFragment = MainFragment.newInstance(year, month, day);

        // Replaces the content area; commit schedules the swap rather than running it at once.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, anotherFragment).commit();
    }

    /**
     * Builds a title such as "5. " plus the month name from TimeManager plus the year.
     */
    private String getDateTitleString(int year, int month, int day)
    {
        String dateTitle = String.valueOf(day) + ". " + TimeManager.getMonthName(getContext(), month) + " " + String.valueOf(year);
        return dateTitle;
    }

    /**
     * Key for today in the default time zone with a zero-based month.
     */
    private String getTodayString()
    {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // Same year_month_day format as getDate and the private getDateString, so today's key
        // matches the grid's key for the same day.
        String today = String.valueOf(cal.get(Calendar.YEAR)) + "_" + String.valueOf(cal.get(Calendar.MONTH))
                + "_" + String.valueOf(cal.get(Calendar.DATE));

        return today;
    }

    /**
     * Public form of the key builder; month is zero-based like Calendar.MONTH.
     */
    public String getDate(int year, int month, int day)
    {
        return String.valueOf(year) + "_" + String.valueOf(month) + "_" + String.valueOf(day);
    }

    /**
     * Key for this fragment's date; the 0, 0, 0 marker cannot be a real date because days start at
     * 1.
     */
    private String getDateString()
    {
        String date;
        // Today is computed at call time, so an editor open across midnight writes to the new day.
        if (year == 0 && month == 0 && day == 0)
        {
            date = getTodayString();
        }
        else
        {
            date = getDate(year, month, day);
        }

        return date;
    }

    /**
     * Only changes the fields; views keep what onViewCreated loaded until a reload.
     */
    public void setDate(int year, int month, int day)
    {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Asks before deleting; yes runs deleteDay and no leaves the entry as it is.
     */
    private void showDeleteDialog()
    {
        android.app.AlertDialog.Builder builder;
        // On Lollipop and later the dialog uses the framework material alert theme; older versions
        // use the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            builder = new android.app.AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
        }
        else
        {
            builder = new android.app.AlertDialog.Builder(getContext());
        }

        // Texts come from app strings while the yes and no labels come from the platform.
        builder.setTitle( getString(R.string.thisDay_deleteEntryTitle) )
                .setMessage( getString(R.string.thisDay_deleteEntryText) )
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDay();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Switches the wrapped views between GONE and VISIBLE; GONE frees their space so the text box
     * has more room.
     */
    public void hideNonEditText(boolean hide)
    {
        if (hide)
        {
            hidingContainer.setVisibility(ConstraintLayout.GONE);
        }
        else
        {
            hidingContainer.setVisibility(ConstraintLayout.VISIBLE);
        }
    }

    /**
     * Returns 0 when this instance stands for today.
     */
    public int getYear()
    {
        return year;
    }

    public int getMonth()
    {
        return month;
    }

    public int getDay()
    {
        return day;
    }

    /**
     * Stores the mood under LAST_MOOD with a synchronous commit.
     */
    public void setLastMood(String mood)
    {
        SharedPreferences pref = getContext().getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(LAST_MOOD , mood);
        edit.commit();
    }

    /**
     * Returns the last saved mood, or "good" when none has been stored.
     */
    public String getLastMood()
    {
        SharedPreferences pref = getContext().getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getString(LAST_MOOD , "good");
    }

    /**
     * Turns a zero-based month into the English name used in the cell id names, such as "March"
     * for 2.
     */
    private String getMonthIdPart(int month)
    {
        String idMonthPart;
        switch (month)
        {
            case Calendar.JANUARY:
                idMonthPart = "January";
                break;
            case Calendar.FEBRUARY:
                idMonthPart = "February";
                break;
            case Calendar.MARCH:
                idMonthPart = "March";
                break;
            case Calendar.APRIL:
                idMonthPart = "April";
                break;
            case Calendar.MAY:
                idMonthPart = "May";
                break;
            case Calendar.JUNE:
                idMonthPart = "June";
                break;
            case Calendar.JULY:
                idMonthPart = "July";
                break;
            case Calendar.AUGUST:
                idMonthPart = "August";
                break;
            case Calendar.SEPTEMBER:
                idMonthPart = "September";
                break;
            case Calendar.OCTOBER:
                idMonthPart = "October";
                break;
            case Calendar.NOVEMBER:
                idMonthPart = "November";
                break;
            case Calendar.DECEMBER:
                idMonthPart = "December";
                break;
            // Out-of-range months give "unknown", so the id lookup finds no cell and
            // reloadOverview skips drawing it.
            default:
                idMonthPart = "unknown";
                break;
        }

        return idMonthPart;
    }
}
