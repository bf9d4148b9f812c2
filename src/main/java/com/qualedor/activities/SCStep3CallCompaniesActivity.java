/*
 * Shows the companies for the current request as pins on a map and as a live list of call
 * statuses, and builds a ratings list as companies report in. onCreate shows a looping loading
 * animation, centers the map, schedules two timeouts and asks for the company list; when the list
 * arrives, a handler loop asks for a status update about every 800 ms, each time sending back the
 * previous raw response. The status callbacks share _companyDetailsArrayList,
 * _companyStatusArrayList and _previousResponse, redraw the status list and, on some replies, all
 * map pins. A company reported with a rating joins _companyRatingsArrayList once and gets four
 * rating requests, whose replies fill its rating slots. A completion callback stops the loop and
 * opens the share screen once, while a timeout with no status rows sends the user back to the home
 * screen.
 */
package com.qualedor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app47.embeddedagent.EmbeddedAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.qualedor.adapters.SCCallStatusAdapter;
import com.qualedor.adapters.SCCompanyRatingsAdapter;
import com.qualedor.api.SCGetCompanyListApi;
import com.qualedor.api.SCGetCompanyRatingsApi;
import com.qualedor.api.SCUpdateCompanyStatusApi;
import com.qualedor.api.interfaces.SCGetCompanyListApiListener;
import com.qualedor.api.interfaces.SCGetCompanyRatingsApiListener;
import com.qualedor.api.interfaces.SCUpdateCompanyStatusApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.customviews.BalloonItemizedOverlay;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.models.SCCompanyDetails;
import com.qualedor.models.SCCompanyRatings;
import com.qualedor.models.SCRatings;
import com.qualedor.utilities.SCUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Each API object is built with this activity as its listener, so every network reply returns to
 * one of the callback methods below. The activity also handles clicks on call status rows.
 */
public class SCStep3CallCompaniesActivity extends MapActivity implements SCGetCompanyListApiListener, SCUpdateCompanyStatusApiListener , SCGetCompanyRatingsApiListener, AdapterView.OnItemClickListener{

	private  MapView _mapView;
	/**
	 * The map's own overlay list, fetched again before each redraw; clearing it removes every pin.
	 */
	private List<Overlay> _mapOverlays;
	/**
	 * Along with the next two fields, this holds whatever the last pin-drawing loop built, which
	 * is the last company in its list.
	 */
	private  PopItemizedOverlay _itemizedoverlay;
	private OverlayItem _overlayitem;
	private GeoPoint _point;
	/**
	 * Companies from the list request, replaced by the map-update callback. Each status poll sends
	 * this list, and the pins are redrawn from it when a row is tapped.
	 */
	ArrayList<SCCompanyDetails> _companyDetailsArrayList;
	/**
	 * Latest status rows. This is null until the first status reply, and both timeouts treat null
	 * and empty the same way.
	 */
	ArrayList<SCCompanyDetails> _companyStatusArrayList;
	ListView callStatusList;
	Timer _checkTimer;
	Timer _waitTimer;
	//define main handler for ui update
	final Handler _mHandler = new Handler();
	/**
	 * Raw text of the last status reply. Each of the three status success callbacks replaces it,
	 * and the next poll sends it back.
	 */
	private String _previousResponse = "";
	/**
	 * Set by the first completion callback, so the share screen opens only once.
	 */
	private boolean _isSuccess = false;
	/**
	 * False until the first pin redraw, which zooms to fit every company. Later redraws only
	 * recenter on the first company.
	 */
	private boolean _isMapLoaded = false;
	/**
	 * Count from the completion callback, which Next passes to the share screen. It stays 0 until
	 * completion.
	 */
	private int _callCount = 0;
	/**
	 * Rebuilt on every setLoadingBackground call; Starter reads it when it runs.
	 */
	private AnimationDrawable  animation;
	/**
	 * Posted once per tick of the polling loop, so each tick sends exactly one status request.
	 */
	final Runnable _mUpdateResults = new Runnable() {
		public void run() {
			callUpdateCompanyStatusApi();

		}
	};

	// Polls the company status every 800 ms until removed
	private Runnable onEverySecond = new Runnable(){
		// Each tick posts one status request and schedules itself again. The loop starts in
		// getCompanyListSuccess. It ends only when its callbacks are removed, in checkTimeReached,
		// updateCompanyStatusCompleted or onDestroy.
		public void run() {
			_mHandler.post(_mUpdateResults);
			_mHandler.postDelayed(onEverySecond, 800);
		}
	};

	
	/**
	 * Item ids and their order for the options menu built in onCreateOptionsMenu.
	 */
	static final private int MENU_SETTINGS = 0;
	static final private int MENU_INFO = 1;
	/**
	 * Companies reported with a rating, in arrival order, each added at most once by company id.
	 * Ratings-row positions index into this list.
	 */
	ArrayList<SCCompanyDetails> _companyRatingsArrayList;

	
	/**
	 * The order matters: the views must be found before loadMap uses _mapView, and the list
	 * request goes last because its reply starts the polling.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.step3_callcompanies);
		//Log the event
		QBAnalytics.logEvent(getString(R.string.STEP3_SCREEN_OPENED));
		//Set the app ID for the agent
		EmbeddedAgent.configureAgentWithAppID(this, "YOUR_APP47_APP_ID");
		QBAnalytics.setAnalyticsEnabled(false);
		QBAnalytics.startSessionWithLocationServices(this);
		//Log an event for the Embedded agent
		EmbeddedAgent.sendGenericEvent("Step 3 CallCompanies Activity");
		EmbeddedAgent.sendEvent("Step 3 CallCompanies Activity");

		// Shows the panel below the map with the loading animation until status rows arrive.
		setLoadingBackground(View.VISIBLE);


		//Get the list View with call status array
		callStatusList = (ListView) findViewById(R.id.call_status_listView);
		_mapView = (MapView) findViewById(R.id.mapView);
		_companyRatingsArrayList = new ArrayList<SCCompanyDetails>();
		loadMap();
		// Both limits are read in seconds, with a default of 65, and multiplied by 1000 for
		// postDelayed. The default therefore fires after 65,000 ms. Both are posted to _mHandler, so
		// onDestroy drops them with the polling.
		int waitTime = SCUtility.getValueForKey("VERIFICATION_WAIT_TIME", 65);
		int checkTime = SCUtility.getValueForKey("VERIFICATION_CHECK_TIME_LIMIT", 65);
		_mHandler.postDelayed(new Runnable() {
			public void run() {
				waitingTimeReached();
			}
		}, waitTime * 1000);
		_mHandler.postDelayed(new Runnable() {
			public void run() {
				checkTimeReached();
			}
		}, checkTime * 1000);
		// The reply arrives in getCompanyListSuccess or getCompanyListFailed.
		callGetComapnyListApi();
		
	}
	
	public void onClickSettingsButton(View V){
		QBAnalytics.logEvent("Settings Button Pressed");
		Intent intent = new Intent(this, SCSettingsActivity.class);
		startActivity(intent);

	}

	/**
	 * Runs at the wait limit. It shows an OK dialog with the two configured strings only when no
	 * status rows exist yet, whether because no reply has come (null) or because the last reply
	 * was empty.
	 */
	public void waitingTimeReached(){
		QBAnalytics.logEvent(getString(R.string.STEP3_VERIFICATION_NOTIFICATION));
		String title=	SCUtility.getValueForKey("VERIFICATION_MESSAGE1","");
		String message  =   SCUtility.getValueForKey("VERIFICATION_MESSAGE2","");
		// No status reply yet; the dialog is skipped if the activity is already finishing.
		if(_companyStatusArrayList == null){
			if(!isFinishing()){
				SCUtility.showDialogOk(title,message, this);
			}

		}else{
			if(_companyStatusArrayList.size() == 0){
				SCUtility.showDialogOk(title,message, this);
			}
		}
	}

	/**
	 * Sets the visibility of the panel below the map. Each call also rebuilds the panel's rounded
	 * background, its padding and a new eight-frame looping animation, even when hiding it.
	 */
	public void setLoadingBackground(int viewStatus){
		
		RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.below_map_view);
		loadingLayout.setVisibility(viewStatus);
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {0xffbebebe,0xffbebebe});
		gd.setCornerRadius(25f);
		// With COMPLEX_UNIT_PX the value is returned unchanged, so the padding is 14 pixels on
		// every screen density.
		int padding =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 14, getResources().getDisplayMetrics());
		loadingLayout.setBackgroundDrawable(gd);
		loadingLayout.setPadding(padding, padding, padding, padding);
		Context appContext  = QualedorApp.getSharedApplication().getApplicationContext();
		
		animation = new AnimationDrawable();
		// Eight frames at 100 ms each make one full spin take 800 ms.
		animation.addFrame(appContext.getResources().getDrawable(R.drawable.step3_loading_1), 100);
		animation.addFrame(appContext.getResources().getDrawable(R.drawable.step3_loading_2), 100);
		animation.addFrame(appContext.getResources().getDrawable(R.drawable.step3_loading_3), 100);
		animation.addFrame(appContext.getResources().getDrawable(R.drawable.step3_loading_4), 100);
		animation.addFrame(appContext.getResources().getDrawable(R.drawable.step3_loading_5), 100);
		animation.addFrame(appContext.getResources().getDrawable(R.drawable.step3_loading_6), 100);
		animation.addFrame(appContext.getResources().getDrawable(R.drawable.step3_loading_7), 100);
		animation.addFrame(appContext.getResources().getDrawable(R.drawable.step3_loading_8), 100);
		animation.setOneShot(false);
		ImageView spinnerImg = (ImageView) findViewById(R.id.loadingImage);
		spinnerImg.setBackgroundDrawable(null);
		spinnerImg.setBackgroundDrawable(animation);
		// The start is deferred to the view's message queue instead of being called here, so it
		// runs after the current layout work.
		spinnerImg.post(new Starter());

		
	}

	/**
	 * Starts whatever animation the field holds when it runs, which is the one most recently built
	 * by setLoadingBackground.
	 */
	class Starter implements Runnable {
		public void run() {
			animation.start();
		}
	}
	/**
	 * Runs at the check limit. If there are still no status rows (null or empty), it stops the
	 * polling loop and goes home through onClickNewButton, passing null because no view was
	 * clicked.
	 */
	public void checkTimeReached(){
		if(_companyStatusArrayList == null){
			_mHandler.removeCallbacks(onEverySecond);
			onClickNewButton(null);

		}else{
			if(_companyStatusArrayList.size() == 0){
				_mHandler.removeCallbacks(onEverySecond);
				onClickNewButton(null);

			}
		}
	}

	private void setNewButtonAndMoveToShareScreen(){
		((ProgressBar) findViewById(R.id.progressBar1)).setVisibility(View.GONE);
	}


	public void onClickInfoButton(View V){
		QBAnalytics.logEvent("Help Button Pressed");
		Intent  intent = new Intent(this, SCHelpActivity.class);
		startActivity(intent);

	}

	/**
	 * Uses the request id kept on the shared application object.
	 */
	private void callGetComapnyListApi(){
		SCGetCompanyListApi  api = new SCGetCompanyListApi(this);
		api.getCompanyListForRequestId(QualedorApp.getSharedApplication().getRequestId());
	}

	/**
	 * Each poll sends the request id, the previous raw reply and the current company list. The
	 * result comes back through one of the updateCompanyStatus callbacks.
	 */
	private void callUpdateCompanyStatusApi(){
		SCUpdateCompanyStatusApi  api = new SCUpdateCompanyStatusApi(this);
		api.updateCompanyStatusForRequestIdAndPreviousResponse(QualedorApp.getSharedApplication().getRequestId(),_previousResponse,_companyDetailsArrayList);
	}
	
	 /**
	  * Used for labels up to 50, which have their own marker drawables. The bitmap is decoded at
	  * its stored pixel size (inScaled false), copied to a mutable ARGB_8888 bitmap, then scaled
	  * to 55 by 80 dp; at density 2.0 that gives 110 by 160 pixels.
	  */
	 public static BitmapDrawable writeOnDrawable(int drawableId, String text){

		 BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		 bmpFactoryOptions.inScaled = false;
		 bmpFactoryOptions.inJustDecodeBounds = false;
	
		 Bitmap bm = BitmapFactory.decodeResource(QualedorApp.getSharedApplication().getResources(), drawableId,bmpFactoryOptions).copy(Bitmap.Config.ARGB_8888, true);
		 float density = QualedorApp.getSharedApplication().getResources().getDisplayMetrics().density;
		 Log.e("DENSITY", ""+density);

		 int iW =(int)( 55*density);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, iW, (int)(80*density), true);
		

		    return new BitmapDrawable(scaledBitmap);

	    }
	
	 /**
	  * Used for labels above 50. It paints the label in white on a mutable copy of the generic
	  * pin, keeping the pin's native pixel size.
	  */
	 public static BitmapDrawable writeOnDrawable(String text){
		 BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		 bmpFactoryOptions.inScaled = false;
		 bmpFactoryOptions.inJustDecodeBounds = false;
	 	
		 Bitmap bm = BitmapFactory.decodeResource(QualedorApp.getSharedApplication().getResources(), R.drawable.theme0_map_pin,bmpFactoryOptions).copy(Bitmap.Config.ARGB_8888, true);


		 Paint paint = new Paint();
		 paint.setStyle(Paint.Style.FILL);  
		 paint.setColor(Color.WHITE); 
		 int pinWidth =	bm.getWidth();
		 Log.e("PIN", "PINHEIGHT-->" +bm.getHeight() +"PINWIDTH-->"+bm.getWidth() );
		 // Text size shrinks with label length. For a 40-pixel-wide pin, 1 char gives 31, 2 chars
		 // give (38/2)+6 = 25 and 3 chars give 38/3+4 = 16 (integer division). Longer labels keep
		 // Paint's default size.
		 if(text.length()==1){
			 paint.setTextSize(pinWidth-9); 

		 }
		 if(text.length()==2){
			 paint.setTextSize(( (pinWidth-2)/2)+6); 

		 }
		 if(text.length()==3){
			 paint.setTextSize(( (pinWidth-2)/3)+4); 

		 }

		 Canvas canvas = new Canvas(bm);
		 
		 // Offsets are in pixels with y as the text baseline. For a 40x60 pin, two characters
		 // start at x = 20-25+13 = 8 and y = 30-15+20 = 35.
		 if(text.length()>2){
			 canvas.drawText(text, 5,bm.getHeight()/2-7, paint); 
		 }else if(text.length()>1){
			 canvas.drawText(text, (bm.getWidth()/2)-(((pinWidth-2)/2)+6)+13,(bm.getHeight()/2)-(((pinWidth-2)/2)-4)+20, paint); 
		 }else{
			 canvas.drawText(text, (bm.getWidth()/2)-(((pinWidth-9))/2)+13,(bm.getHeight()/2)-3, paint); 
		 }
		 
		 return new BitmapDrawable(bm);
	 }
		 
	/**
	 * Sets a fixed starting center and zoom 8 before any company data arrives.
	 */
	public void loadMap(){
		//fixed initial center of the map
		float start_lat = (float) 38.88756;
		float start_long = (float) -77.0199300;


		// GeoPoint takes integer microdegrees, so degrees are multiplied by 1E6 and truncated.
		GeoPoint startPoint = new GeoPoint((int)(start_lat*1E6),(int)(start_long*1E6));

		_mapView.setSatellite(false);
		_mapView.setBuiltInZoomControls(true);
		// A reference to the live overlay list, which the redraw methods later clear and refill.
		_mapOverlays = _mapView.getOverlays();
		//setup map controller to point to the initial center
		MapController mc = _mapView.getController();
		mc.setCenter(startPoint);
		mc.setZoom(8);
		if(_mapView == null){
			QBAnalytics.logEvent(getString(R.string.STEP3_MAP_LOADING_FAILED));
		}else{
			QBAnalytics.logEvent(getString(R.string.STEP3_MAP_LOADING_SUCCESS));
		}

	}


	/**
	 * A null list leaves the map untouched. Otherwise every overlay is removed and each company
	 * gets its own PopItemizedOverlay holding one item.
	 */
	private void refreshMapViewWithObjects(ArrayList<SCCompanyDetails> companyDetails){
		if(companyDetails != null){
			BalloonItemizedOverlay.removeBalloons(_mapView);
			_mapView.setBuiltInZoomControls(true);
			_mapOverlays = _mapView.getOverlays();
			//reset the overlay
			_mapOverlays.clear();

			Drawable drawable = null;
			for (int i=0;i<companyDetails.size();i++){
				SCCompanyDetails scCompanyDetails = companyDetails.get(i);
				String mDrawableName = "marker"+ scCompanyDetails.getCompanyLabel() ;
				int resID = getResources().getIdentifier(mDrawableName , "drawable", getPackageName());         

				// Each label must parse as an integer. Labels above 50 get text painted on the
				// generic pin; the rest use the drawable named "marker" plus the label.
				if(Integer.parseInt(scCompanyDetails.getCompanyLabel())>50){
					drawable =  writeOnDrawable(scCompanyDetails.getCompanyLabel());
				}else{
					drawable =  writeOnDrawable(resID, scCompanyDetails.getCompanyLabel());
				}

				int w = drawable.getIntrinsicWidth();
				int h = drawable.getIntrinsicHeight();
				drawable.setBounds(-w / 2, -h, w / 2, 0);
				Log.i("STATUS", scCompanyDetails.getCompanyStatus());
				_itemizedoverlay = new PopItemizedOverlay(drawable,_mapView);
				// Degree strings become microdegrees; for example, 38.5 becomes 38,500,000.
				_point = new GeoPoint((int)(Double.parseDouble(scCompanyDetails.getCompanyLat())*1000000),(int)(Double.parseDouble(scCompanyDetails.getCompanyLong())*1000000));
				// The status goes in the item title, and the name with the address lines goes in
				// the snippet that the balloon shows.
				_overlayitem = new OverlayItem(_point, scCompanyDetails.getCompanyStatus(), ""+scCompanyDetails.getCompanyName()+" - "+scCompanyDetails.getCompanyAddress1() +", "+scCompanyDetails.getCompanyAddress2()+" "+scCompanyDetails.getCompanyAddress3());
				_itemizedoverlay.addOverlay(_overlayitem);
				_mapOverlays.add(_itemizedoverlay);
				// Only the first company's pin opens a balloon. The first redraw also fits all
				// companies in view, and later redraws just move to that pin.
				if(i==0){//show the balloon of the first company
					if(!_isMapLoaded){
						centerOverlays(companyDetails,_point,_itemizedoverlay);
						_isMapLoaded = true;
					}else{
						MapController mc = _mapView.getController();
						mc.animateTo(_point);
						mc.setCenter(_point);
						_itemizedoverlay.onTap(_point, _mapView);
					}
				}

			}
		}

	}


	/**
	 * Finds the bounding box of all companies in microdegrees, centers on the given point, opens
	 * its balloon, then zooms to the box and two levels further out.
	 */
	public void centerOverlays(ArrayList<SCCompanyDetails> companyDetails, GeoPoint point, PopItemizedOverlay itemizedoverlay){
		// These start outside valid latitude and longitude ranges (±81,000,000 and ±181,000,000),
		// so the first company always replaces all four.
		int minLat = 81000000;
		int maxLat = -81000000;
		int minLon = 181000000;
		int maxLon = -181000000;

		for (int i=0;i<companyDetails.size();i++) { 

			double lat = Double.parseDouble(companyDetails.get(i).getCompanyLat()) * 1E6;
			double lon = Double.parseDouble(companyDetails.get(i).getCompanyLong()) * 1E6;


			// The ternary works in double because lat is a double, and the result is truncated
			// back to int.
			minLat = (int) (minLat < lat ? minLat : lat);
			maxLat = (int) (maxLat > lat ? maxLat : lat);
			minLon = (int) (minLon < lon ? minLon : lon);
			maxLon = (int) (maxLon > lon ? maxLon : lon);
		}

		MapController mc = _mapView.getController();
		mc.animateTo(point);
		mc.setCenter(point);

		itemizedoverlay.onTap(point, _mapView);
		//zoom out to calculated span
		mc.zoomToSpan((Math.abs(maxLat - minLat)), (Math.abs(maxLon - minLon)));

		// This reads the level chosen by zoomToSpan; a lower level shows a wider area.
		mc.setZoom(_mapView.getZoomLevel()-2); 

	}
	/**
	 * A balloon overlay whose items live in its own list. The redraw code gives each one a single
	 * item.
	 */
	public class PopItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

		private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();

		public Context c; 

		public PopItemizedOverlay(Drawable defaultMarker, MapView mapView) { 
			// boundCenter sets the marker's bounds so its center sits on the item's point.
			super(boundCenter(defaultMarker), mapView);

			c = mapView.getContext();

		}

		public void addOverlay(OverlayItem overlay) { 
			m_overlays.add(overlay);
			// ItemizedOverlay reads size and createItem only when populate runs, so each add must
			// be followed by it.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return m_overlays.get(i);
		}

		@Override 
		public int size() {
			return m_overlays.size();
		}

		/**
		 * Returns true, marking the balloon tap as handled, with no further action.
		 */
		@Override 
		protected boolean onBalloonTap(int index, OverlayItem item) { 
			return true;

		}
	}
	/**
	 * No route is drawn on this map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}


	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (_mHandler != null) {
			// This stops the polling loop and the wait and check timers so they no longer run
			// against a destroyed activity.
			_mHandler.removeCallbacksAndMessages(null);
        }
	}
	
	/**
	 * Reports the pause to the embedded agent and to the application's handler; onResume reports
	 * the matching resume.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		EmbeddedAgent.onPause(this);
		QualedorApp.getSharedApplication().getAppHandler().setActivityPaused();
	}
	@Override
	protected void onResume(){
		super.onResume();
		EmbeddedAgent.onResume(this);
		QBAnalytics.logPageViews();
		QualedorApp.getSharedApplication().getAppHandler().setActivityResumed();

	}


	/**
	 * Passes _callCount, which the completion callback sets before making this button visible.
	 */
	public void onClickNextButton(View v){
		QBAnalytics.logEvent(getString(R.string.STEP3_NEXT_BUTTON_PRESSED));
		Intent shareIntent = new Intent(this,SCShareCallStatusActivity.class);
		shareIntent.putExtra("count", _callCount);
		startActivity(shareIntent);

	}

	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if the home screen is already in the task, the activities
	 * above it, this one included, are finished. checkTimeReached also calls this with a null
	 * view.
	 */
	public void onClickNewButton(View v){
		QBAnalytics.logEvent(getString(R.string.STEP3_NEW_BUTTON_PRESSED));
		Intent intent = new Intent(this,SCStep1HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	/**
	 * Back does the same as the New button, without the log event, and never calls super.
	 */
	@Override
	public void onBackPressed(){
		Intent intent = new Intent(this,SCStep1HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}


	/**
	 * Only result 1 for request code 2 is acted on: the result is passed on to this screen's
	 * caller and the screen closes.
	 */
	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// See which child activity is calling us back.
		if (resultCode == 1 && requestCode == 2) {
			setResult(1);
			finish();
		} 
	}
	@Override
	public void getCompanyListSuccess(
			ArrayList<SCCompanyDetails> response) {
		// Polling starts only after the company list has arrived, because each status request
		// sends this list, and not on a screen the user has already left. The ratings list starts
		// over empty.
		_companyDetailsArrayList = response;
		_companyRatingsArrayList = new ArrayList<SCCompanyDetails>();
		if (!isFinishing())
			_mHandler.post(onEverySecond);


	}
	
	/**
	 * Sends one request per rating source. The reply arrives in getCompanyRatingsSuccessful with
	 * the same type and company.
	 */
	private void callRatingApi(String  type, ArrayList<SCCompanyDetails> companyRatingsArrayList,SCCompanyDetails  selectedCompany){
		SCGetCompanyRatingsApi  api = new SCGetCompanyRatingsApi(this);
		api.getRatingForCompanyWithType(type, companyRatingsArrayList,selectedCompany);
	}


	/**
	 * Does nothing, so polling never starts, the status rows stay null and the check timeout sends
	 * the user home.
	 */
	@Override
	public void getCompanyListFailed(String errorResponse) {

	}


	/**
	 * A plain status reply: it stores the raw text for the next poll and redraws the status list,
	 * leaving the map as it is.
	 */
	@Override
	public void updateCompanyStatusSuccess(
			ArrayList<SCCompanyDetails> response, String responseString) {
		_previousResponse = responseString;
		_companyStatusArrayList = response;
		refreshCallStatusListView();
	}




	/**
	 * Nothing changes here, so the loop keeps running and the next tick retries with the same
	 * previous response.
	 */
	@Override
	public void updateCompanyStatusFailed(String errorResponse) {

	}


	/**
	 * Stops the loop and refreshes the list. Only the first completion hides the progress bar,
	 * shows Next, stores the count and opens the share screen; any later one only refreshes the
	 * list.
	 */
	@Override
	public void updateCompanyStatusCompleted(
			ArrayList<SCCompanyDetails> response, int callCount) {
		_companyStatusArrayList = response;
		refreshCallStatusListView();
		_mHandler.removeCallbacks(onEverySecond);
		if(!_isSuccess){
			((ProgressBar) findViewById(R.id.progressBar1)).setVisibility(View.GONE);
			((Button) findViewById(R.id.next_button)).setVisibility(View.VISIBLE);
			_isSuccess = true;
			_callCount =callCount;
			QBAnalytics.logEvent("Moving to share page automatically after web service call");
			Intent shareIntent = new Intent(this,SCShareCallStatusActivity.class);
			shareIntent.putExtra("count", callCount);
			startActivity(shareIntent);

		}
	}




	/**
	 * A status reply that carries new company data. That data replaces the list used for polls and
	 * tapped-row redraws, and all pins are redrawn before the status list.
	 */
	@Override
	public void updateCompanyStatusSuccesWithMapUpdated(
			ArrayList<SCCompanyDetails> response, String responseString,ArrayList<SCCompanyDetails> updatedCompanyDetails) {
		Log.i("MAP_IS_UPDATING", "MAP_IS_UPDATING");
		_previousResponse = responseString;
		_companyDetailsArrayList = updatedCompanyDetails;
		_companyStatusArrayList = response;

		refreshMapViewWithObjects(updatedCompanyDetails);
		refreshCallStatusListView();
		// The first non-empty status list hides the loading panel.
		if(_companyStatusArrayList != null && _companyStatusArrayList.size()>0){
			
			setLoadingBackground(View.GONE);
			refreshCallStatusListView();
		}

	}

	/**
	 * Builds a new adapter on each call and gives the list a fixed height so all rows show without
	 * scrolling. The list is hidden when it is empty.
	 */
	private void refreshCallStatusListView(){
		if(_companyStatusArrayList != null){
		
			this.callStatusList.setVisibility(View.VISIBLE);
		    callStatusList.setAdapter(new SCCallStatusAdapter(this, _companyStatusArrayList, callStatusList));
		    if(_companyStatusArrayList.size() <1 ){
		    	callStatusList.setVisibility( View.GONE);
		    }else{
		    	callStatusList.setOnItemClickListener(this);

		    }
		    DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
			ViewGroup.LayoutParams listParams = callStatusList.getLayoutParams();
			int height;
			if(_companyStatusArrayList != null){
				// Each row gets 56 dp; for example, three rows at density 1.5 give 252 pixels.
				height = (int) (56 *dm.density * (_companyStatusArrayList.size()));
				listParams.height = height;
			}
			else{
				listParams.height = 0;
			}
			callStatusList.setLayoutParams(listParams);
		}else{
			ListView callStatusList  = (ListView) findViewById(R.id.call_status_listView);
			if(callStatusList.getVisibility() != View.VISIBLE){
				callStatusList.setVisibility(View.GONE);
			}
		  
		}
	}
	/**
	 * The row position indexes the status rows. The chosen row's company is then matched by id
	 * against the company list to choose the pin.
	 */
	@Override
    public void  onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		if( _companyDetailsArrayList!=null){
			SCCompanyDetails scCompanyDetails = _companyStatusArrayList.get(position);
			
			if(scCompanyDetails!=null){
				Log.i("CLICKED", "STATUS"+position+"COMPANYADDRESS+ID"+ scCompanyDetails.getCompanyLabel()+scCompanyDetails.getCompanyAddress1());
				highlightAPin(_companyDetailsArrayList,scCompanyDetails);
				
			}
			

		}
	 
	}
	/**
	 * Redraws every pin in the same way as refreshMapViewWithObjects, but opens the balloon only
	 * on the pin whose company id equals the selected one, without changing the zoom. If no id
	 * matches, the map does not move.
	 */
	private void highlightAPin(ArrayList<SCCompanyDetails> companyDetails, SCCompanyDetails singleComapnyDetail){
	
		BalloonItemizedOverlay.removeBalloons(_mapView);
		_mapView.setBuiltInZoomControls(true);
		_mapOverlays = _mapView.getOverlays();
		//reset the overlay
		_mapOverlays.clear();

		Drawable drawable = null;
		for (int i=0;i<companyDetails.size();i++){
			SCCompanyDetails scCompanyDetails = companyDetails.get(i);
			String mDrawableName = "marker"+ scCompanyDetails.getCompanyLabel() ;
			int resID = getResources().getIdentifier(mDrawableName , "drawable", getPackageName());         

			if(Integer.parseInt(scCompanyDetails.getCompanyLabel())>50){
				drawable =  writeOnDrawable(scCompanyDetails.getCompanyLabel());
			}else{
				drawable =  writeOnDrawable(resID, scCompanyDetails.getCompanyLabel());
			}

			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			drawable.setBounds(-w / 2, -h, w / 2, 0);
			Log.i("STATUS", scCompanyDetails.getCompanyStatus());
			_itemizedoverlay = new PopItemizedOverlay(drawable,_mapView);
			_point = new GeoPoint((int)(Double.parseDouble(scCompanyDetails.getCompanyLat())*1000000),(int)(Double.parseDouble(scCompanyDetails.getCompanyLong())*1000000));
			_overlayitem = new OverlayItem(_point, scCompanyDetails.getCompanyStatus(), ""+scCompanyDetails.getCompanyName()+" - "+scCompanyDetails.getCompanyAddress1() +", "+scCompanyDetails.getCompanyAddress2()+", "+scCompanyDetails.getCompanyAddress3());
			_itemizedoverlay.addOverlay(_overlayitem);
			_mapOverlays.add(_itemizedoverlay);
			if(scCompanyDetails.getCompanyId().equals(singleComapnyDetail.getCompanyId())){
				
					MapController mc = _mapView.getController();
					mc.animateTo(_point);
					mc.setCenter(_point);
					_itemizedoverlay.onTap(_point, _mapView);
				}
			
		
			}
	}

	/**
	 * Shows the header and the ratings list together and hides both when the list is empty.
	 */
	private void refreshCompanyRatingsListView(){
		
		RelativeLayout  sectionHeader = (RelativeLayout) findViewById(R.id.rating_header_layout);
		if(_companyRatingsArrayList != null){
		
			ListView comapnyRatingsList = (ListView) findViewById(R.id.call_rating_listView);
			
			comapnyRatingsList.setVisibility(View.VISIBLE);
			sectionHeader.setVisibility(RelativeLayout.VISIBLE);
			// A copy: companies join _companyRatingsArrayList before their ratings arrive, and a
			// ListView whose adapter grows unannounced throws at its next layout.
			comapnyRatingsList.setAdapter(new SCCompanyRatingsAdapter(this, new ArrayList<SCCompanyDetails>(_companyRatingsArrayList), comapnyRatingsList));
		    if(_companyRatingsArrayList.size() <1 ){
		    	comapnyRatingsList.setVisibility( View.GONE);
		    	sectionHeader.setVisibility(RelativeLayout.GONE);
		    }else{
		    	comapnyRatingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		            	if( _companyDetailsArrayList!=null){
		        			// Positions still match the live list because entries are only ever
		        			// appended to it.
		        			SCCompanyDetails scCompanyDetails = _companyRatingsArrayList.get(position);
		        			
		        			if(scCompanyDetails!=null){
		        				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP3_SCOREBOARD_COMPANY_SELECTED));
		        				Log.i("CLICKED", "STATUS"+position+"COMPANYADDRESS+ID"+ scCompanyDetails.getCompanyLabel()+scCompanyDetails.getCompanyAddress1());
		        				highlightAPin(_companyDetailsArrayList,scCompanyDetails);
		        				
		        				
		        			}
		        			

		        		}
		            }
		        });

		    }
		  
		    DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
			ViewGroup.LayoutParams listParams = comapnyRatingsList.getLayoutParams();
			int height;
			if(_companyRatingsArrayList != null){
				// 9 pixels plus 50 dp per row; for example, two rows at density 2 give 209 pixels.
				height =(int) (9 + 50 *dm.density * (_companyRatingsArrayList.size()));
				listParams.height = height;
			}
			else{
				listParams.height = 0;
			}
			comapnyRatingsList.setLayoutParams(listParams);
		}else{
			ListView companyRatingsList  = (ListView) findViewById(R.id.call_rating_listView);
			companyRatingsList.setVisibility(View.GONE);
			sectionHeader.setVisibility(RelativeLayout.GONE);
		}
		
	}
	/**
	 * Finds the company by id, ignoring case, and stores the rating in the slot for its source,
	 * creating the ratings holder on its first rating. This runs up to four times per company,
	 * refreshing the ratings list each time.
	 */
	@Override
	public void getCompanyRatingsSuccessful(SCRatings updatedRating, String type,
			SCCompanyDetails companyToBeUpdated) {
		for (int m=0;m<_companyRatingsArrayList.size();m++){
			if(_companyRatingsArrayList.get(m).getCompanyId().equalsIgnoreCase(companyToBeUpdated.getCompanyId())){
				SCCompanyDetails _selectedCompanyDetails = _companyRatingsArrayList.get(m);
			
			
				// An unrecognised type keeps 100, which matches no case, so nothing is stored, but
				// the list is still refreshed.
				int typeNumber = 100;
				if(type.equalsIgnoreCase("yelp")){
					typeNumber = 0;
				}
				if(type.equalsIgnoreCase("yahoo")){
					typeNumber = 1;

				}
				if(type.equalsIgnoreCase("citysearch")){
					typeNumber = 2;

				}
				if(type.equalsIgnoreCase("google")){
					typeNumber = 3;

				}
				switch (typeNumber){
				case 0:
					if(_selectedCompanyDetails.getCompanyRatings()!=null){
						_selectedCompanyDetails.getCompanyRatings().setYelpRatings(updatedRating);
					}else{
						SCCompanyRatings companyRatings = new SCCompanyRatings();
						companyRatings.setYelpRatings(updatedRating);
						_selectedCompanyDetails.setCompanyRatings(companyRatings);
					}
					
					break;
				case 1:
					if(_selectedCompanyDetails.getCompanyRatings()!=null){
						_selectedCompanyDetails.getCompanyRatings().setYahooRatings(updatedRating);

					}else{
						SCCompanyRatings companyRatings = new SCCompanyRatings();
						companyRatings.setYahooRatings(updatedRating);
						_selectedCompanyDetails.setCompanyRatings(companyRatings);
					}
					
					break;
				case 2://citysearch
					if(_selectedCompanyDetails.getCompanyRatings()!=null){
						_selectedCompanyDetails.getCompanyRatings().setCitySearchRatings(updatedRating);

					}else{
						SCCompanyRatings companyRatings = new SCCompanyRatings();
						companyRatings.setCitySearchRatings(updatedRating);
						_selectedCompanyDetails.setCompanyRatings(companyRatings);
					}
					break;
				case 3:
					if(_selectedCompanyDetails.getCompanyRatings()!=null){
						_selectedCompanyDetails.getCompanyRatings().setGoogleRatings(updatedRating);

					}else{
						SCCompanyRatings companyRatings = new SCCompanyRatings();
						companyRatings.setGoogleRatings(updatedRating);
						_selectedCompanyDetails.setCompanyRatings(companyRatings);
					}
					break;
				}
			}

		}
		
		refreshCompanyRatingsListView();
	}
	@Override
	public void getCompanyRatingsFailed(String errorMessage) {
		
	}
	/**
	 * Stores the raw reply for the next poll. A company not yet in the ratings list is appended
	 * and gets one rating request for each of the four sources, while a repeat report of the same
	 * id does nothing more.
	 */
	@Override
	public void updateCompanyStatusSuccesWithRating(
			SCCompanyDetails updatedCompanyDetails, String responseString) {
		_previousResponse = responseString;
		boolean isRatingAvailable = false;
		if(_companyRatingsArrayList!= null){
			for(int i=0;i<_companyRatingsArrayList.size();i++){
				if( _companyRatingsArrayList.get(i).getCompanyId().equalsIgnoreCase(updatedCompanyDetails.getCompanyId())){
					isRatingAvailable = true;
				}
			}
		}
		if(!isRatingAvailable){
			_companyRatingsArrayList.add(updatedCompanyDetails);
			callRatingApi("yelp", _companyRatingsArrayList,updatedCompanyDetails);
			callRatingApi("yahoo", _companyRatingsArrayList,updatedCompanyDetails);
			callRatingApi("google", _companyRatingsArrayList,updatedCompanyDetails);
			callRatingApi("citysearch", _companyRatingsArrayList,updatedCompanyDetails);
		}
		
		
	}
	/**
	 * Item ids match MENU_SETTINGS and MENU_INFO, which onOptionsItemSelected switches on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int base = Menu.NONE;

		MenuItem settings = menu.add(base, MENU_SETTINGS, base, "Settings");
		settings.setIcon(R.drawable.theme2_new_theme_setting_button);
		MenuItem info = menu.add(base, MENU_INFO, base, "Info");
		info.setIcon(R.drawable.theme2_new_theme_info_button);
		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isExecuted = false;
		switch (item.getItemId()) {
		
		case (MENU_SETTINGS): {
			QBAnalytics.logEvent(getString(R.string.STEP3_SETTINGS_BUTTON_PRESSED));
			Intent intent = new Intent(this, SCSettingsActivity.class);
			startActivity(intent);
			break;
		}

		case (MENU_INFO): {
			QBAnalytics.logEvent(getString(R.string.STEP3_INFO_BUTTON_PRESSED));
			Intent  intent = new Intent(this, SCHelpActivity.class);
			startActivity(intent);
			isExecuted = true;
			break;
		}
	
		}
		return isExecuted;
	}



}
