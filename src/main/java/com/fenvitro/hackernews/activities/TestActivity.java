/*
 * A test screen with two buttons. The first fetches the top story ids, passes the first eight to
 * HybridApiKt.getStories and logs the count and each story's id and number of kids, or the error
 * message. The second shows the status bar, which is hidden before the layout is set.
 */
package com.fenvitro.hackernews.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.fenvitro.hackernews.R;
import com.fenvitro.hackernews.api.ApiError;
import com.fenvitro.hackernews.api.GetStoriesCallback;
import com.fenvitro.hackernews.api.HackerNewsFirebaseApi;
import com.fenvitro.hackernews.api.HybridApiKt;
import com.fenvitro.hackernews.customViews.BottomToolbar;
import com.fenvitro.hackernews.models.Story;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/*This class is used for testing. It is not part of the app's features.
 */
public class TestActivity extends BaseHNActivity
{
	private static final String TAG = "TestActivity";


	@Override
	protected void onCreate( @Nullable Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Hidden before setContentView, so the layout first draws without the status bar.
		hideStatusBar();

		setContentView( R.layout.activity_test );


		Button button1 = findViewById( R.id.btn_test_activity_1 );
		Button button2 = findViewById( R.id.btn_test_activity_2 );
		BottomToolbar bottomToolbar = findViewById( R.id.bottom_toolbar_test_activity );


		button1.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{

				HackerNewsFirebaseApi.getTopStoryIds( TestActivity.this, new HackerNewsFirebaseApi.GetTopStoriesCallback()
				{
					@Override
					public void success( ArrayList<Long> ids )
					{
						// Only the first eight ids are requested, which keeps the logged batch
						// small.
						HybridApiKt.getStories( TestActivity.this, ids.subList( 0, 8 ), new GetStoriesCallback()
						{
							@Override
							public void success( @NotNull ArrayList<Story> stories )
							{
								Log.d( TAG, "Got stories: " + stories.size() );

								for( int i = 0; i < stories.size(); i++ )
								{
									// Logs each story's id and kids count to check that the hybrid
									// API supplies both.
									Log.d( TAG, "Story ID: " + stories.get( i ).getHnId() + " kids:" + stories.get( i ).getKids().size() );
								}
							}

							@Override
							public void error( @NotNull ApiError error )
							{
								Log.e( TAG, "Got stories: " + error.getMessageFromResponse() );
							}
						} );
					}

					@Override
					public void error( ApiError error )
					{

					}
				} );
			}


		} );

		button2.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Restores the status bar that onCreate hid.
				showStatusBar();
			}
		} );

	}
}
