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
 * Loads the schedule for activity.ScheduleId off the UI thread, then fills the three sections. A
 * section with no items is hidden together with its heading and divider.
 */
final class ScheduleLoadTask extends AsyncTask
{

    final Schedules activity;

    /**
     * Runs on a worker thread, so it only stores results; every view change waits for
     * onPostExecute.
     */
    @Override
    protected final Object doInBackground(Object aobj[])
    {
        dataSource = new JsonFetcher(RadioUrls.buildScheduleUrl(activity.ScheduleId));
        // Each section gets its own parseJson call on the same fetcher and is selected by the
        // literal key passed, including "Everning".
        morningItems = scheduleParser.parseSchedules(dataSource.parseJson(), "Morning");
        afternoonItems = scheduleParser.parseSchedules(dataSource.parseJson(), "Afternoon");
        eveningItems = scheduleParser.parseSchedules(dataSource.parseJson(), "Everning");
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((Void)obj);
        // A null list and an empty list are treated alike: the section is hidden. 8 is View.GONE.
        if(morningItems != null && morningItems.size() > 0) {
		        for(int i = 0; i < morningItems.size(); i++) {
		            // Every row is inflated fresh with no parent. getSource fills the time field
		            // and getLabel the description.
		            View view = activity.inflater.inflate(R.layout.scheduler_radio_item, null);
		            TextView textview = (TextView)view.findViewById(R.id.scheduler_radio_item_time);
		            TextView textview1 = (TextView)view.findViewById(R.id.scheduler_radio_item_des);
		            textview.setText(((LabelCount)morningItems.get(i)).getSource());
		            textview1.setText(((LabelCount)morningItems.get(i)).getLabel());
		            activity.morningLayout.addView(view);
		        }
		} else {
            activity.morningText.setVisibility(8);
            activity.morningLayout.setVisibility(8);
            activity.view1.setVisibility(8);	
		}
        if(afternoonItems != null && afternoonItems.size() > 0) {
		        for(int i = 0; i < afternoonItems.size(); i++) {
		            View view1 = activity.inflater.inflate(R.layout.scheduler_radio_item, null);
		            TextView textview2 = (TextView)view1.findViewById(R.id.scheduler_radio_item_time);
		            TextView textview3 = (TextView)view1.findViewById(R.id.scheduler_radio_item_des);
		            textview2.setText(((LabelCount)afternoonItems.get(i)).getSource());
		            textview3.setText(((LabelCount)afternoonItems.get(i)).getLabel());
		            activity.afternoonLayout.addView(view1);
		        }
		} else {
            activity.afternoonText.setVisibility(8);
            activity.afternoonLayout.setVisibility(8);
            activity.view2.setVisibility(8);	
		}
        if(eveningItems != null && eveningItems.size() > 0) {
		        for(int i = 0; i < eveningItems.size(); i++) {
		            View view2 = activity.inflater.inflate(R.layout.scheduler_radio_item, null);
		            TextView textview4 = (TextView)view2.findViewById(R.id.scheduler_radio_item_time);
		            TextView textview5 = (TextView)view2.findViewById(R.id.scheduler_radio_item_des);
		            textview4.setText(((LabelCount)eveningItems.get(i)).getSource());
		            textview5.setText(((LabelCount)eveningItems.get(i)).getLabel());
		            activity.eveningLayout.addView(view2);
		        }
		} else {
            activity.eveningText.setVisibility(8);
            activity.eveningLayout.setVisibility(8);
            activity.view3.setVisibility(8);	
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
