// Stand-in for the Facebook sign-in and posting service that com.qualedor.share.SCShare reaches.
// Its small API is written from SCShare's needs, not copied from any SDK: openSession() grants a
// session and returns its token, publish() posts in that session. Each published post is written
// with all its fields to android.util.Log under the tag "FacebookStandIn" and kept in memory,
// where getPublishedPosts() reads it.
package standin.facebook;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class FacebookStandIn {

	private static final String TAG = "FacebookStandIn";

	private static String sessionToken;
	private static final List<Map<String, String>> publishedPosts = new ArrayList<Map<String, String>>();

	/**
	 * Signs the user in and returns the new session's token. The real service may return no token
	 * when the user declines; this stand-in always grants.
	 */
	public static synchronized String openSession() {
		sessionToken = UUID.randomUUID().toString();
		Log.i(TAG, "session granted: " + sessionToken);
		return sessionToken;
	}

	/**
	 * Publishes the fields as one post. Fails when the token is not the open session's.
	 */
	public static synchronized void publish(String token, Map<String, String> fields) throws IOException {
		if (sessionToken == null || !sessionToken.equals(token)) {
			throw new IOException("No open Facebook session for this token");
		}
		Map<String, String> post = new TreeMap<String, String>(fields);
		publishedPosts.add(post);
		Log.i(TAG, "published post " + publishedPosts.size() + ": " + post);
	}

	/**
	 * The posts published so far, oldest first.
	 */
	public static synchronized List<Map<String, String>> getPublishedPosts() {
		return new ArrayList<Map<String, String>>(publishedPosts);
	}
}
