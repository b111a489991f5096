// Stand-in for the platform SDK's web page screen (com.netease.ntunisdk.modules.ngwebviewgeneral),
// which is not served: a plain activity with no page of its own.
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.app.Activity;

public class NgWebviewActivity extends Activity {
}
