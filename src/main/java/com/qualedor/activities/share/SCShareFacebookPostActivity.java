/*
 * Shows a preview of a link to be posted, with its link text, description and optional picture
 * taken from the launching intent's extras, and lets the user add a comment. onCreate must run
 * initViews and getBundleExtras before setValues, because setValues fills the found views from the
 * extra fields. On share, the comment and the extras are gathered into a string map and handed to
 * the global SCShare with the FACEBOOK type and this activity as listener; cancel just finishes.
 */
package com.qualedor.activities.share;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualedor.activities.R;
import com.qualedor.activities.SCBaseActivity;
import com.qualedor.helpers.imageloader.ImageLoader;
import com.qualedor.share.SCShare;
import com.qualedor.share.SCShareListener;
import com.qualedor.utilities.SCUtility;

import java.util.HashMap;

public class SCShareFacebookPostActivity extends SCBaseActivity implements SCShareListener
{
	private String _name ; 
	private String _caption ;
	private String _description ;
	private String _href ;
	private String _picture ;
	private String _media ;
	EditText commentET ;
	
	TextView descriptionTV ;
	TextView linkTV ;
	ImageView pictureIV ;
	
	public ImageLoader imageLoader ;
	
	
	SCShare share ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_post_facebook);
		
		share = SCShare.getGlobalShare(this) ;
		
		imageLoader = new ImageLoader(getApplicationContext());
		
		// setValues reads both the views looked up by initViews and the fields filled by
		// getBundleExtras, so these three calls must stay in this order.
		initViews(); 
		getBundleExtras();
		setValues();
		
	}
	
	private void initViews()
	{
		descriptionTV = (TextView)findViewById(R.id.description);
		linkTV = (TextView)findViewById(R.id.link) ;
		pictureIV = (ImageView)findViewById(R.id.image);
		commentET = (EditText)findViewById(R.id.comment);
		
		commentET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Pressing Done on the keyboard hides it; returning false leaves the action
	            // unconsumed, so default handling still runs.
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            	imm.hideSoftInputFromWindow(commentET.getWindowToken(), 0);
	            }
	            return false;
	        }
	    });
		
	}
	
	public void getBundleExtras()
	{
		 Bundle extras = getIntent().getExtras(); 
	     // getString gives null for any key the intent did not supply, so each of these fields may
	     // be null.
	     _name = extras.getString("name");
	     _caption = extras.getString("caption");
	     _description = extras.getString("description");
	     _href = extras.getString("href");
	     _media = extras.getString("media");

	     // _picture is only set when a picture extra exists; otherwise it stays null and setValues
	     // leaves the image view untouched.
	     if (extras.getString("picture") != null)
	     {
				_picture = extras.getString("picture");
		 Log.i("FB_PIC_LINK",_picture);

	     } 

	}
	
	public void setValues()
	{
		linkTV.setText(_href);
		descriptionTV.setText(_description);
		if(_picture != null)
		{	
			pictureIV.setVisibility(View.VISIBLE);
			pictureIV.setTag(SCUtility.encodeImageUrl(_picture));
			imageLoader.DisplayImage(SCUtility.encodeImageUrl(_picture),this,pictureIV);
		}
		
		
		
	}
	
	public void cancelClicked(View v)
	{
		finish();
		
	}
	
	public void shareClicked(View v)
	{
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("message", commentET.getText().toString());
		// The href extra is sent under both the link and href keys.
		data.put("link", _href);
		Log.e("_caption",""+_caption);
		data.put("name", _name);
		data.put("href", _href);
		data.put("description", _description);
		data.put("media", _media);
		data.put("caption", _caption);
		// With no picture the key is left out of the map rather than put with null, while the
		// other extras go in even when null.
		if(_picture != null)
			data.put("picture", _picture);
		
		
		
		share.postMessageToSession(SCShare.FACEBOOK, data, this);
		
	}
	
	@Override
	public void sessionAuthorized(int type)
	{
		
	}

	@Override
	public void onSessionCancel(int type)
	{
		
	}

	@Override
	public void onSessionError(Throwable e, int type)
	{
		
	}

	@Override
	public void onError(Throwable e, int type)
	{
		
	}

}
