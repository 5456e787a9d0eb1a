/*
 * Base activity that inflates the toolbar layout and installs its Toolbar as the support action
 * bar, so getSupportActionBar() returns it after onCreate.
 */
package com.elrimex.aeropedia.toolbars;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elrimex.aeropedia.R;

public class ToolbarActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}
}
