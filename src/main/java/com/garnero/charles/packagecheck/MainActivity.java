/*
 * Plain Activity subclass the tests expect as the first tab's content.
 */
package com.garnero.charles.packagecheck;

import android.app.Activity;

public class MainActivity extends Activity {
}
