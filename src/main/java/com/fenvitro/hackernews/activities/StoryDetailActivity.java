/*
 * Shows one Hacker News story whose id arrives as the "storyId" extra, and finishes at once when
 * the intent carries no extras. The Firebase item gives the kids and descendants, the story itself
 * comes from the second API, and the two are merged before the title, byline, body and header
 * image are filled in. The bottom toolbar starts with buttons 1 to 3 disabled and a listener for
 * dark mode and back only; a successful load enables them and installs a full listener. The body
 * is either HTML rendered off the UI thread, with inline images fetched one by one through
 * ImageGetter and LoadImage, or the story URL in a WebView. The flags isWebViewShown,
 * webPageLoaded and webPageLoading are shared by the view toggle, the web client callbacks and
 * back handling.
 */
package com.fenvitro.hackernews.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvitro.hackernews.AppStatus;
import com.fenvitro.hackernews.R;
import com.fenvitro.hackernews.api.ApiError;
import com.fenvitro.hackernews.api.HackerNewsFirebaseApi;
import com.fenvitro.hackernews.api.HackerNewsNextabitApi;
import com.fenvitro.hackernews.customViews.BottomToolbar;
import com.fenvitro.hackernews.libraries.CustomWebViewClient;
import com.fenvitro.hackernews.models.HNItem;
import com.fenvitro.hackernews.models.Story;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ly.count.android.sdk.Countly;

public class StoryDetailActivity extends BaseHNActivity
{
	private static final String TAG = "StoryDetailActivity";

	/**
	 * Read with Bundle.getLong, so a missing "storyId" key gives 0 instead of failing.
	 */
	private Long storyId;

	private ConstraintLayout mainContainer;
	private ConstraintLayout container = null;
	private NestedScrollView nestedScrollView = null;
	private WebView webView = null;
	private WebView webViewReadable = null;

	private BottomToolbar bottomToolbar;

	/**
	 * Drives both the button 2 toggle and onBackPressed, which steps back through web history only
	 * while this is true.
	 */
	private boolean isWebViewShown = false;
	/**
	 * Set by the web client callbacks so that the story URL is loaded only once, however often the
	 * web view is toggled.
	 */
	private boolean webPageLoaded = false;
	private boolean webPageLoading = false;


	private TextView title = null;
	private TextView author = null;
	private TextView body = null;
	private ImageView headerImage = null;

	//Flags
	private boolean are_toolbars_visible = true;

	//Loading
	private LottieAnimationView animationView = null;


	/**
	 * Replaces a URLSpan with a ClickableSpan over the same range and flags, so a tap opens the
	 * link through an ACTION_VIEW intent in a new task instead of the default handling.
	 */
	protected void makeLinkClickable( Context context, SpannableStringBuilder strBuilder, final URLSpan span )
	{

		// Range and flags are read before removeSpan, because a detached span no longer reports a
		// position.
		int start = strBuilder.getSpanStart( span );
		int end = strBuilder.getSpanEnd( span );
		int flags = strBuilder.getSpanFlags( span );
		ClickableSpan clickable = new ClickableSpan()
		{
			public void onClick( View view )
			{
				Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( span.getURL() ) );
				browserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				context.startActivity( browserIntent );
			}
		};
		// The new span is attached before the old one is removed, so the link range is never left
		// without a span.
		strBuilder.setSpan( clickable, start, end, flags );
		strBuilder.removeSpan( span );
	}

	/**
	 * Renders HTML into the TextView with inline images and external-link handling; the N+
	 * overload takes a flags argument, older releases do not. The images download while the
	 * text is built, so that runs on a worker thread and only the result is set on the UI thread.
	 */
	protected void setTextViewHTML( final Context context, final TextView textView, final String html )
	{
		// A plain thread is used because ImageGetter blocks on each image download while fromHtml
		// runs.
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				CharSequence sequence;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					sequence = Html.fromHtml( html, 0, new ImageGetter(), null );
				} else
				{
					sequence = Html.fromHtml( html, new ImageGetter(), null );
				}
				// Copied into a mutable builder so that the spans can be swapped in place.
				final SpannableStringBuilder strBuilder = new SpannableStringBuilder( sequence );
				URLSpan[] urls = strBuilder.getSpans( 0, sequence.length(), URLSpan.class );
				for (URLSpan span : urls)
				{
					makeLinkClickable( context, strBuilder, span );
				}
				// TextView may only be changed on the UI thread, so only the finished text crosses
				// back.
				runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						textView.setText( strBuilder );
						// Without LinkMovementMethod the TextView ignores taps on ClickableSpans.
						textView.setMovementMethod( LinkMovementMethod.getInstance() );
					}
				} );
			}
		} ).start();
	}

	@Override
	protected void onCreate( @Nullable Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_story_detail );

		if (getIntent().getExtras() != null)
		{
			// getLong returns 0 when the extras exist but lack this key.
			storyId = getIntent().getExtras().getLong( "storyId" );
			mainContainer = findViewById( R.id.cl_story_details_container );
			animationView = findViewById( R.id.loading_animation );
			container = findViewById( R.id.cl_story_detail_container );
			webView = findViewById( R.id.webview_story_details );
			webViewReadable = findViewById( R.id.webview_story_readable_html );
			nestedScrollView = findViewById( R.id.scrollview_story_detail );
			bottomToolbar = findViewById( R.id.bottom_toolbar_story_detail );

			// Sets the icons before any data exists; null skips the check that disables comments
			// for a story with no descendants.
			setToolbarResources(null );

			headerImage = findViewById( R.id.iv_story_detail_header_image );
			title = findViewById( R.id.tv_story_detail_title );
			author = findViewById( R.id.tv_story_detail_author_publish_date );
			body = findViewById( R.id.tv_story_detail_body );

			// The same one-element list is passed to both API calls.
			List<Long> ids = new ArrayList<>();
			ids.add( storyId );

			Log.d( TAG, "Story ID: " + storyId );


			// The Firebase item supplies kids and descendants, then the story itself is fetched
			// from the second API and the two are merged; an error from either call, or a story
			// the second API doesn't list, hides the loading view and says so.
			HackerNewsFirebaseApi.getItem( this, ids.get(0), new HackerNewsFirebaseApi.GetItemCallback()
			{
				@Override
				public void success( final HNItem item )
				{
					HackerNewsNextabitApi.getStories( StoryDetailActivity.this, ids, new HackerNewsNextabitApi.GetStoriesCallback()
					{
						@Override
						public void success( ArrayList<Story> stories )
						{
							// An empty result goes through the same error path as a failed
							// request, which hides the loading animation and shows a toast.
							if (stories.isEmpty())
							{
								error( new ApiError( 404, "", "Story not found" ) );
								return;
							}
							final Story story = stories.get(0);
							// Only kids and descendants come from the Firebase item; every other
							// field is from the second API.
							story.setKids( item.getKids() );
							story.setDescendants( item.getDescendants() );

							// Swaps the loading animation for the article once data is present.
							animationView.setVisibility( View.GONE );
							nestedScrollView.setVisibility( View.VISIBLE );

							// Button 1 comments, 2 web view toggle, 3 share, 4 dark mode, the
							// title back. These three start disabled further down and are enabled
							// only once the story has loaded.
							bottomToolbar.enableButton( BottomToolbar.BUTTON_IDS.BUTTON_1 );
							bottomToolbar.enableButton( BottomToolbar.BUTTON_IDS.BUTTON_2 );
							// The setToolbarResources call right after this may disable button 1
							// again when descendants is 0, so the buttons must be enabled first.
							bottomToolbar.enableButton( BottomToolbar.BUTTON_IDS.BUTTON_3 );
							//Set default for all toolbars
							setToolbarResources( story );

							if (story != null)
							{
								// A story without text has nothing to show in article form, so it
								// opens straight in the web view and the toggle is disabled.
								if (!story.hasText())
								{
									//Body content is in story.getUrl();
									setIsWebViewVisible( true, story );

									bottomToolbar.disableButton( BottomToolbar.BUTTON_IDS.BUTTON_2 );
								}

								title.setText( story.getTitle() );

								String authorName = (story.getAuthors().size() > 0) ? story.getAuthors().get(0) : "";
								String publish_date = (!story.getPublishDateString().equals( "" )) ? story.getPublishDateString() : "";

								String authorText;
								// Builds the byline: author "a" with date "d" gives "- a. d", only
								// the author gives "- a", only the date gives "- d", and neither
								// hides the view.
								if (!authorName.equals( "" ) && !publish_date.equals( "" ))
								{
									authorText = "- " + authorName + ". " + publish_date;
								} else if (!authorName.equals( "" ) && publish_date.equals( "" ))
								{
									authorText = "- " + authorName;
								} else if (authorName.equals( "" ) && !publish_date.equals( "" ))
								{
									authorText = "- " + publish_date;
								} else
								{
									authorText = "";
								}

								if (!authorText.equals( "" ))
								{
									author.setText( authorText );
								} else
								{
									author.setVisibility( View.GONE );
								}

								//Set story body text
								if (story.getHtml() != null && !story.getHtml().equals( "" ))
								{
									// Set asynchronously, so the body stays empty until the HTML
									// and its images are ready.
									setTextViewHTML( StoryDetailActivity.this, body, story.getHtml() );
								} else
								{
									Log.d( TAG, "Couldn't find html for this story" );
									// Falls back to plain text when the story has no HTML.
									body.setText( story.getText() );
								}

								// Without a header image the image view is hidden and the title
								// gets its own padding so that it does not sit against the screen
								// edge.
								if (story.getImageUrl().equals( "" ))
								{
									Log.d( TAG, "No header image" );
									headerImage.setVisibility( View.GONE );


									// Convert dp values to pixels so they are screen density independent
									float density = getResources().getDisplayMetrics().density;
									// At density 2.0 this gives 48 px on each side and 80 px on
									// top.
									int dpValue = (int) (24 * density);
									int topPaddingDpValue = (int) (40 * density);
									title.setPadding( dpValue, topPaddingDpValue, dpValue, 0 );
								} else
								{
									// Ion loads the image into the view asynchronously.
									Ion.with( headerImage ).load( story.getImageUrl() );
								}

								bottomToolbar.setTitle( "BACK" );
								// Replaces the limited listener installed further down in onCreate
								// with one that also handles comments, the web toggle and share.
								bottomToolbar.setButtonClickListener( new BottomToolbar.ButtonClickListener()
								{
									@Override
									public void buttonClicked( int type )
									{
										switch (type)
										{
											case BottomToolbar.BUTTON_IDS.BUTTON_1:
												//Comments
												Intent mIntent = new Intent( StoryDetailActivity.this, CommentsActivity.class );
												mIntent.putExtra( "story", story );
												startActivity( mIntent );
												break;

											case BottomToolbar.BUTTON_IDS.BUTTON_2:
												//WebView
												if (story.hasText())
												{
													setIsWebViewVisible( !isWebViewShown, story );
												}
												break;

											case BottomToolbar.BUTTON_IDS.BUTTON_3:
												//Share
												Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND );
												shareIntent.setType( "text/plain" );
												// The share chooser is cleared from the task if the
												// task is reset.
												shareIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
												shareIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, story.getTitle() );
												// The story URL is shared, not the article body.
												shareIntent.putExtra( android.content.Intent.EXTRA_TEXT, story.getUrl() );

												HashMap<String, String> seg = new HashMap<>();
												seg.put( "story", story.getTitle() );
												Countly.sharedInstance().recordEvent( "sharedStory", seg, 1 );


												startActivity( Intent.createChooser( shareIntent, "Share" ) );
												break;

											case BottomToolbar.BUTTON_IDS.BUTTON_4:
												// Flips the stored mode first, then reapplies
												// colours and icons from the new value.
												AppStatus.setIsDarkMode( StoryDetailActivity.this, !AppStatus.isDarkMode() );
												setDarkMode( AppStatus.isDarkMode() );
												sendModeSwitchEvent();
												break;

											case BottomToolbar.BUTTON_IDS.TITLE_TEXT:
												//Back
												onBackPressed();
												break;

										}
									}
								} );

								// Counted as a read only after the story has been fully displayed.
								HashMap<String, String> seg = new HashMap<>();
								seg.put( "story", story.getTitle() );
								Countly.sharedInstance().recordEvent( "readStory", seg, 1 );

							}
						}

						@Override
						public void error( ApiError error )
						{
							showLoadError();
						}

						@Override
						public void onStart()
						{

						}
					} );
				}

				@Override
				public void error( ApiError error )
				{
					showLoadError();
				}
			} );


			// Initial toolbar state while the request is pending: buttons 1 to 3 are disabled
			// until the success callback enables them.
			bottomToolbar.setTitle( "BACK" );
			bottomToolbar.disableButton( BottomToolbar.BUTTON_IDS.BUTTON_1 );
			bottomToolbar.disableButton( BottomToolbar.BUTTON_IDS.BUTTON_2 );
			bottomToolbar.disableButton( BottomToolbar.BUTTON_IDS.BUTTON_3 );
			// Handles only dark mode and back until a successful load installs the full listener.
			bottomToolbar.setButtonClickListener( new BottomToolbar.ButtonClickListener()
			{
				@Override
				public void buttonClicked( int type )
				{
					switch (type)
					{
						case BottomToolbar.BUTTON_IDS.BUTTON_4:
							AppStatus.setIsDarkMode( StoryDetailActivity.this, !AppStatus.isDarkMode() );
							setDarkMode( AppStatus.isDarkMode() );
							sendModeSwitchEvent();
							break;

						case BottomToolbar.BUTTON_IDS.TITLE_TEXT:
							//Back
							onBackPressed();
							break;

					}
				}
			} );


			//Set dark and light mode set values
			setDarkMode( AppStatus.isDarkMode() );


			// Scrolling up shows the toolbar and scrolling down or not moving hides it; scrollY
			// going from 300 to 250 shows it.
			nestedScrollView.setOnScrollChangeListener( new NestedScrollView.OnScrollChangeListener()
			{
				@Override
				public void onScrollChange( NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY )
				{
					//Set the bottom toolbar to appear when the scroll direction is up and disappear when it's down
					setToolbarVisibility( scrollY < oldScrollY );
				}
			} );

			// A tap on the content flips the toolbar, which relies on are_toolbars_visible
			// matching what is on screen.
			container.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					setToolbarVisibility( !are_toolbars_visible );
				}
			} );
		} else
		{
			//Nothing was passed from the previous activity
			finish();
		}
	}

	/**
	 * Leaves the scroll view hidden, so only the toast tells the user why the screen is empty.
	 */
	private void showLoadError()
	{
		animationView.setVisibility( View.GONE );
		Toast.makeText( this, "Could not load the story", Toast.LENGTH_LONG ).show();
	}

	private void setToolbarVisibility( boolean set_visible )
	{
		// The flag is kept in step with the toolbar so that the tap toggle flips from the real
		// state.
		are_toolbars_visible = set_visible;
		if (set_visible)
		{
			bottomToolbar.show();
		} else
		{
			bottomToolbar.hide();
		}
	}

	/**
	 * Button 4 shows the icon of the mode it switches to, so dark mode shows the light-mode icon.
	 */
	private void setToolbarResources( Story story )
	{
		bottomToolbar.setButtonResource( BottomToolbar.BUTTON_IDS.BUTTON_1, R.drawable.comments );
		if (story != null)
		{
			if (story.getDescendants() == 0) bottomToolbar.disableButton( BottomToolbar.BUTTON_IDS.BUTTON_1 );
		}
		bottomToolbar.setButtonResource( BottomToolbar.BUTTON_IDS.BUTTON_2, R.drawable.web_view );
		bottomToolbar.setButtonResource( BottomToolbar.BUTTON_IDS.BUTTON_3, R.drawable.share );
		bottomToolbar.setButtonResource( BottomToolbar.BUTTON_IDS.BUTTON_4, AppStatus.isDarkMode() ? R.drawable.lightmode : R.drawable.darkmode );
	}

	/**
	 * Shows or hides the web view in place of the article; showing also records an analytics
	 * event, swaps the toggle icon and shows the status bar.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setIsWebViewVisible( boolean is_web_view_shown, final Story story )
	{
		isWebViewShown = is_web_view_shown;
		if (is_web_view_shown)
		{
			HashMap<String, String> segmentation = new HashMap<>();
			segmentation.put( "story", story.getTitle() );
			Countly.sharedInstance().recordEvent( "switchToWebView", segmentation, 1 );

			bottomToolbar.setButtonResource( BottomToolbar.BUTTON_IDS.BUTTON_2, R.drawable.article_view );
			showStatusBar();
			nestedScrollView.setVisibility( View.GONE );
			webView.setVisibility( View.VISIBLE );
			Rect rectangle = new Rect();
			Window window = this.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame( rectangle );
			// The top of the visible display frame is the status bar height, used as the web
			// view's top margin so the page is not drawn under the status bar.
			int statusBarHeight = rectangle.top;

			ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) webView.getLayoutParams();

			layoutParams.setMargins( 0, statusBarHeight, 0, 0 );
			webView.setLayoutParams( layoutParams );
			// The URL is loaded only if no earlier load has started or finished, so toggling back
			// and forth keeps the page and its history.
			if (!webPageLoaded && !webPageLoading)
			{
				webView.getSettings().setJavaScriptEnabled( true );
				final CustomWebViewClient webViewClient = new CustomWebViewClient();
				webViewClient.setCallback( new CustomWebViewClient.WebViewPageLoadCallback()
				{
					@Override
					public void started()
					{
						// These flags stop later toggles from loading the URL again.
						webPageLoading = true;
						webPageLoaded = false;
						bottomToolbar.setLoadingStatus( StoryDetailActivity.this, true );
					}

					@Override
					public void finished()
					{
						// The toolbar loading indicator is turned off once the page finishes.
						webPageLoading = false;
						webPageLoaded = true;
						bottomToolbar.setLoadingStatus( StoryDetailActivity.this, false );
					}
				} );

				webView.setWebViewClient( webViewClient );

				webView.loadUrl( story.getUrl() );
			}

		} else
		{
			// Hiding only swaps visibility; the web page stays loaded for the next toggle.
			bottomToolbar.setButtonResource( BottomToolbar.BUTTON_IDS.BUTTON_2, R.drawable.web_view );

			nestedScrollView.setVisibility( View.VISIBLE );
			webView.setVisibility( View.GONE );

		}
	}

	private void setDarkMode( boolean is_dark_mode )
	{
		// The base class handles shared dark-mode styling and is told whether the toolbar is
		// visible.
		baseDarkMode( is_dark_mode, bottomToolbar.isVisible() );

		if (is_dark_mode)
		{
			mainContainer.setBackgroundColor( getResources().getColor( R.color.black ) );
			container.setBackgroundColor( getResources().getColor( R.color.black ) );
			title.setTextColor( getResources().getColor( R.color.textTitleUnreadDarkMode ) );
			author.setTextColor( getResources().getColor( R.color.textByLineUnreadDarkMode ) );
			body.setTextColor( getResources().getColor( R.color.textBodyUnreadDarkMode ) );
			bottomToolbar.setButtonResource( BottomToolbar.BUTTON_IDS.BUTTON_4, R.drawable.lightmode );
		} else
		{
			//Set background colors
			mainContainer.setBackgroundColor( getResources().getColor( R.color.white ) );
			container.setBackgroundColor( getResources().getColor( R.color.white ) );
			//Set text colors
			title.setTextColor( getResources().getColor( R.color.textTitleUnreadLightMode ) );
			author.setTextColor( getResources().getColor( R.color.textByLineUnreadLightMode ) );
			body.setTextColor( getResources().getColor( R.color.textBodyUnreadLightMode ) );
			//Dark switch
			bottomToolbar.setButtonResource( BottomToolbar.BUTTON_IDS.BUTTON_4, R.drawable.darkmode );
		}
	}

	//So that dark mode is correct when we return to this activity
	@Override
	protected void onResume()
	{
		super.onResume();
		// The mode may have changed in another activity while this one was in the background.
		setDarkMode( AppStatus.isDarkMode() );
	}

	@Override
	public void onBackPressed()
	{
		// Back first walks the web view's history, but only while it is on screen; from article
		// view it always finishes.
		if (isWebViewShown && webView.canGoBack())
		{
			webView.goBack();
		} else
		{
			finish();
		}
	}

	/**
	 * Downloads one image in the background; an IOException is printed and a null bitmap is
	 * returned.
	 */
	class LoadImage extends AsyncTask<String, Void, Bitmap>
	{

		private LevelListDrawable mDrawable;

		@Override
		protected Bitmap doInBackground( String... args )
		{
			Bitmap bitmap = null;
			try
			{
				URL url = new URL( args[0] );

				// The stream is closed only on success; an exception skips the close.
				InputStream inputStream = url.openConnection().getInputStream();
				bitmap = BitmapFactory.decodeStream( inputStream );
				inputStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute( Bitmap bitmap )
		{
			Log.d( TAG, "onPostExecute drawable " + mDrawable );
			Log.d( TAG, "onPostExecute bitmap " + bitmap );
			// Runs on the UI thread after each successful download.
			if (bitmap != null)
			{
				Log.d( TAG, "onPostExecuteafter" + bitmap );

				// Setting the same text again redraws the TextView.
				CharSequence styledText = body.getText();

				// Re-setting the text refreshes the TextView
				body.setText( styledText );
			}
		}
	}

	/**
	 * Called by Html.fromHtml for each image in the story HTML, on the worker thread that
	 * setTextViewHTML starts.
	 */
	public class ImageGetter implements Html.ImageGetter
	{
		@Override
		public Drawable getDrawable( String source )
		{

			Log.d( "source", source );
			Bitmap bitmap = null;
			try
			{
				// get blocks until the download finishes, so each image is fetched in turn before
				// fromHtml continues.
				bitmap = new LoadImage().execute( source ).get();


			} catch (InterruptedException e)
			{
				e.printStackTrace();
			} catch (ExecutionException e)
			{
				e.printStackTrace();
			}

			int leftMargin = 24;//dp

			// Turns the 24 dp margin into pixels; at density 3.0 this is 72 px, leaving 1080 − 144
			// = 936 px on a 1080 px screen.
			float pixels = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, leftMargin, getResources().getDisplayMetrics() );


			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics( metrics );

			int screenWidth = metrics.widthPixels;

			Drawable drawable = new BitmapDrawable( getResources(), bitmap );
			int realImageWidth = drawable.getIntrinsicWidth();

			// On that 936 px width, an image 600 px wide gets diff 168, so its bounds run from 168
			// to 768 and it is centred.
			if (realImageWidth < (screenWidth - ((int) pixels * 2)))
			{
				// Center images narrower than the available width
				int diff = ((screenWidth - ((int) pixels * 2)) - drawable.getIntrinsicWidth()) / 2;
				drawable.setBounds( diff, 0 /*top*/, screenWidth - diff - ((int) pixels * 2), drawable.getIntrinsicHeight() /*bottom*/ );
			} else
			{
				// Scale wider images down to the available width
				int bounds_width = screenWidth - ((int) pixels * 2);
				// Keeps the aspect ratio: a 1200 × 800 image becomes 936 × 624.
				int bounds_height = drawable.getIntrinsicHeight() * bounds_width / drawable.getIntrinsicWidth();
				drawable.setBounds( 0, 0, bounds_width, bounds_height );

			}

			return drawable;
		}
	}
}
