/*
 * Runs one HTTP request off the main thread with Apache HttpClient and hands the body to an
 * SCApiListener. The constructor and setters used pick the request kind: postParams gives a form
 * POST, a map passed to multipartUpload gives a multipart POST, and otherwise a GET is sent.
 * setAuthenticationParams adds a basic Authorization header. doInBackground runs the request and
 * turns no network or an I/O exception into a local {"errors": message} body. onPostExecute packs
 * the HTTP status and the body into a map for the listener. Setters must be called before execute,
 * because doInBackground reads their fields.
 */
package com.qualedor.api;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.qualedor.activities.R;
import com.qualedor.api.interfaces.SCApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.utilities.SCUtility;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class SCWebserviceTask extends AsyncTask<String, Void, String> {

  private String _postParams = null;
  private DefaultHttpClient _httpClient = null;
  private HttpResponse _httpResponse = null;
  /**
   * Stays 0 when no response arrives, so listeners see status 0 for local errors.
   */
  private int _httpStatus = 0;
  private String _userName = null;
  private String _password = null;
  private Map<String,String> _multiPartMap = null;

  private SCApiListener _apiListener;

  public SCWebserviceTask(SCApiListener apiListener) {
	_apiListener = apiListener;
    setUpHttpClient();
  }

  public SCWebserviceTask(SCApiListener apiListener, String postParams){
	_apiListener = apiListener;
	_postParams = postParams;
	setUpHttpClient();
  }

  /**
   * Each task gets its own client, with http on port 80 and https on 443. SingleClientConnManager
   * keeps one connection, which fits a task that sends a single request.
   */
  private void setUpHttpClient(){
	
	// sets up parameters
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),80));
    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
 
	  HttpParams params = new BasicHttpParams();
	  params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
	  params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
	  // With Expect: 100-continue off, POST bodies are sent without waiting for an interim reply.
	  params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
	  HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
 
	  ClientConnectionManager cm = new SingleClientConnManager(null, schemeRegistry);
	  _httpClient = new DefaultHttpClient(cm, params);
	  
  }
 
  /**
   * The credentials feed the basic Authorization header in every request method.
   * Authenticator.setDefault also installs them as the process-wide java.net default.
   */
  public void setAuthenticationParams(String username,String password){
    _userName = username;
    _password = password;
    Authenticator.setDefault(new Authenticator() {
      @Override
      protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(_userName,_password.toCharArray());
      }
    });
  }

  /**
   * Map keys are form field names. The value under "photo[photo]" is a file path sent as JPEG, and
   * other values are sent as text. The map is used only when no postParams were given.
   */
  public void multipartUpload(Map<String,String> map){
    _multiPartMap = map;
  }
  
  /**
   * Returns the configured NETWORK_ERROR text, or "" before the app constants list exists, and
   * logs an analytics event each time the text is found.
   */
  public static String getNetworkErrorMessage() {
	  String NetworkErrorMessage ="";
	 if (QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList() != null){
	    if (SCUtility.getValueForKey("NETWORK_ERROR","") != null){
	      QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
		  NetworkErrorMessage = SCUtility.getValueForKey("NETWORK_ERROR","");
	    }
	 }
	  return NetworkErrorMessage;
  }
	  
  @Override
  protected String doInBackground(String... urls) {
    String JSON = null;
	  
    // When offline, no request is made and the body is a local error holding the network error
    // message.
    if(SCUtility.isNetworkAvailable(QualedorApp.getSharedApplication())){
      try{
	    // postParams takes precedence over a multipart map, and GET applies only when neither is
	    // set.
	    if (_postParams==null){
		  if(_multiPartMap==null)
			_httpResponse = doJsonGetRequest(urls[0]);//Get request 
		  else
		    _httpResponse = doMultipartJsonPostRequest(urls[0]);//Post request
	    }
	    else
	      _httpResponse = doJsonPostRequest(urls[0]);
	
		_httpStatus = _httpResponse.getStatusLine().getStatusCode();

	    if(_httpResponse!=null){
	      QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.NOTIFY_WEBSERVICE_SUCCESS));
	      // The whole response body is read into one string whatever the status code, so non-200
	      // bodies still reach the listener.
	      JSON = SCUtility.convertStreamToString(_httpResponse.getEntity().getContent());
	    }

      }catch (ClientProtocolException e){
              QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.NOTIFY_WEBSERVICE_FAILED));
	      // The exception message becomes the "errors" value, and _httpStatus is left at its prior
	      // value.
	      JSON = buildLocalJsonErrorResponse(e.getMessage());
		  e.printStackTrace();
      }
	  catch (IOException e) {
	    QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.NOTIFY_WEBSERVICE_FAILED));
        JSON = buildLocalJsonErrorResponse(e.getMessage());
	    e.printStackTrace();
	  }
    }
	else{
      QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.NOTIFY_WEBSERVICE_FAILED));
      JSON = buildLocalJsonErrorResponse(getNetworkErrorMessage());
    }
		
    return JSON;

  } // end doInBackground()

  @Override
  protected void onPostExecute(String result){
	// HttpStatus is always present, plus either "OK" with the body or "errors" with the network
	// message; SCUpdateCompanyStatusApi reads HttpStatus and "OK".
	Map<String, Object> response = new HashMap<String, Object>();
	response.put("HttpStatus",_httpStatus);
	if(result == null){
	  response.put("errors", getNetworkErrorMessage()); 
      Log.e("Constants", QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList().toString());
      _apiListener.onFailedToGetResponse(response);
	}else{
      response.put("OK", result); 
      _apiListener.onResponseReceived(response);	
    }    
  } // end onPostExecute()

  /**
   * Returns null only if building the JSON throws.
   */
  private String buildLocalJsonErrorResponse(String errorMessage){
    String response = null;
    JSONObject jError = new JSONObject();

    try{
      jError.put("errors",errorMessage);
      response = jError.toString();
	}catch (JSONException e){
	  e.printStackTrace();
	}
    return response;
  } // end buildLocalJsonErrorResponse()
		
  /**
   * Connect and read timeouts of 20 seconds are set on the shared client params before each GET.
   */
  public HttpResponse doJsonGetRequest(String url) throws ClientProtocolException, IOException{
    // set http timeout parameters to 20 seconds
    HttpConnectionParams.setConnectionTimeout(_httpClient.getParams(), 20*1000);
    HttpConnectionParams.setSoTimeout(_httpClient.getParams(), 20*1000);
      
    HttpGet request = new HttpGet(url);

    if(_userName!=null){
      String basicAuthString = "basic ";
      // Encodes "user:password" with the default charset; NO_WRAP keeps the header value on one
      // line.
      basicAuthString += Base64.encodeToString((_userName + ":" + _password).getBytes(), Base64.NO_WRAP);
      request.setHeader("Authorization", basicAuthString);
	}
    
    return _httpClient.execute(request);
  }
			
  public HttpResponse doJsonPostRequest(String url) throws ClientProtocolException, IOException{
    // set http timeout parameters to 20 seconds
    HttpConnectionParams.setConnectionTimeout(_httpClient.getParams(), 20*1000);
    HttpConnectionParams.setSoTimeout(_httpClient.getParams(), 20*1000);

    HttpPost httppost = new HttpPost(url);
    // The postParams string is sent verbatim as the body under a form-urlencoded content type.
    StringEntity se = new StringEntity(_postParams);
    httppost.setHeader("Accept", "application/json");
		
    httppost.setHeader("Content-type", "application/x-www-form-urlencoded");

    if(_userName!=null){
      String basicAuthString = "basic ";
      basicAuthString += Base64.encodeToString((_userName + ":" + _password).getBytes(), Base64.NO_WRAP);
      httppost.setHeader("Authorization", basicAuthString);
    }

    se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/x-www-form-urlencoded"));
    httppost.setEntity(se);
    return _httpClient.execute(httppost);
  } // end doJsonPostRequest()

  /**
   * No timeouts are set here, so a multipart POST uses the client's current params. Parts follow
   * the key set's iteration order, and BROWSER_COMPATIBLE mode writes browser-style part headers.
   */
  public HttpResponse doMultipartJsonPostRequest(String url) throws ClientProtocolException, IOException{
    HttpPost httppost = new HttpPost(url);
    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

    Set<String> keyList = _multiPartMap.keySet();
    List<Object> list = new ArrayList<Object>(keyList);

    for(int i=0; i<list.size(); i++){
	  // Only this exact key is sent as a file; every other key is sent as a text part.
	  if(list.get(i).toString().equals("photo[photo]")){
		File imgFile = new  File(_multiPartMap.get(list.get(i).toString()));
		reqEntity.addPart(list.get(i).toString(), new FileBody(imgFile, "image/jpeg"));
	  } else {
	    reqEntity.addPart(list.get(i).toString(), new StringBody(_multiPartMap.get(list.get(i).toString())));
      }
    }//end addition of params

    if(_userName!=null){
      String basicAuthString = "basic ";
      basicAuthString += Base64.encodeToString((_userName + ":" + _password).getBytes(), Base64.NO_WRAP);
      httppost.setHeader("Authorization", basicAuthString);
    }
      
    httppost.setEntity(reqEntity);
    return _httpClient.execute(httppost);
  }

} // end SCWebserviceTask class
