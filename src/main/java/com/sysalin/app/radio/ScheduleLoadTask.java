package com.sysalin.app.radio;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import unnamed.JsonFetcher;
import unnamed.JsonParser;
import unnamed.LabelCount;
import unnamed.RadioUrls;

/**
 * Loads the schedule for activity.scheduleId off the UI thread, then fills the three sections. A
 * section with no items is hidden together with its heading and divider.
 */
final class ScheduleLoadTask extends AsyncTask<Void, Void, Void>
{

    final Schedules activity;

    /**
     * Runs on a worker thread, so it only stores results; every view change waits for
     * onPostExecute.
     */
    @Override
    protected final Void doInBackground(Void... params)
    {
        dataSource = new JsonFetcher(RadioUrls.buildScheduleUrl(activity.scheduleId));
        // Each section gets its own parseJson call on the same fetcher and is selected by the
        // literal key passed, including "Everning".
        morningItems = scheduleParser.parseSchedules(dataSource.parseJson(), "Morning");
        afternoonItems = scheduleParser.parseSchedules(dataSource.parseJson(), "Afternoon");
        eveningItems = scheduleParser.parseSchedules(dataSource.parseJson(), "Everning");
        return null;
    }

    @Override
    protected final void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        // A null list and an empty list are treated alike: the section is hidden.
        if(morningItems != null && morningItems.size() > 0) {
		        for(int i = 0; i < morningItems.size(); i++) {
		            // Every row is inflated fresh with no parent. getTime fills the time field
		            // and getName the description.
		            View row = activity.inflater.inflate(R.layout.scheduler_radio_item, null);
		            TextView timeText = row.findViewById(R.id.scheduler_radio_item_time);
		            TextView descriptionText = row.findViewById(R.id.scheduler_radio_item_des);
		            timeText.setText(morningItems.get(i).getTime());
		            descriptionText.setText(morningItems.get(i).getName());
		            activity.morningLayout.addView(row);
		        }
		} else {
            activity.morningText.setVisibility(View.GONE);
            activity.morningLayout.setVisibility(View.GONE);
            activity.morningDivider.setVisibility(View.GONE);	
		}
        if(afternoonItems != null && afternoonItems.size() > 0) {
		        for(int i = 0; i < afternoonItems.size(); i++) {
		            View row = activity.inflater.inflate(R.layout.scheduler_radio_item, null);
		            TextView timeText = row.findViewById(R.id.scheduler_radio_item_time);
		            TextView descriptionText = row.findViewById(R.id.scheduler_radio_item_des);
		            timeText.setText(afternoonItems.get(i).getTime());
		            descriptionText.setText(afternoonItems.get(i).getName());
		            activity.afternoonLayout.addView(row);
		        }
		} else {
            activity.afternoonText.setVisibility(View.GONE);
            activity.afternoonLayout.setVisibility(View.GONE);
            activity.afternoonDivider.setVisibility(View.GONE);	
		}
        if(eveningItems != null && eveningItems.size() > 0) {
		        for(int i = 0; i < eveningItems.size(); i++) {
		            View row = activity.inflater.inflate(R.layout.scheduler_radio_item, null);
		            TextView timeText = row.findViewById(R.id.scheduler_radio_item_time);
		            TextView descriptionText = row.findViewById(R.id.scheduler_radio_item_des);
		            timeText.setText(eveningItems.get(i).getTime());
		            descriptionText.setText(eveningItems.get(i).getName());
		            activity.eveningLayout.addView(row);
		        }
		} else {
            activity.eveningText.setVisibility(View.GONE);
            activity.eveningLayout.setVisibility(View.GONE);
            activity.eveningDivider.setVisibility(View.GONE);	
		}
        // Reached on every path, this closes the dialog that onPreExecute opened.
        activity.progressDialog.dismiss();
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        // progressDialog comes from StaticActivity.onCreate, so this task must only start after
        // super.onCreate.
        activity.progressDialog.show("", activity.context.getResources().getString(R.string.loading));
    }

    ScheduleLoadTask(Schedules activity){
    	
        super();
        this.activity = activity;
        
        scheduleParser = new JsonParser();

    }
    private JsonFetcher dataSource;
    private List<LabelCount> morningItems;
    private List<LabelCount> afternoonItems;
    private List<LabelCount> eveningItems;
    private JsonParser scheduleParser;

}
