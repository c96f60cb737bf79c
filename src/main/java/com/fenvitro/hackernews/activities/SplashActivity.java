package com.fenvitro.hackernews.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Entry activity that only forwards to MainActivity and removes itself, so back from MainActivity
 * leaves the app instead of returning here.
 */
public class SplashActivity extends AppCompatActivity {
	@Override
	protected void onCreate( @Nullable Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		Intent intent = new Intent( this, MainActivity.class );
		startActivity( intent );
		finish();//Finish this activity so it can get removed from the backstack
	}
}
