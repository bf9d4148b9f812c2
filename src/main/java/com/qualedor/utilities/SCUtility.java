package com.qualedor.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.qualedor.activities.R;
import com.qualedor.app.QualedorApp;
import com.qualedor.models.SCAppConstants;
import com.qualedor.models.SCUserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * <h1>Seva Call Utility Class</h1>
 * <p>
 * This is Seva Call common utility class, contains all common methods will be
 * used in whole project
 * </p>
 * 
 */
public class SCUtility {

	public static final String VALIDATE_NULL_MSG = " is Required";

	/**
	 * This method will display the Dialog with required message and title
	 * 
	 * @param title
	 * @param message
	 * @param context
	 */
	public static void showDialogOk(String title, String message,
			Context context) {
		Dialog dlg = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dlg.show();
	}

	/**
	 * This methods is used to show the progress dialog with "Loading.."
	 * message
	 * 
	 * @param context
	 * @return
	 */
	public static ProgressDialog showProgressDialog(Context context) {

		// With an empty constants list the loop never runs, and this default text is kept.
		String loadingText = "Loading...";

		for (int i = 0; i < QualedorApp.getSharedApplication()
				.getAppConstants().getAppConstantsList().size(); i++) {

			if (getValueForKey("LOADING_MESSAGE", null) != null) {
				loadingText = getValueForKey("LOADING_MESSAGE", "");
				break;
			}
		}
		ProgressDialog myProgressDialog = new ProgressDialog(context);
		myProgressDialog.setMessage(loadingText);
		myProgressDialog.show();

		return myProgressDialog;
	}

	/**
	 * dimiss the dialog
	 * 
	 * @param myProgressDialog
	 */
	public static void dismissProgressDialog(ProgressDialog myProgressDialog) {
		if (myProgressDialog != null) {
			// dismiss can throw when the dialog's window is no longer attached. Here it is logged
			// and ignored, so callers need no guard.
			try {
				myProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void showToast(String message, Context context)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * This method will display the Dialog with required message and title
	 * 
	 * @param title
	 * @param message
	 * @param activity
	 */
	public static void showDialogOkWithGoBack(String title, String message,
			final Activity activity) {

		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setTitle(title);
		adb.setMessage(message);
		adb.setNeutralButton("OK", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes first, then the activity acts as if Back was pressed, so OK
				// leaves the current screen.
				dialog.cancel();
				activity.onBackPressed();
			}
		});
		AlertDialog ad = adb.create();
		ad.show();
	}

	/**
	 * This method is used to format the text in to Phone Number format
	 * 
	 * @param fieldValue
	 * @return
	 */
	public static String formatToPhoneNumberFormat(String fieldValue) {

		// Only digits are kept, then the number is rebuilt as it grows: "12" gives "(12", "123"
		// gives "(123", "1234" gives "(123) 4", "1234567" gives "(123) 456-7", and "1234567890"
		// gives "(123) 456-7890". An empty input stays empty.
		String phoneNumber = fieldValue.replaceAll("[^0-9]", "");

		if (phoneNumber.length() > 0 && phoneNumber.length() < 3) {
			phoneNumber = "(" + phoneNumber;
		} else if (phoneNumber.length() >= 3 && phoneNumber.length() < 7) {
			if (phoneNumber.length() < 4) {
				phoneNumber = "(" + phoneNumber;
			} else {
				String temp = phoneNumber;
				phoneNumber = "(" + temp.substring(0, 3) + ") "
						+ temp.substring(3, temp.length());
			}
		} else if (phoneNumber.length() >= 7) {
			String temp = phoneNumber;
			phoneNumber = "(" + temp.substring(0, 3) + ") "
					+ temp.substring(3, 6) + "-"
					+ temp.substring(6, temp.length());
		}
		// 14 characters is a full ten-digit number in this format. ValidatePhoneNumber accepts
		// exactly that length, so both must change together. Extra digits are cut off:
		// "12345678901" becomes "(123) 456-78901" and is trimmed to "(123) 456-7890".
		if (phoneNumber.length() > 14) {
			phoneNumber = phoneNumber.substring(0, 14);
		}

		return phoneNumber;
	}

	/**
	 * This method is used to validate all the form fields against null, email,
	 * phone number,name,where,what
	 * 
	 * @param fieldValue
	 * @param fieldName
	 * @param validationType
	 * @return
	 */
	public static String ValidateFields(String fieldValue, String fieldName,
			String validationType) {
		// Returns "" when the field is valid, otherwise a message for the user. The type names are
		// compared ignoring case, and any unknown type gets only the empty check.
		String msg;

		if (validationType.equalsIgnoreCase("EMAIL")) {
			msg = ValidateNull(fieldValue, fieldName);
			if (msg.equalsIgnoreCase("")) {
				msg = ValidateRegularExpression(fieldValue, fieldName,
						"[A-Za-z0-9._%+-]+@(?:[A-Za-z0-9-]+\\.)+[A-Za-z]{2,}");
			}
			// A failure, whether from an empty field or from the pattern, is shown with the
			// configured INVALID_EMAIL_MESSAGE text in place of "Invalid <name>".
			if (msg.length() > 0) {

				if (getValueForKey("INVALID_EMAIL_MESSAGE", null) != null) {
					msg = getValueForKey("INVALID_EMAIL_MESSAGE", "");
				}
			}
		} else if (validationType.equalsIgnoreCase("PHONE_NUMBER")) {
			msg = ValidateNull(fieldValue, fieldName);
			if (msg.equalsIgnoreCase("")) {
				msg = ValidatePhoneNumber(fieldValue, fieldName);
			}
			if (msg.length() > 0) {
				if (getValueForKey("INVALID_PHONENUMBER_MESSAGE", null) != null) {
					msg = getValueForKey("INVALID_PHONENUMBER_MESSAGE", "");
				}
			}
		} else if (validationType.equalsIgnoreCase("NAME")) {
			msg = ValidateNull(fieldValue, fieldName);
			if (msg.equalsIgnoreCase("")) {
				msg = ValidateRegularExpression(fieldValue, fieldName,
						"[0-9A-Za-z' ]+(([A-Z0-9a-z\\'])+ )*");
			}
			if (msg.length() > 0) {

				msg = getValueForKey("INVALID_NAME_MESSAGE", msg);
			}
		} else if (validationType.equalsIgnoreCase("WHAT")) {
			msg = ValidateNull(fieldValue, fieldName);
			// The placeholder text "Service Category" counts as no selection, even though it
			// passed the empty check.
			if (fieldValue.equalsIgnoreCase("Service Category")) {
				if (SCUtility.getValueForKey("INVALID_SERVICE", null) != null) {
					msg = SCUtility.getValueForKey("INVALID_SERVICE", "");
				} else {
					msg = "Invalid " + fieldName;
				}
			}
			if (msg.length() > 0) {
				if (getValueForKey("INVALID_SERVICE", null) != null) {
					msg = getValueForKey("INVALID_SERVICE", "");
				}
			}
		} else if (validationType.equalsIgnoreCase("WHERE")) {
			msg = ValidateNull(fieldValue, fieldName);
			// The "unable to find location" resource text counts as no location. It is compared
			// against the current resource string, so a change to that string changes what is
			// rejected.
			if (fieldValue.equalsIgnoreCase(QualedorApp.getSharedApplication()
					.getResources().getString(R.string.unable_to_find_loc))) {
				if (getValueForKey("INVALID_LOCATION", null) != null) {
					msg = getValueForKey("INVALID_LOCATION", "");
				} else {
					msg = "Invalid " + fieldName;
				}
			}
			if (msg.length() > 0) {
				if (getValueForKey("INVALID_LOCATION", null) != null) {
					msg = getValueForKey("INVALID_LOCATION", "");
				}
			}
		} else {
			msg = ValidateNull(fieldValue, fieldName);
		}

		return msg;
	}

	/**
	 * This method is used to get the value for given key
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getValueForKey(String key, String defaultValue) {
		// Constants are a list of maps. The loop never stops early, so when several maps hold the
		// key, the last one wins. A null list gives the default.
		if (QualedorApp.getSharedApplication().getAppConstants()
				.getAppConstantsList() != null) {
			for (int i = 0; i < QualedorApp.getSharedApplication()
					.getAppConstants().getAppConstantsList().size(); i++) {

				if (QualedorApp.getSharedApplication().getAppConstants()
						.getAppConstantsList().get(i).containsKey(key)) {
					defaultValue = QualedorApp.getSharedApplication()
							.getAppConstants().getAppConstantsList().get(i)
							.get(key);
				}
			}
			return defaultValue;
		} else {
			return defaultValue;
		}
	}

	/**
	 * This method is used to get the value for given Key
	 * 
	 * @param key
	 * @param default_value
	 * @return
	 */
	public static int getValueForKey(String key, int default_value) {
		if (QualedorApp.getSharedApplication().getAppConstants()
				.getAppConstantsList() != null) {
			for (int i = 0; i < QualedorApp.getSharedApplication()
					.getAppConstants().getAppConstantsList().size(); i++) {

				if (QualedorApp.getSharedApplication().getAppConstants()
						.getAppConstantsList().get(i).containsKey(key)) {
					// A stored value that is not a whole number makes parseInt throw
					// NumberFormatException.
					default_value = Integer.parseInt(QualedorApp
							.getSharedApplication().getAppConstants()
							.getAppConstantsList().get(i).get(key));
				}
			}
			return default_value;
		} else {
			return default_value;
		}
	}

	/**
	 * This method used to check a given text against null or not
	 * 
	 * @param fieldValue
	 * @param fieldName
	 * @return
	 */
	public static String ValidateNull(String fieldValue, String fieldName) {
		String msg;

		msg = fieldName;
		String invalidAlertString = "Invalid ";
		// Only the exact empty string fails, so spaces alone pass. A null value throws. On failure
		// the result is "Invalid " plus the name, e.g. "Invalid Email".
		if (fieldValue.equalsIgnoreCase("")) {
			msg = invalidAlertString.concat(msg);
		} else {
			msg = "";
		}

		return msg;
	}

	/**
	 * This method is used to check a given text is valid phone number or not
	 * 
	 * @param fieldValue
	 * @param fieldName
	 * @return
	 */
	public static String ValidatePhoneNumber(String fieldValue, String fieldName) {
		String msg;

		String invalidAlertString = "Invalid ";
		// Only the length is checked, not the characters. This relies on the text having come
		// through formatToPhoneNumberFormat.
		if (fieldValue.length() == 14) {
			msg = "";
		} else {
			msg = invalidAlertString.concat(fieldName);
		}

		return msg;
	}

	/**
	 * This method is used to check a given text with give Regular expression
	 * 
	 * @param fieldValue
	 * @param fieldName
	 * @param regExp
	 * @return
	 */
	public static String ValidateRegularExpression(String fieldValue,
			String fieldName, String regExp) {
		String msg;

		String invalidAlertString = "Invalid ";
		Pattern pattern = Pattern.compile(regExp);

		Matcher matcher = pattern.matcher(fieldValue);
		if (matcher.matches()) {

			msg = "";

		} else {
			msg = invalidAlertString.concat(fieldName);
		}

		return msg;
	}

	/**
	 * remove the user details from the shared preferences
	 * 
	 */
	public static void removeStoredUserDetails() {
		SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(QualedorApp.getSharedApplication()
						.getApplicationContext());
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		// clear() wipes every key in the default preferences, not just the user fields. This
		// includes location, category and record_file, which then reads as true again.
		prefsEditor.clear().commit();

	}

	/**
	 * save the user details in to the shared preferences
	 * 
	 * @param info
	 */
	public static void storeUserDetailsWithInfo(SCUserInfo info) {
		SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(QualedorApp.getSharedApplication()
						.getApplicationContext());
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		// Keys are spelled exactly as written here, including "savacall_email" and
		// "savacall_token". Any reader must use the same strings. A null value passed to putString
		// removes that key.
		prefsEditor.putString("qualedor_username", info.getUserName());
		prefsEditor.putString("qualedor_phone", info.getPhonenumber());
		prefsEditor.putString("savacall_email", info.getEmailid());
		prefsEditor.putString("savacall_token", info.getFacebookAccessToken());

		prefsEditor.commit();
	}

	/**
	 * save the location in to the shared preferences
	 * 
	 * @param location
	 */
	public static void storeLocationInfo(String location) {
		SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(QualedorApp.getSharedApplication()
						.getApplicationContext());
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.putString("search_location", location);
		prefsEditor.commit();
	}

	/**
	 * Save the Selected Value
	 * 
	 * @param category
	 */
	public static void setSelectedcategory(String category) {
		SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(QualedorApp.getSharedApplication()
						.getApplicationContext());
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.putString("selected_category", category);
		prefsEditor.commit();
	}

	/**
	 * save the record file key in to the shared preferences
	 * 
	 * @param recordKey
	 */
	public static void setRecordFileKey(Boolean recordKey) {

		SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(QualedorApp.getSharedApplication()
						.getApplicationContext());
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		if (!recordKey) {
			prefsEditor.putBoolean("record_file", false);
		} else {
			prefsEditor.putBoolean("record_file", true);
		}
		prefsEditor.commit();
	}
	/**
	 * get the record file key from the shared preferences
	 * 
	 */
	public static boolean getRecordFileKey() {

		SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(QualedorApp.getSharedApplication()
						.getApplicationContext());
		// Defaults to true when never set or after the preferences were cleared.
		return appSharedPrefs.getBoolean("record_file", true);

	}

	/**
	 * Get the Selected Value
	 */
	public static String getSelectedcategory() {
		// The result always ends with a space, e.g. "plumbing" becomes "plumbing ". It falls back
		// to "help " when nothing, or an empty string, was saved.
		String selectedCategory = "help ";
		SharedPreferences appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(QualedorApp.getSharedApplication()
						.getApplicationContext());
		if (appSharedPrefs.getString("selected_category", null) != null) {
			if (appSharedPrefs.getString("selected_category", null)
					.equalsIgnoreCase("")) {
				selectedCategory = "help ";
			} else {
				selectedCategory = appSharedPrefs.getString("selected_category", null) + " ";
			}
		} else {
			selectedCategory = "help ";
		}

		return selectedCategory;
	}

	/**
	 * save the constants details in to a file in the app's internal storage
	 * 
	 * @param info
	 */
	public static void storeAppConstants(SCAppConstants info) {

		// The constants are written with Java serialization, so SCAppConstants and everything it
		// holds must be Serializable. The file name must match the one in retrieveAppConstants.
		// Each call overwrites the previous file.
		File f = new File(QualedorApp.getSharedApplication().getFilesDir(),
				"appConstants.dat");
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		ObjectOutputStream objectOutStream = null;
		try {
			objectOutStream = new ObjectOutputStream(outStream);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			objectOutStream.writeObject(info);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			objectOutStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * retreive the constants details from the file in the app's internal storage
	 */
	public static void retrieveAppConstants() {
		File f = new File(QualedorApp.getSharedApplication().getFilesDir(),
				"appConstants.dat");
		// Any failure, including a missing file on first launch, is ignored. The constants already
		// held by the application then stay as they were.
		try (FileInputStream inStream = new FileInputStream(f)) {

			ObjectInputStream objectInStream = new ObjectInputStream(
					inStream);

			SCAppConstants appConstants = (SCAppConstants) objectInStream.readObject();

			Log.i("CONSTANTS", appConstants.getAppConstantsList().toString());
			Log.i("CONSTANTS2", appConstants.getCategoryArrayList()
					.toString());
			Log.i("CONSTANTS3", appConstants.getCategoryHashMap().toString());

			QualedorApp.getSharedApplication().setAppConstants(appConstants);

			objectInStream.close();
		} catch (Exception e) {

		}

	}

	/**
	 * Check the network is available or not.
	 * 
	 * @param context
	 * @return
	 */

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connec = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connec.getActiveNetworkInfo();
		// This only reports that a connection exists on the device; it does not prove a server is
		// reachable.
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/** To convert the InputStream to String we use the BufferedReader.readLine() method. 
	 * We iterate until the BufferedReader return null which means there's no more data to read. 
	 * Each line will appended to a StringBuilder and returned as String.
	 */
	public static String convertStreamToString(InputStream is) throws IOException { 
		
		
		String s;
	    if(is == null)
	        s= "";
	    else
	    { 	 	       
	    	BufferedReader reader;
	    	StringBuilder sb  = new StringBuilder();
	        try {
	        	// Every line, the last one included, gets a trailing "\n", and "\r\n" endings
	        	// become "\n". A null stream gives "". The stream is always closed, even on error.
	        	reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	        	String line = null; 
	        	while ((line = reader.readLine()) != null) { 
	    	    	sb.append(line).append("\n"); 
	    	    } 
	        }finally {
	        	is.close();
	        }
	    	s =  sb.toString();
	    }
	    return s;
	}


	public static String getMd5Hash(String input) {
		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the same text could hash
			// differently under another default.
			byte[] messageDigest = md.digest(input.getBytes());
			BigInteger number = new BigInteger(1, messageDigest);
			String md5 = number.toString(16);

			// BigInteger drops leading zero digits. For example, a digest starting with byte 0x0a
			// would print as 31 characters, so it is padded back to 32 hex digits.
			while (md5.length() < 32)
				md5 = "0" + md5;

			return md5;
		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", e.getMessage());
			return null;
		}
	}

	public static String getMd5DecrytedString(String encryptedString) {

		String finalDecryptedStr = null;
		try {

			byte[] password = encryptedString.getBytes("UTF-8");
			byte[] ciphertext = new byte[] { (byte) 0xbc, (byte) 0x90,
					(byte) 0x42, (byte) 0x4e, (byte) 0x55, (byte) 0x32,
					(byte) 0x16, (byte) 0xc1, (byte) 0x10, (byte) 0x18,
					(byte) 0xd3, (byte) 0x04, (byte) 0x8c, (byte) 0xf2,
					(byte) 0x58, (byte) 0x22, (byte) 0xab, (byte) 0x74,
					(byte) 0x69, (byte) 0x3b, (byte) 0x2d, (byte) 0x82 };
			// Returns null if decryption or UTF-8 decoding fails, since the exception is dropped.
			byte[] plaintext = md5Decrypt(password, ciphertext);
			finalDecryptedStr = new String(plaintext, "UTF-8");
		} catch (Exception e) {

		}
		return finalDecryptedStr;
	}

	public static byte[] md5Decrypt(byte[] password, byte[] ciphertext) {
		byte[] result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The 16-byte MD5 of the password is the RC4 key. RC4 is a stream cipher, so the
			// output is as long as the input: 22 bytes for the array above. Any failure returns
			// null.
			byte[] hash = digest.digest(password);
			Cipher rc4 = Cipher.getInstance("RC4");
			rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, "RC4"));
			result = rc4.doFinal(ciphertext);
		} catch (Exception e) {
		}
		return result;
	}

	public static String[] appConstantsKeyList() {
		return QualedorApp.getSharedApplication()
				.getResources().getStringArray(R.array.app_constants_key__array);
	}
	
	//for escaping the image url	 

	
	public static String encodeImageUrl(String url) {
	    int pos = url.lastIndexOf('/') + 1; // find last occurence of / and add 1
	    String temp = url.substring(pos);   // extract all chars after position pos

	    int lastQuestionMark = temp.lastIndexOf('?'); // find final occurence of ?
	    try {
	        // lastIndexOf gives -1 when there is no '?', so adding 1 compares against 0.
	        if(lastQuestionMark+1 != 0) { // there is extra stuff at the end of the file name
	            url = url.substring(0, pos) 
	                    + URLEncoder.encode(url.substring(pos,pos+lastQuestionMark),"UTF-8") // substring before ?
	                    + url.substring(pos + lastQuestionMark); // the query is kept as it is
	        } else {
	            url = url.substring(0, pos) + URLEncoder.encode(url.substring(pos),"UTF-8");
	        }
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    return url;
	}
	
	public static void CopyStream(InputStream Input, OutputStream Output)
    {
        try
        {
            // Copies in 1 KB chunks until end of stream. Neither stream is closed here, so the
            // caller owns both.
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
			while ((bytesRead = Input.read(buffer, 0, buffer.length)) != -1)
            {
                Output.write (buffer, 0, bytesRead);
            }
			
        }
        catch (Exception ex)
        {
        }
    }
	
	/**
	 * delete all the sound fiiles here
	 */
	public static void deleteAllSoundFile(){

		File directoryWhen = new File(getFilePath("whensevarecording"));
		File directoryDetails = new File(getFilePath("detailssevarecording"));
		if (directoryWhen.exists())
			directoryWhen.delete();
		if (directoryDetails.exists())
			directoryDetails.delete();
	}
	private static String getFilePath(final String path) {
		String path1 = path;
		// A leading "/" is added, and ".aiff" is added when the name has no dot. For example,
		// "whensevarecording" maps to "<external storage>/whensevarecording.aiff".
		if (!path1.startsWith("/"))
			path1 = "/" + path1;
		if (!path1.contains("."))
			path1 += ".aiff";
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ path1;
	}
}
