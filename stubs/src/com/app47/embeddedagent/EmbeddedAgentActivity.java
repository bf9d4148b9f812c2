// Stand-in for App47's embedded agent activity (com.app47.embeddedagent.EmbeddedAgentActivity),
// which is not served by Maven Central. SCBaseActivity extends it; the app calls only the members
// of android.app.Activity, so it adds nothing.
package com.app47.embeddedagent;

import android.app.Activity;

public class EmbeddedAgentActivity extends Activity {
}
