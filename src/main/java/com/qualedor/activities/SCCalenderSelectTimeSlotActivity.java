/*
 * Lets the user pick up to a set number of time slots for today and the six following days, plus
 * "Now", "Next Week" and "Next Month" choices, all shown as image cells found by their tag. Each
 * choice is kept as a string "cellTag=value", where value is a yyyy-MM-dd date or Now, Next Week
 * or Next Month. The list starts from the selection held by the shared application object and is
 * written back there on save, or set to null on cancel or back. onCreate binds the views, reads
 * the limit, restores the list, paints the chosen cells, labels the seven day columns and greys
 * out today's passed slots; onResume repaints the chosen cells.
 */
package com.qualedor.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app47.embeddedagent.EmbeddedAgent;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.utilities.SCUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SCCalenderSelectTimeSlotActivity extends SCBaseActivity {

	// ********** PRIVATE DATA MEMBERS **********

	private RelativeLayout					_calenderRelativeLayout;
	private TextView						_firstDayTextView;
	private TextView						_firstDateTextView;
	private TextView						_secondDayTextView;
	private TextView						_secondDateTextView;
	private TextView						_thirdDayTextView;
	private TextView						_thirdDateTextView;
	private TextView						_fourthDayTextView;
	private TextView						_fourthDateTextView;
	private TextView						_fifthDayTextView;
	private TextView						_fifthDateTextView;
	private TextView						_sixthDayTextView;
	private TextView						_sixthDateTextView;
	private TextView						_seventhDayTextView;
	private TextView						_seventhDateTextView;
	/**
	 * Chosen entries as "cellTag=value" strings, compared by exact text when a cell is toggled.
	 */
	private ArrayList<String>				_selectedItemsArray;
	/**
	 * Most entries the user may choose; 5 unless initWithViews reads a configured value.
	 */
	private int								_limit;
	

	// ********** UI EVENTS **********

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calender_timeslot_selector);
		EmbeddedAgent.configureAgentWithAppID(this, "YOUR_APP47_APP_ID");
		//QB ANALYTICS
		QBAnalytics.logEvent(this.getString(R.string.CALENDER_SCREEN_OPENED));
		// Set before initWithViews, which may overwrite it, so 5 remains when the app constants
		// list is null.
		_limit=5;
		//INITIALIZE VIEWS
		this.initWithViews();
		// The list must be set before initialCalenderLoading, which reads it to paint the chosen
		// cells.
		if (QualedorApp.getSharedApplication().getServiceTimeChoosed()!=null) {
			
			QBAnalytics.logEvent(this.getString(R.string.CALENDER_TIME_SELECTED));
			_selectedItemsArray = QualedorApp.getSharedApplication().getServiceTimeChoosed();
		} 
		else {
			
			QBAnalytics.logEvent(this.getString(R.string.CALENDER_TIME_DESELECTED));
			_selectedItemsArray = new ArrayList<String>();
		}	
		//CALENDER DATES INITIALIZATION
		this.initialCalenderLoading();	
        //DAYS AND DATES DYNAMIC LOAD
       	this.setDayAndDateComponents();
       	//CROSS THE PASSED TIMINGS
       	this.crossPastTimings();
       	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// BASIC QB ANALYTICS
		QBAnalytics.logPageViews();
		this.initialCalenderLoading();
	}
	/**
	 * Tags box11, box21 and box31 are today's three slots, with cut-offs after hours 10, 15 and
	 * 20. The checks are not chained with else, so each later true branch repaints all three
	 * cells. Example: at hour 16 the >10 and >15 branches both run, leaving box11 and box21 passed
	 * and not clickable and box31 normal. Because onCreate calls this after
	 * initialCalenderLoading, a passed slot that was chosen shows the passed image.
	 */
	private void crossPastTimings() {
		Date today 	= new Date();
       	// "HH" gives hours 0 to 23. At exactly 10, neither of the first two branches runs.
       	SimpleDateFormat dateformatter = new SimpleDateFormat("HH");
       	// Formatting with "HH" and parsing the result gives the local hour as an int.
       	int hour	= Integer.parseInt(dateformatter.format(today));
       	ImageView boxOne,boxTwo,boxThree;
       	boxOne		= (ImageView)_calenderRelativeLayout.findViewWithTag("box11");
  		boxTwo		= (ImageView)_calenderRelativeLayout.findViewWithTag("box21");
  		boxThree	= (ImageView)_calenderRelativeLayout.findViewWithTag("box31");
  		
		if (hour<10)   {
			boxOne.setImageResource(R.drawable.theme2_cell_bg);
			boxTwo.setImageResource(R.drawable.theme2_cell_bg);
			boxThree.setImageResource(R.drawable.theme2_cell_bg);
		}
       	if (hour>10)   {
 			boxOne.setImageResource(R.drawable.theme2_passed_event);
 			boxOne.setClickable(false);
 			boxTwo.setImageResource(R.drawable.theme2_cell_bg);
 			boxThree.setImageResource(R.drawable.theme2_cell_bg);
 		}
		if (hour>15)   {
			boxOne.setImageResource(R.drawable.theme2_passed_event);
			boxOne.setClickable(false);
			boxTwo.setImageResource(R.drawable.theme2_passed_event);
			boxTwo.setClickable(false);
			boxThree.setImageResource(R.drawable.theme2_cell_bg);
		}
		if (hour>20)   {
			boxOne.setImageResource(R.drawable.theme2_passed_event);
			boxOne.setClickable(false);
			boxTwo.setImageResource(R.drawable.theme2_passed_event);
			boxTwo.setClickable(false);
			boxThree.setImageResource(R.drawable.theme2_passed_event);
			boxThree.setClickable(false);
		}		
		
	}
	

	/**
	 * The part of each entry before "=" is the cell tag. Example: "box23=<date>" paints box23 with
	 * the selected image, "box41=Now" gets the large Now image, and Week or Month entries leave
	 * their cell image as it is. onResume calls this again, so returning to the screen repaints
	 * the chosen cells.
	 */
	private void initialCalenderLoading() {
		
		if (_selectedItemsArray!=null && _selectedItemsArray.size()>0) {
			for (int i=0;i<_selectedItemsArray.size();i++) {
				
				String tagValue  = _selectedItemsArray.get(i);
				// "=" is escaped because split takes a regular expression.
				String[] viewTag = _selectedItemsArray.get(i).split("\\=");
				
					ImageView v = (ImageView)_calenderRelativeLayout.findViewWithTag(viewTag[0]);
					if (tagValue.contains("Now")){
						
						v.setImageResource(R.drawable.theme2_new_theme_big_now_selected);
					}
					else if (tagValue.contains("Week") || tagValue.contains("Month")) {
						//Left intentionally
					}
					else{
					v.setImageResource(R.drawable.theme2_cell_selected);	
					}
			}
		}
		
	}
	
	/**
	 * Must run before the other setup methods, which use these fields. The configured limit is
	 * read only once the app constants list is loaded, with 5 given as the default.
	 */
	private void initWithViews() {
		
		_calenderRelativeLayout = (RelativeLayout)findViewById(R.id.calender_relativelayout);
		_firstDayTextView		= (TextView)findViewById(R.id.firstday_text);
		_firstDateTextView		= (TextView)findViewById(R.id.firstdate_text);
		_secondDayTextView		= (TextView)findViewById(R.id.secondday_text);
		_secondDateTextView		= (TextView)findViewById(R.id.seconddate_text);
		_thirdDayTextView		= (TextView)findViewById(R.id.thirdday_text);
		_thirdDateTextView		= (TextView)findViewById(R.id.thirddate_text);
		_fourthDayTextView		= (TextView)findViewById(R.id.fourthday_text);
		_fourthDateTextView		= (TextView)findViewById(R.id.fourthdate_text);
		_fifthDayTextView		= (TextView)findViewById(R.id.fifthday_text);
		_fifthDateTextView		= (TextView)findViewById(R.id.fifthdate_text);
		_sixthDayTextView		= (TextView)findViewById(R.id.sixthday_text);
		_sixthDateTextView		= (TextView)findViewById(R.id.sixthdate_text);
		_seventhDayTextView		= (TextView)findViewById(R.id.seventhday_text);
		_seventhDateTextView	= (TextView)findViewById(R.id.seventhdate_text);
		if (QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList() !=null) {
			
			_limit = SCUtility.getValueForKey("EVENT_PICKER_SLOTS_LIMIT",5);
		}
		
		
	}	
	/**
	 * Toggles the tapped cell. The value is chosen from the tag: row-4 tags give Now, Next Week or
	 * Next Month, and other tags use their last digit N to take the date of column N. Example: tag
	 * "box23" ends in 3, so it takes today plus two days and becomes "box23=<that date>".
	 */
	public void onClickCalenderCell(View v) {
		
		// "=" is added here, so a tag that matches no branch below yields just "tag=".
		String tagValue = v.getTag().toString()+"=";
		//CREATING DATE FORMATE FOR SAVING
		SimpleDateFormat fullDateformatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar 		= Calendar.getInstance();
		calendar.setTime(new Date());
		ArrayList<String>datesArray = new ArrayList<String>();
		// Dates for today and the next six days, in the same column order that
		// setDayAndDateComponents labels.
		for (int i=0;i<7;i++) {
			String fullDate		= fullDateformatter.format(calendar.getTime());
			datesArray.add(fullDate);
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		// The prefix checks come before the endsWith checks because "box41" also ends in "1" and
		// would otherwise get today's date.
		if (v.getTag().toString().startsWith("box41")) {
			
			tagValue = tagValue+"Now";
		}
		else if (v.getTag().toString().startsWith("box42")) {
			
			tagValue = tagValue+"Next Week";
		}
		else if (v.getTag().toString().startsWith("box43")) {
			
			tagValue = tagValue+"Next Month";
		}
		else if (v.getTag().toString().endsWith("1")) {
			
			tagValue = tagValue+datesArray.get(0);
		} 
		else if (v.getTag().toString().endsWith("2")) {
			
			tagValue = tagValue+datesArray.get(1);
		} 
		else if (v.getTag().toString().endsWith("3")) {
			
			tagValue = tagValue+datesArray.get(2);
		} 
		else if (v.getTag().toString().endsWith("4")) {
			
			tagValue = tagValue+datesArray.get(3);
		} 
		else if (v.getTag().toString().endsWith("5")) {
			
			tagValue = tagValue+datesArray.get(4);
		} 
		else if (v.getTag().toString().endsWith("6")) {
			
			tagValue = tagValue+datesArray.get(5);
		} 
		else if (v.getTag().toString().endsWith("7")) {
			
			tagValue = tagValue+datesArray.get(6);
		} 
		
		// The cell's entry is matched by its tag, so one picked on an earlier day (another date)
		// is deselected too.
		for (String item : _selectedItemsArray)
			if (item.startsWith(v.getTag().toString()+"=")) tagValue = item;
		// An entry that is already present is removed and its cell reset to the normal image for
		// its kind; otherwise it is added only while under the limit.
		if (_selectedItemsArray.contains(tagValue)) {
			
			_selectedItemsArray.remove(tagValue);
			if (tagValue.contains("Now")){
				//QB ANALYTICS				
				QBAnalytics.logEvent(this.getString(R.string.CALENDER_NOW_DESELECTED));
				((ImageView) v).setImageResource(R.drawable.theme2_new_theme_big_now_normal);
			}
			else if (tagValue.contains("Week")) {
				
				((ImageView) v).setImageResource(R.drawable.theme2_next_week);
			}
			else if (tagValue.contains("Month")) {
				
				((ImageView) v).setImageResource(R.drawable.theme2_next_month);
			}
			else {
			((ImageView) v).setImageResource(R.drawable.theme2_cell_bg);
			}
		}
		else {
			
			// Example: with limit 5 and five entries, a sixth tap adds nothing and shows the
			// configured maximum message instead.
			if (_selectedItemsArray.size()<_limit) {
				
				// Week and Month entries go into the list without changing the cell image.
				_selectedItemsArray.add(tagValue);
				if (tagValue.contains("Now")){
					//QB ANALYTICS
					QBAnalytics.logEvent(this.getString(R.string.CALENDER_NOW_SELECTED));
					((ImageView) v).setImageResource(R.drawable.theme2_new_theme_big_now_selected);
				}
			    else if (!tagValue.contains("Week") && !tagValue.contains("Month")) {
				((ImageView) v).setImageResource(R.drawable.theme2_cell_selected);
			    }
			}
			
			else if (!tagValue.contains("Week") || !tagValue.contains("Month")) {
				// getMaxmessage can return null, in which case the dialog gets a null message.
				SCUtility.showDialogOk("", this.getMaxmessage(), this);
			}
		}
		
		Log.i("SELECTED_ARRAY",_selectedItemsArray.toString());
	}
	/**
	 * Returns null when the app constants list is not loaded or the key lookup gives null; the
	 * analytics event is logged only when a message is returned.
	 */
	private String getMaxmessage() {
		
		String maxMessage=null;
		if (QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList()!=null && 
				SCUtility.getValueForKey("EVENT_MAX_MESSAGE", "")!=null) {
			
			QBAnalytics.logEvent(this.getString(R.string.CALENDER_MAX_TIME_SLOTS_NOTIFICATION));
			maxMessage = SCUtility.getValueForKey("EVENT_MAX_MESSAGE", "");
		} 
		return maxMessage;
	}
	public void onClickSaveButton(View v) {
		
		//QB ANALYTICS
		QBAnalytics.logEvent(this.getString(R.string.CALENDER_SAVE_BUTTON_PRESSED));
		// Stores the list where onCreate reads it back the next time the screen opens.
		QualedorApp.getSharedApplication().setServiceTimeChoosed(_selectedItemsArray);
		this.finish();
		
	}
	public void onClickCancelButton(View v) {
		
		// Clears the shared selection, then closes the screen.
		QualedorApp.getSharedApplication().setServiceTimeChoosed(null);
		this.finish();
	}
	
	/**
	 * Labels column one with today, then moves forward one day at a time until the weekday matches
	 * today's again, which takes six steps (i from 0 to 5) and fills columns two to seven.
	 * Example: opened on a Tuesday, the loop labels Wednesday through Monday and stops at the next
	 * Tuesday. The labels use the short weekday ("EEE") and "MM/dd" in the default locale.
	 */
	private void setDayAndDateComponents() {
		
		Date today = new Date();
       	SimpleDateFormat dayformatter = new SimpleDateFormat("EEE");
       	SimpleDateFormat dateformatter = new SimpleDateFormat("MM/dd");
       	String dayOfTheWeek = dayformatter.format(today);
       	String dateOfTheWeek= dateformatter.format(today);
       	Calendar calendar 	= Calendar.getInstance();
       	calendar.setTime(today);
       	int presentDayOfWeek =  calendar.get(Calendar.DAY_OF_WEEK);
       	_firstDayTextView.setText(dayOfTheWeek);
       	_firstDateTextView.setText(dateOfTheWeek);
       	String dayOfTheWeekNew ,dateOfTheWeekNew;
       	int i=0;
       	calendar.add(Calendar.DAY_OF_YEAR, 1);
       	while (calendar.get(Calendar.DAY_OF_WEEK)!=presentDayOfWeek) {
       		
           	dayOfTheWeekNew 	= dayformatter.format(calendar.getTime());
           	dateOfTheWeekNew 	= dateformatter.format(calendar.getTime());
			if (i==0) {
				
		       	_secondDayTextView.setText(dayOfTheWeekNew);
		       	_secondDateTextView.setText(dateOfTheWeekNew);
		    }
			else if (i==1) {
				
		       	_thirdDayTextView.setText(dayOfTheWeekNew);
		       	_thirdDateTextView.setText(dateOfTheWeekNew);
		    }
			else if (i==2) {
				
		       	_fourthDayTextView.setText(dayOfTheWeekNew);
		       	_fourthDateTextView.setText(dateOfTheWeekNew);
		    }
			else if (i==3) {
				
		       	_fifthDayTextView.setText(dayOfTheWeekNew);
		       	_fifthDateTextView.setText(dateOfTheWeekNew);
		    }
			else if (i==4) {
				
		       	_sixthDayTextView.setText(dayOfTheWeekNew);
		       	_sixthDateTextView.setText(dateOfTheWeekNew);
		    }
			else if (i==5) {
				
		       	_seventhDayTextView.setText(dayOfTheWeekNew);
		       	_seventhDateTextView.setText(dateOfTheWeekNew);
		    }
			else {
				
		       	_seventhDayTextView.setText(dayOfTheWeekNew);
		       	_seventhDateTextView.setText(dateOfTheWeekNew);
		    }
			i++;
			calendar.add(Calendar.DAY_OF_YEAR, 1);
       	}
		
	}
	/**
	 * Disables the menu item at index 1 and returns false, so Android does not show the options
	 * menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.getItem(1).setEnabled(false);
		return false;
	}

	/**
	 * Acts like cancel but also logs an analytics event.
	 */
	@Override
	public void onBackPressed() {
		
		QBAnalytics.logEvent(this.getString(R.string.CALENDER_BACK_BUTTON_PRESSED));
		QualedorApp.getSharedApplication().setServiceTimeChoosed(null);
		this.finish();
		
	}
}
