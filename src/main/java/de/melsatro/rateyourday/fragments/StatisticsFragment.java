/*
 * Plots saved mood scores as a line graph for one month or for a whole year. The caller sets year,
 * month and yearStatistic through the setters before the view is created, and onViewCreated then
 * picks the graph type. addGraph rebuilds each day's key as "year_month_day", reads the mood,
 * converts it to points with Mood and adds only the days that have a score.
 */
package de.melsatro.rateyourday.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import de.melsatro.rateyourday.Mood;
import de.melsatro.rateyourday.R;
import de.melsatro.rateyourday.TimeManager;

public class StatisticsFragment extends Fragment {
    private static final String GRAPH_TYPE = "type";
    private static final String GRAPH_TYPE_MONTH = "type_month";
    private static final String GRAPH_TYPE_YEAR = "type_year";

    private int year;
    private int month;
    /**
     * False by default, which shows the month graph.
     */
    private boolean yearStatistic = false;

    private int yAxisData[];
    private String[] xAxisData;

    private GraphView graphView;
    private LineGraphSeries<DataPoint> lineGraphSeries;

    private TextView title;
    private TextView txtTitleX;
    private TextView txtTitleY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);
        title = view.findViewById(R.id.StatisticsFragment_title);
        txtTitleX = view.findViewById(R.id.StaticticsFragment_titleX);
        txtTitleY = view.findViewById(R.id.StaticticsFragment_titleY);
        graphView = view.findViewById(R.id.StatisticsFragment_graph);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(!yearStatistic)
            addGraph(GRAPH_TYPE_MONTH); /* Monatsstatistik */
        else
            addGraph(GRAPH_TYPE_YEAR); /* Jahresübersicht */
    }

    /**
     * Month mode makes one pass with k from 1 to 31, and x is the day itself. Year mode runs 12
     * months of 31 days each, and x is a running slot j from 1 to 372, so every month takes 31
     * slots whatever its length: 1 February lands on x = 32. Days that do not exist, such as 31
     * April, simply find no stored mood.
     */
    private void addGraph(String graphType) {
        lineGraphSeries = new LineGraphSeries<>();

        if(graphType.equals(GRAPH_TYPE_YEAR)) txtTitleX.setText(getString(R.string.statistics_in_year) + " " + String.valueOf(year));
        else txtTitleX.setText(getString(R.string.statistics_day_in) + " " + TimeManager.getMonthName(getContext(), month));
        txtTitleY.setText(getResources().getString(R.string.Mood_hor));

        int dataIterations = 0;
        int innerLoopLengthIterations = 0;
        int startInnerLoop = 0;

        switch(graphType) {
            case GRAPH_TYPE_MONTH: {
                dataIterations = 1;
                innerLoopLengthIterations = 32;
                startInnerLoop = 1;
                break;
            }
            case GRAPH_TYPE_YEAR: {
                dataIterations = 12;
                innerLoopLengthIterations = 32;
                startInnerLoop = 1;
                break;
            }
        }

        int j = 1; /* Graphen-Datenindex */
        for(int i = 0; i < dataIterations; i++) { /* i = Monat */
            for(int k = startInnerLoop; k < innerLoopLengthIterations; k++) { /* k = Tage */
                // Overwrites the month field, so after a year graph it holds 11.
                if(graphType.equals(GRAPH_TYPE_YEAR)) month = i;

                // Parts are not zero-padded: year 2024, month 0, day 5 gives the key "2024_0_5".
                int mood = Mood.convertMoodToPoints(Mood.loadMood(getContext(), String.valueOf(year) + "_" + String.valueOf(month) + "_" + String.valueOf(k)));

                // 0 means no mood or an unknown string, so these days are skipped and the line
                // joins only the rated days.
                if(mood > 0) {
                    int x_values = 0;

                    if(graphType.equals(GRAPH_TYPE_YEAR)) x_values = j;
                    else x_values = k;

                    // appendData keeps only the newest maxDataPoints points: room for every slot.
                    lineGraphSeries.appendData(new DataPoint(x_values, mood), true, dataIterations * innerLoopLengthIterations);
                }

                // j advances for every slot, rated or not, so each date keeps a fixed x and x
                // always increases, which appendData requires.
                if(graphType.equals(GRAPH_TYPE_YEAR)) j++;
            }
        }
        graphView.addSeries(lineGraphSeries);
    }

    public void setYear(int year) { this.year = year; }
    public void setMonth(int month) { this.month = month; }
    public void setYearStatistic(boolean yearStatistic) { this.yearStatistic = yearStatistic; }
}
