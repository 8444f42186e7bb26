/*
 * An Activity that runs only the default creation step and sets no layout.
 */
package com.project.freelancehunt.login;

import android.app.Activity;
import android.os.Bundle;

public class UpdateBase extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
