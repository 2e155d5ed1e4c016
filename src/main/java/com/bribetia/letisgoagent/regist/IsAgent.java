/*
 * An Activity subclass with no behaviour of its own beyond the platform base class.
 */
package com.bribetia.letisgoagent.regist;

import android.app.Activity;

public class IsAgent extends Activity {

}
