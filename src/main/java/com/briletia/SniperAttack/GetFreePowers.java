/*
 * Shows a screen where the player earns free power-ups by sharing the game (like, post, tweet,
 * email) or by watching reward videos, with a list of offers loaded from a server. A transparent
 * SurfaceView on top draws a two-part shutter on the GameLoop thread: the halves slide apart once
 * startGame is set one second after onCreate, and the back arrow slides them shut again, after
 * which backToMainMenu opens MainMenu. Share progress lives in the default SharedPreferences flags
 * fbLike, fbPost, tweetPost and emailPost. When at least three are set, wonDialog appears and
 * onDestroy credits the reward and clears powerNotGiven. onResume starts background threads that
 * fill the offer list and compare a stored server time to reset Splash.chkOfferClick. intentPassed
 * tells onPause to keep MusicService playing when this screen itself starts the next screen.
 */
package com.briletia.SniperAttack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The JavaScript warning is suppressed because the like button enables JavaScript on the dialog's
 * WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class GetFreePowers extends Activity implements SurfaceHolder.Callback{
	/**
	 * Static shutter halves from the layout; surfaceCreated hides them so only the shutter drawn
	 * on the surface shows.
	 */
	LinearLayout shutterXML1,shutterXML2;
	ImageView shareAndGet,video;
	/**
	 * Set just before this activity starts MainMenu or opens the video chooser, so that the
	 * following onPause leaves the music service running; onPause clears it again every time.
	 */
	boolean intentPassed=false;
	FacebookConnector1 facebookConnector;
	/**
	 * Created on the UI thread by showLocalAds; stays null until the offer list has loaded.
	 */
	OfferAdepter adapter=null;
	AdColonyHelper adcolony;
	/**
	 * adIsReady is set once adcolony reports a ready ad, and it gates the video button. stop ends
	 * LoadVideo polling; it is set 20 s after polling starts, and also in onDestroy.
	 */
	boolean adIsReady=false,stop=false;
	/**
	 * True from the back-arrow press until doDraw finishes the closing slide.
	 */
	boolean shutter=false;
	/**
	 * downward stays 1 until the closing slide completes. change is how far, in pixels, each
	 * closing half has moved in from its screen edge.
	 */
	int downward=1,change=0;
	/**
	 * Built with the activity on the main thread, so anything posted to it runs there.
	 */
	Handler handler=new Handler();
	/**
	 * Ends the shutter thread and switches to MainMenu with no transition. gameLoop may already be
	 * null after surfaceDestroyed, which is why the stop call is wrapped.
	 */
	Runnable backToMainMenu=new Runnable() {

		@Override
		public void run() {
			try
    	    {
    	    	gameLoop.safeStop();
    	    }
			catch(Exception e){}
			
			intentPassed=true;
			Intent i = new Intent(getApplicationContext(),MainMenu.class);
			startActivity(i);
			finish();
			overridePendingTransition(0,0);
		}
	};
	private SurfaceView surface;
	private SurfaceHolder holder;
	private GameLoop gameLoop;
	
	/**
	 * shutterUp and upward1 mark the opening slide as running. change1 is how far the opening
	 * halves still cover the screen, counting down from a full half height.
	 */
	boolean shutterUp=false;
	int upward1=1,change1;
	
	/**
	 * gone is set once the opening halves have left the screen, which stops their drawing.
	 * startGame holds the opening for the first second. wonDialogShown limits the win dialog to
	 * once per instance.
	 */
	boolean gone=false,startGame=false,wonDialogShown=false;
	/**
	 * Lets the onResume share prompt appear only on the first resume of this instance.
	 */
	int showThis=1;
	/**
	 * Key 1 holds the bottom shutter image and key 2 the top one. surfaceCreated creates the map
	 * empty, and doDraw loads the images on first use.
	 */
	SparseArray<Bitmap> bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_free_powers);
		
		// Starts fully closed at 175/320 of the height. At a height of 320 this is 175, and each
		// frame removes 17: 175, 158, … 5, -12. The next frame then ends the opening, about 12
		// frames at 30 fps.
		change1=Splash.screenHeight*175/320;
		shutterUp=true;
		
		surface = (SurfaceView)findViewById(R.id.surfaceView1);
    	// Drawing on top with a transparent format lets cleared pixels show the buttons and list
    	// beneath the shutter.
    	surface.setZOrderOnTop(true);
    	holder = surface.getHolder();
    	holder.setFormat(PixelFormat.TRANSPARENT);
    	// surfaceCreated, triggered through this callback, starts the GameLoop that animates the
    	// shutter.
    	surface.getHolder().addCallback(this);
		
    	// Keeps the shutter closed for one second before doDraw starts opening it.
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				startGame=true;
			}
		}, 1000);
		
		// If the helper cannot be built, adcolony stays null; the later isAdReady and video calls
		// then throw into their own catch blocks.
		try
		{
		adcolony = new AdColonyHelper(getApplicationContext(),this);
		}
    	catch(Exception |Error e){}
    	
    	/*----------------------------------Facebook-------------------------------------*/
  		facebookConnector = new FacebookConnector1("YOUR_FACEBOOK_APP_ID", this, this, new String[] {
  				"publish_stream" });

	}
	@Override
	protected void onStart()
	{
		super.onStart();
		
		shutterXML1=(LinearLayout)findViewById(R.id.linearLayout79);
		shutterXML2=(LinearLayout)findViewById(R.id.linearLayout83);
		shareAndGet=(ImageView)findViewById(R.id.imageView1);
		// Sizes scale from a 480×320 design. At 960×640 the share button becomes 302·2 = 604 by
		// 31·2 = 62 pixels.
		shareAndGet.getLayoutParams().width=Splash.screenWidth*302/480;
		shareAndGet.getLayoutParams().height=Splash.screenHeight*31/320;
		
		video=(ImageView)findViewById(R.id.imageView3);
		video.getLayoutParams().width=Splash.screenWidth*180/480;
		video.getLayoutParams().height=Splash.screenHeight*37/320;
		// An alpha of 100 out of 255 dims the video button until an ad is known to be ready.
		video.setAlpha(100);
		try
		{
		// With no ready ad and a connection, LoadVideo polls for ads every 2 s. The delayed
		// runnable sets stop after 20 s to end that polling. With no connection, the button stays
		// dim.
		if(!adcolony.isAdReady()){
			if(checkInternetConnection())
			 {
				stop=false;
				LoadVideo load=new LoadVideo();
				load.start();
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						stop=true;
					}
				}, 20000);
			 }
		}
		else{
			adIsReady=true;
			video.setAlpha(255);
		}
		}catch(Exception |Error e){}
		FrameLayout background=(FrameLayout)findViewById(R.id.background);
		
		ImageView back=(ImageView)findViewById(R.id.imageView2);
		back.getLayoutParams().width=Splash.screenWidth*38/480;
		back.getLayoutParams().height=Splash.screenHeight*38/320;
		
		try
		{
			// High-resolution art is chosen only when Splash.heapSize exceeds 28 and both screen
			// sizes divided by Splash.dpi reach 480 by 320; otherwise standard art is used.
			if(Splash.heapSize > 28 && Splash.screenHeight/Splash.dpi >= 320.0f && Splash.screenWidth/Splash.dpi >= 480.0f)
			{
				try
				{
					background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/get_free_powers_bg_retina.png")));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
				shareAndGet.setImageResource(R.drawable.share_get_free_powers_retina);
				video.setImageResource(R.drawable.watch_video_free_retina);
				
				back.setImageResource(R.drawable.arrrow_1_retina);
			}
			else
			{
				try
				{
					background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/get_free_powers_bg.png")));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				shareAndGet.setImageResource(R.drawable.share_get_free_powers);
				video.setImageResource(R.drawable.watch_video_free);
				
				back.setImageResource(R.drawable.arrrow_1);
			}
		}catch(Exception e){}catch(Error e){try
		{
		try
		{
			background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/get_free_powers_bg.png")));
		}catch(Exception e1)
		{
			e1.printStackTrace();
		}
		shareAndGet.setImageResource(R.drawable.share_get_free_powers);
		video.setImageResource(R.drawable.watch_video_free);
		
		back.setImageResource(R.drawable.arrrow_1);
		}catch(Error e1){}}
		
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
		// powerNotGiven defaults to true. Once onDestroy has granted the reward, it is false, and
		// the share button is faded to half alpha, with fillAfter keeping the fade after the
		// animation ends.
		boolean powerNotGiven=setting.getBoolean("powerNotGiven", true);
		if(powerNotGiven==false)
		{
			AlphaAnimation alphaAnimation = new AlphaAnimation(0,0.5f);
			alphaAnimation.setFillAfter(true);
			shareAndGet.startAnimation(alphaAnimation);
		}
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Disables itself and, below, the other buttons, so only one closing slide and one
				// switch to MainMenu can start.
				back.setEnabled(false);
				try
				{
					// Empties the offer list and drops its adapter before leaving. If offers never
					// loaded, adapter is null; the catch handles that and requests a collection.
					ListView offers;
					offers=(ListView) findViewById(R.id.listView1);
					offers.removeAllViewsInLayout();
					offers.setAdapter(null);
					adapter.clearData();
					adapter=null;
				}catch(Exception e){e.printStackTrace();System.gc();}
				shareAndGet.setEnabled(false);
				video.setEnabled(false);
				if(MainMenu.soundStatus)
					SoundManager.playSound(9,1);
				
				// Starts the closing phase in doDraw, which ends by posting backToMainMenu.
				shutter=true;
				
				if(MainMenu.soundStatus)
					SoundManager.playSound(8,1);
			}
		});
		
		video.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// With a ready ad, a dialog offers three videos, one per power; otherwise an alert
				// asks the player to check back later.
				if(adIsReady)
				{
					video.setEnabled(false);
					
					if(MainMenu.soundStatus)
						SoundManager.playSound(9,1);
					
					
					// Keeps the music service running across the onPause caused by the video or
					// dialog.
					intentPassed=true;
					
					
					final Dialog d = new Dialog(GetFreePowers.this,R.style.transperentTheme);
					d.setContentView(R.layout.video_dialog);
					
					final LinearLayout background=(LinearLayout)d.findViewById(R.id.background);
					
					try
					{
						// The same resolution test as in onStart picks the video dialog
						// background.
						if(Splash.heapSize > 28 && Splash.screenHeight/Splash.dpi >= 320.0f && Splash.screenWidth/Splash.dpi >= 480.0f)
						{
							try
							{
								background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/watch_video_bg_retina.png")));
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							try
							{
								background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/watch_video_bg.png")));
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					catch(Exception e){}
					catch(Error e){try{try
					{
						background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/watch_video_bg.png")));
					}catch(Exception e1)
					{
						e1.printStackTrace();
					}}catch(Error e1){}}
					
					final ImageView no=(ImageView)d.findViewById(R.id.imageView1);
					no.getLayoutParams().width=Splash.screenWidth*125/480;
					no.getLayoutParams().height=Splash.screenHeight*28/320;
					no.setBackgroundResource(R.drawable.no_thanks_retina);

					final LinearLayout v_locate=(LinearLayout)d.findViewById(R.id.v_locate);
					final LinearLayout v_zoom=(LinearLayout)d.findViewById(R.id.v_zoom);
					final LinearLayout v_night=(LinearLayout)d.findViewById(R.id.v_night);
					try{
					v_locate.setBackgroundResource(R.drawable.play);
					v_zoom.setBackgroundResource(R.drawable.play);
					v_night.setBackgroundResource(R.drawable.play);
					}catch(Exception |Error e){}
					
					// The dialog is shown before its listeners are attached; they are all set
					// before any tap can reach them.
					d.show();
					
					// Dismissal, from any choice, re-enables the video button and detaches the
					// dialog's drawables.
					d.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							video.setEnabled(true);
							unbindDrawables(d.findViewById(R.id.background));
							System.gc();
						}
					});
					
					// Each of the three choices marks itself pressed, disables the others and the
					// no button so only one video starts, then dismisses and asks adcolony for the
					// matching video, always with the argument 2.
					v_locate.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							try{
							v_locate.setBackgroundResource(R.drawable.play_1);
							v_zoom.setEnabled(false);
							v_night.setEnabled(false);
							no.setEnabled(false);
							d.dismiss();
							if(MainMenu.soundStatus)
								SoundManager.playSound(9,1);
							adcolony.locate(2);
							}catch(Exception |Error e){}
						}
					});
					
					v_zoom.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							try{
							v_zoom.setBackgroundResource(R.drawable.play_1);
							v_locate.setEnabled(false);
							v_night.setEnabled(false);
							no.setEnabled(false);
							d.dismiss();
							if(MainMenu.soundStatus)
								SoundManager.playSound(9,1);
							adcolony.zoom(2);
							}catch(Exception |Error e){}
						}
					});
					
					v_night.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							try{
							v_night.setBackgroundResource(R.drawable.play_1);
							v_zoom.setEnabled(false);
							v_locate.setEnabled(false);
							no.setEnabled(false);
							d.dismiss();
							if(MainMenu.soundStatus)
								SoundManager.playSound(9,1);
							adcolony.night(2);
							}catch(Exception |Error e){}
						}
					});
					
					// Declining disables all four choices before dismissing, so a second tap
					// cannot reach them during the dismiss.
					no.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							try{
							no.setBackgroundResource(R.drawable.no_thanks_1_retina);
							no.setEnabled(false);
							v_night.setEnabled(false);
							v_zoom.setEnabled(false);
							v_locate.setEnabled(false);
							if(MainMenu.soundStatus)
								SoundManager.playSound(9,1);
						    d.dismiss();
							}catch(Exception |Error e){}
						}
					});
				 }
				else
				{
					// Reached when no ad was ready at the time of the tap, including after
					// LoadVideo gave up.
					AlertDialog.Builder builder = new AlertDialog.Builder(GetFreePowers.this);
					builder.setMessage("The videos are currently being retrieved, please check back in 2 minutes to see if any videos are available today. \n\n If no videos are available after a few minutes, then please check back tomorrow to see the latest videos.")
				       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				           @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	   dialog.dismiss();
				        	   System.gc();
				           }
				       });
					AlertDialog alert = builder.create();
					alert.show();
				}
				
			}
		});
		
		
		shareAndGet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
	   	   		
	   			SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
	   			boolean powerNotGiven=setting.getBoolean("powerNotGiven", true);
	   			// Once the reward has been granted, taps on the faded button do nothing.
	   			if(powerNotGiven)
	   			{
	   				
	   				if(MainMenu.soundStatus)
	   					SoundManager.playSound(9,1);
		   			try{
		   			// Disabled until the share dialog's dismiss listener re-enables it, which
		   			// blocks stacked dialogs.
		   			shareAndGet.setEnabled(false);
		   			shareClick();
		   			}catch(Exception |Error e){}
	   			}
				
			}
		});
	}
	/**
	 * Builds the share dialog with like, post and email buttons and four status marks, one per
	 * flag, including tweetPost. Nothing in this dialog sets tweetPost; onResume sets it from
	 * PrepareRequestTokenActivity.TWEETRESPONSE.
	 */
	public void shareClick()
	{
		// One editor serves all three buttons. Each button commits its own flag, which the status
		// marks and the three-of-four count read back.
		final SharedPreferences	sharedData=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final SharedPreferences.Editor	editData = sharedData.edit();
		
		final Dialog	d= new Dialog(this,R.style.transperentTheme);
		d.setContentView(R.layout.share_n_get);
		
		final FrameLayout background=(FrameLayout)d.findViewById(R.id.background);
		try
		{
			if(Splash.heapSize > 28 && Splash.screenHeight/Splash.dpi >= 320.0f && Splash.screenWidth/Splash.dpi >= 480.0f)
			{
				try
				{
					background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/share_popup_screens_retina.png")));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/share_popup_screens.png")));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch(Exception e){}
		catch(Error e){try{try
		{
			background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/share_popup_screens.png")));

		}catch(Exception e1)
		{
			e1.printStackTrace();
		}}catch(Error e1){}}
		
		final ImageView no=(ImageView)d.findViewById(R.id.imageView1);
		no.getLayoutParams().width=Splash.screenWidth*125/480;
		no.getLayoutParams().height=Splash.screenHeight*28/320;
		try{no.setBackgroundResource(R.drawable.no_thanks_retina);}catch(Exception |Error e){}

		final LinearLayout like=(LinearLayout)d.findViewById(R.id.like);
		final LinearLayout post=(LinearLayout)d.findViewById(R.id.post);
		final LinearLayout share=(LinearLayout)d.findViewById(R.id.share);
		
		final LinearLayout likeStatus=(LinearLayout)d.findViewById(R.id.likeStatus);
		final LinearLayout postStatus=(LinearLayout)d.findViewById(R.id.postStatus);
		final LinearLayout tweetStatus=(LinearLayout)d.findViewById(R.id.tweetStatus);
		final LinearLayout shareStatus=(LinearLayout)d.findViewById(R.id.shareStatus);
		
		try
		{
			// Each mark shows active when its flag is already true, so a reopened dialog shows
			// earlier progress.
			boolean fbLike=sharedData.getBoolean("fbLike", false);
			if(fbLike){
					likeStatus.setBackgroundResource(R.drawable.active_retina);
				}
			else{
					likeStatus.setBackgroundResource(R.drawable.disable_retina);
				}
		}
		catch(Exception |Error e){}
		
		try{
			boolean fbPost=sharedData.getBoolean("fbPost", false);
			if(fbPost){
			postStatus.setBackgroundResource(R.drawable.active_retina);
			}else{
				postStatus.setBackgroundResource(R.drawable.disable_retina);
			}
		}
		catch(Exception |Error e){}
		
		try{
	   		boolean emailPost=sharedData.getBoolean("emailPost", false);
			if(emailPost){
			shareStatus.setBackgroundResource(R.drawable.active_retina);
			}else{
				shareStatus.setBackgroundResource(R.drawable.disable_retina);
			}
		}
		catch(Exception |Error e){}
		try{
			boolean tweetPost=sharedData.getBoolean("tweetPost", false);
			if(tweetPost){
				tweetStatus.setBackgroundResource(R.drawable.active_retina);
			}
			else{
				tweetStatus.setBackgroundResource(R.drawable.disable_retina);
			}
		}
		catch(Exception |Error e){}
		
		d.show();
		
		// Re-enables the share button and drops the large background bitmap, so a closed dialog
		// holds no image memory.
		d.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
								
				shareAndGet.setEnabled(true);
							
				background.setBackgroundDrawable(null);
				unbindDrawables(d.findViewById(R.id.background));
				System.gc();
			}
		});
		
		/*--------------------------for like facebook--------------------------------*/
		like.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				
				// With no connection, showDialog(0) opens the connection alert built in
				// onCreateDialog. With a connection and an unset flag, the action runs; otherwise
				// the tap is ignored.
				boolean connected=checkInternetConnection();
				
				if(connected){
					boolean fbLike=sharedData.getBoolean("fbLike", false);
					if(!fbLike){
						if(MainMenu.soundStatus)
		    				SoundManager.playSound(9,1);
						
						// fbLike is committed as soon as the page starts loading, before anything
						// happens on the page. It then counts toward the three-of-four rule.
						editData.putBoolean("fbLike", true);
						editData.commit();
						
						// The page opens inside the dialog's own WebView, which is hidden until
						// this point.
						final WebView webView = (WebView)d.findViewById(R.id.webView1);
						webView.setVisibility(View.VISIBLE);
						webView.getSettings().setJavaScriptEnabled(true);
						webView.loadUrl("http://m.facebook.com/ExampleGameStudio");
						System.gc();
						}
					}
				else if(!connected){
					showDialog(0);
				}
			 }
		});
		
		/*--------------------------for post facebook-------------------------------*/
		post.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				boolean connected=checkInternetConnection();
				if(connected){
					boolean fbPost=sharedData.getBoolean("fbPost", false);
					
					// Unlike the other buttons, this one does not set fbPost. onWindowFocusChanged
					// sets it once facebookConnector.update reaches 1.
					if(!fbPost){
	    				if(MainMenu.soundStatus)
	    					SoundManager.playSound(9,1);
						
						// The post runs 50 ms later on the main thread; the dialog is dismissed
						// right after the connector call returns.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								facebookConnector.postNow("I'm playing an addictive free new game, Sniper Attack! It's the most thrilling Sniper game on Android Market! http://short.example/sniper");
								d.dismiss();
								System.gc();
							}
						}, 50);
						}
					}
				else if(!connected){
					showDialog(0);
				}
			 }
		});
	
		/*-------------------------for share-------------------------------------*/
		share.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				boolean connected=checkInternetConnection();
				if(connected){
					boolean emailPost=sharedData.getBoolean("emailPost", false);
					if(!emailPost){
	    				if(MainMenu.soundStatus)
	    					SoundManager.playSound(9,1);
	    				
	    				// Music stops because the email app takes over the screen and intentPassed
	    				// is not set for this exit.
	    				stopService(new Intent(getApplicationContext(), MusicService.class));
	    						
	    				try{
									Intent i = new Intent(Intent.ACTION_SEND);
						   			i.setType("text/html");
						        	// The recipient list is empty, so the player fills in the
						        	// address in the email app.
						        	i.putExtra(Intent.EXTRA_EMAIL  , new String[0]);
					        		
									String Body = "I'm playing an addictive free new game, Sniper Attack! It's the most thrilling Sniper game on Android Market!\"<a href=\" http://short.example/sniper-mail\">Sniper Attack - Kill or Be Killed, Get It Now!</a></body></html> ";
									i.setType("text/html");
				        			i.putExtra(Intent.EXTRA_SUBJECT,"Sniper Attack - Thought You Would Like It!");
				        				// The HTML body becomes styled text, so clients that
				        				// accept it show the link as a link.
				        				i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Body));
				        			
				        							
				        			// emailPost is committed right after the chooser opens,
				        			// whatever the player then does in it. If no app can handle
				        			// the intent, the catch shows a toast and the flag stays
				        			// unset.
				        			startActivity(Intent.createChooser(i, "Email:"));
				        			i.putExtra(Intent.EXTRA_SUBJECT,"Subject");
				        				i.putExtra(Intent.EXTRA_TEXT,Html.toHtml(new SpannableString(Body)));
			
									editData.putBoolean("emailPost", true);
									editData.commit();
									
									d.dismiss();
									System.gc();
			    		 } catch(ActivityNotFoundException e){
			    			 Toast.makeText(getApplicationContext(),"There are no email clients installed.", Toast.LENGTH_SHORT).show();
			    		 }
				}
			 }
		 else if(!connected){
				showDialog(0);
			}
	 }
			});
		/*---------------------------NO Button--------------------------------*/
		no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				try{
				no.setBackgroundResource(R.drawable.no_thanks_1_retina);
				d.dismiss();
				if(MainMenu.soundStatus)
					SoundManager.playSound(9,1);
				}catch(Exception |Error e){}
			}
		});
	}
	/**
	 * lockCanvas returns null while the surface is not ready; that frame is then skipped. The
	 * canvas is posted back only when it was locked.
	 */
	private void draw() 
	{
		Canvas c = null;
		
	   	try 
	    {
	   	    c = holder.lockCanvas();
	   	    if (c != null)
	   	    {
	   	        doDraw(c);
	   	    }
	    } 
	   	catch(Exception e) 
	   	{
	    }
	    finally 
	    {
	        if (c != null) 
	        {
	            holder.unlockCanvasAndPost(c);
	        }
	    }
	}
	
	/**
	 * Runs once per frame on the GameLoop thread. It first advances the opening or closing
	 * offsets, then draws the closing pair at change and, until gone, the opening pair at change1.
	 */
	private void doDraw(Canvas c)
	{
		// Clearing with CLEAR wipes the previous frame to full transparency, so areas without a
		// shutter show the views below.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		// The opening waits for startGame, then moves the halves outward by 17/320 of the height
		// per frame.
		if(shutterUp && upward1==1 && startGame)
		{
			if(change1>0)
				change1=change1-Splash.screenHeight*17/320;
			else
			{
				upward1=0;
				shutterUp=false;
				gone=true;
				
				// Once the halves are fully open, their images are released. The closing pair
				// below is drawn every frame, even while change is 0 and the halves sit just off
				// screen, so those images are decoded again on the next frame.
				try
				{
					if(bitmap.get(1)!=null)
					{
						bitmap.get(1).recycle();
						bitmap.delete(1);
					}
					if(bitmap.get(2)!=null)
					{
						bitmap.get(2).recycle();
						bitmap.delete(2);
					}
				}
				catch(Exception e){}
			}
		}
		// Closing phase, started by the back arrow. change grows by 12/320 of the height while it
		// is at most half the height. At 320 it steps 0, 12, ... 156, 168, then snaps to 175.
		// Setting downward to 0 makes sure backToMainMenu is posted only once.
		if(shutter && downward==1)
		{
			if(change<=Splash.screenHeight/2)
				change=change+Splash.screenHeight*12/320;
			else
			{
				change=Splash.screenHeight*175/320;
				downward=0;
				// handler was created on the main thread, so backToMainMenu runs there, where startActivity and
				// finish have to be called.
				handler.postDelayed(backToMainMenu, 1000);
				shutter=false;
			}
		}
		
		try
		{
			// The bottom half's top edge sits change pixels above the screen bottom. At a height
			// of 320 and change 175, it spans rows 145 to 320, so the halves overlap by 30 rows.
			if(bitmap.get(1)!=null)
				c.drawBitmap(bitmap.get(1), 0, Splash.screenHeight-change, null);
			else
			{
				try
				{
					if(Splash.heapSize > 28 && Splash.screenHeight/Splash.dpi >= 320.0f && Splash.screenWidth/Splash.dpi >= 480.0f)
					{
						// Scaled to the full screen width (screenWidth*480/480 equals screenWidth)
						// and 175/320 of the height, which is just over half the screen.
						bitmap.put(1,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom_retina.png"),Splash.screenWidth*480/480,Splash.screenHeight*175/320,true));
					}
					else
					{
						bitmap.put(1,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom.png"),Splash.screenWidth*480/480,Splash.screenHeight*175/320,true));
					}
				}
				catch(Exception e){}
				catch(Error e){System.gc();try{bitmap.put(1,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom.png"),Splash.screenWidth*480/480,Splash.screenHeight*175/320,true));}catch(Error e1){}catch(Exception e1){e.printStackTrace();}}
				
				if(bitmap.get(1)!=null)
					c.drawBitmap(bitmap.get(1), 0, Splash.screenHeight-change, null);
			}
		}
		catch(Exception e){}
		catch(Error e){}
		
		try
		{
			if(bitmap.get(2)!=null)
				c.drawBitmap(bitmap.get(2), 0 , 0 - bitmap.get(2).getHeight() + change, null);
			else
			{
				try
				{
					if(Splash.heapSize > 28 && Splash.screenHeight/Splash.dpi >= 320.0f && Splash.screenWidth/Splash.dpi >= 480.0f)
					{
						bitmap.put(2,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top_retina.png"),Splash.screenWidth*480/480,Splash.screenHeight*175/320,true));
					}
					else
					{
						bitmap.put(2,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top.png"),Splash.screenWidth*480/480,Splash.screenHeight*175/320,true));
					}
				}catch(Exception e){}
				catch(Error e){System.gc();try{bitmap.put(2,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top.png"),Splash.screenWidth*480/480,Splash.screenHeight*175/320,true));}catch(Error e1){}catch(Exception e1){e.printStackTrace();}}
						
				if(bitmap.get(2)!=null)
					c.drawBitmap(bitmap.get(2), 0 , 0 - bitmap.get(2).getHeight() + change, null);
			}
		}
		catch(Exception e){}
		catch(Error e){}
		
		try
		{
			// Draws the opening pair with change1 until gone is set, loading the images the same
			// way as the closing pair.
			if(gone==false)
			{
				if(bitmap.get(1)!=null)
					c.drawBitmap(bitmap.get(1), 0, Splash.screenHeight-change1, null);
				else
				{
					try
					{
						if(Splash.heapSize > 28 && Splash.screenHeight/Splash.dpi >= 320.0f && Splash.screenWidth/Splash.dpi >= 480.0f)
						{
							bitmap.put(1,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom_retina.png"),Splash.screenWidth*480/480,Splash.screenHeight*175/320,true));
						}
						else
						{
							bitmap.put(1,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom.png"),Splash.screenWidth*480/480,Splash.screenHeight*175/320,true));
						}
						if(bitmap.get(1)!=null)
							c.drawBitmap(bitmap.get(1), 0, Splash.screenHeight-change1, null);
					}catch(Exception e){e.printStackTrace();}catch(Error e){e.printStackTrace();}
					
					
				}
				
				if(bitmap.get(2)!=null)
					c.drawBitmap(bitmap.get(2), 0 , 0 - bitmap.get(2).getHeight() + change1, null);
				else
				{
					try
					{
						if(Splash.heapSize > 28 && Splash.screenHeight/Splash.dpi >= 320.0f && Splash.screenWidth/Splash.dpi >= 480.0f)
						{
							bitmap.put(2,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top_retina.png"),Splash.screenWidth*480/480,Splash.screenHeight*175/320,true));
						}
						else
						{
							bitmap.put(2,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top.png"),Splash.screenWidth*480/480,Splash.screenHeight*175/320,true));
						}
						if(bitmap.get(2)!=null)
							c.drawBitmap(bitmap.get(2), 0 , 0 - bitmap.get(2).getHeight() + change1, null);
					}catch(Exception e){e.printStackTrace();}catch(Error e){e.printStackTrace();}
						
				}
			}
		}
		catch(Exception e){}
		catch(Error e){}
	}
	
	/**
	 * Decodes as RGB_565, 2 bytes per pixel and no alpha, to halve memory compared with ARGB_8888.
	 * Returns null if the asset cannot be opened or decoded. The stream is closed whenever
	 * opening succeeded.
	 */
	private Bitmap getImageFromAsset(String imagePath) throws Exception
	{
	    Bitmap bitmapTempScaling = null;
	    
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    // A sample size of 1 keeps full resolution; scaling happens later through
	    // createScaledBitmap.
	    opt.inSampleSize =1;
	    opt.inDither = false;
	    // Purgeable, input-shareable decoding lets older Android versions reclaim the pixel memory
	    // and decode it again when needed.
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    // A 16 KB scratch buffer is supplied for the decoder to use while reading.
	    opt.inTempStorage = new byte[16 * 1024];
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;
	    
		InputStream is = null;
		try
		{
			AssetManager am = getApplicationContext().getAssets();
			is = am.open(imagePath);
			bitmapTempScaling = BitmapFactory.decodeStream(is, null, opt);
		}catch(Exception e){e.printStackTrace();return bitmapTempScaling;}
		finally
		{
			try
			{
				is.close();
			}catch(Exception e){}
		}
		
	    return bitmapTempScaling;
	}
	
	/**
	 * Resets Splash.chkOfferClick and its preference, and stores a fresh server time once enough
	 * hours have passed.
	 * Different day and the stored hour above 18: reset only if 24 - stored + current > 6, e.g. 20
	 * then 3 gives 7. Different day otherwise: reset at once. Same day: reset when current -
	 * stored > 6.
	 */
	private void check24hrsCondition(final String getTime)
	{
		// The work runs on a new thread because getServerDate makes a blocking network request.
		new Thread() {
			
			SimpleDateFormat dateFormat1;
			String delegate;
			
			
			@Override
			public void run() 
			{
				// Matches the format written under CkeckTime4Loffer and the one produced by
				// getServerDate.
				dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date previousDate = null, currentDate = null;
				try 
				{
					sleep(1300);
					// previousDate is the stored check time passed in from onResume.
					previousDate = dateFormat1.parse(getTime);
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}catch(Exception e){e.printStackTrace();}
			
				
				try
				{
					// If either parse failed, its Date stays null. The comparison below then
					// throws, the catch takes it, and nothing is reset.
					currentDate=dateFormat1.parse(getServerDate());
			    
			   	}catch (ParseException e) 
				{
			   		e.printStackTrace();
				}catch(Exception e){e.printStackTrace();}
	
			    try
			    {   
			    		// This runs on its own thread 1300 ms after onResume, and getServerDate
			    		// blocks it until its request finishes or times out.
			    		if(previousDate.getDate() != currentDate.getDate() || previousDate.getMonth() != currentDate.getMonth() || previousDate.getYear() != currentDate.getYear())
			    		{
			    			String tempTime;
			    			SharedPreferences setting=null;
							SharedPreferences.Editor pref;
			    			if(previousDate.getHours() > 18)
			    			{
			    				// Hours are counted from the stored hour to midnight, then on to
			    				// the current hour. For a stored hour of 22 and a current hour of
			    				// 5, this gives 2 + 5 = 7, which resets.
			    				int chkTime = 24 - previousDate.getHours() + currentDate.getHours();
			    				if(chkTime > 6)
			    				{
			    					Splash.chkOfferClick=0;
			    					
			    					// The stored time is refreshed with a second server request
			    					// rather than with currentDate.
			    					previousDate=dateFormat1.parse(getServerDate());
			    					delegate = "yyyy-MM-dd HH:mm:ss";
									tempTime = (String) DateFormat.format(delegate, previousDate);
									
									setting = PreferenceManager.getDefaultSharedPreferences(GetFreePowers.this);
									pref = setting.edit();
									// The same key that onResume reads as the previous check time,
									// with the counter stored beside it.
									pref.putString("CkeckTime4Loffer", tempTime);
									pref.putInt("chkOfferClick", 0);
									pref.commit();
			    				}
			    			}
			    			else
			    			{
			    				Splash.chkOfferClick=0;
			    				
			    				previousDate=dateFormat1.parse(getServerDate());
			    				delegate = "yyyy-MM-dd HH:mm:ss";
								tempTime = (String) DateFormat.format(delegate, previousDate);
								
								setting = PreferenceManager.getDefaultSharedPreferences(GetFreePowers.this);
								pref = setting.edit();
								pref.putString("CkeckTime4Loffer", tempTime);
								pref.putInt("chkOfferClick", 0);
								pref.commit();
			    			}
			    			
			    		}
			    		else
			    		{
			    			// Only whole hours are compared. Stored 10:59 and current 17:00 give 7
			    			// and reset, while 10:00 and 16:59 give 6 and do not.
			    			int chkTime = currentDate.getHours() - previousDate.getHours();
							if(chkTime > 6)
							{
								Splash.chkOfferClick=0;
								
								previousDate=dateFormat1.parse(getServerDate());
								String delegate = "yyyy-MM-dd HH:mm:ss";
								String tempTime = (String) DateFormat.format(delegate, previousDate);
								
								SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(GetFreePowers.this);
								SharedPreferences.Editor pref = setting.edit();
								pref.putString("CkeckTime4Loffer", tempTime);
								pref.putInt("chkOfferClick", 0);
								pref.commit();
							}
			    		}
						
						
			    } 
			    catch (java.text.ParseException e) 
			    {
					e.printStackTrace();
				}
			    catch(Exception e){e.printStackTrace();}

			}
		}.start();
	}
	
	
	/*-----------------------Download ad code----------------------*/
	private void showLocalAds()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		AnimationSet animationSet = new AnimationSet(true);
		// Each row grows vertically from zero to full height over 500 ms, pivoting on the top
		// centre of the screen. The controller staggers the rows by 0.55 of that duration.
		Animation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, dm.widthPixels/2, 0);
	    animation.setDuration(500);
	    animationSet.addAnimation(animation);
	   	LayoutAnimationController controller = new LayoutAnimationController(animationSet, 0.55f);
		
	   	
		
		String responseBody=null;
		try
		{
			// The base address comes from the server preference, with a built-in default.
			String searchUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("server", "http://203.0.113.10") + "/kindle_fl/sniper-android.json";
		    HttpClient client = new DefaultHttpClient();
		    HttpParams httpParams = client.getParams();
			// The connect and read timeouts are 10 s each, which limits how long this thread
			// waits.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
	        HttpConnectionParams.setSoTimeout(httpParams, 10000);
		    HttpGet get = new HttpGet(searchUrl);
		    ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    
		    try{
		    	// BasicResponseHandler throws for error statuses. Those, like network failures,
		    	// leave responseBody null, and the list is then left unchanged.
		    	responseBody = client.execute(get, responseHandler);
		    }catch(Exception ex){ex.printStackTrace();}
		    
		}catch(Exception e){e.printStackTrace();}
		
		// Copied to a final local so the UI runnable can read it.
		final String response=responseBody;
		// The list is filled on the UI thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ListView offers;
				offers=(ListView)findViewById(R.id.listView1);
							
				if(response!=null)
				{		
					try
					{
						// OfferAdepter receives the raw response text; if building or attaching it
						// throws, the list stays empty.
						adapter=new OfferAdepter(GetFreePowers.this,response);
						offers.setAdapter(adapter);
						offers.setLayoutAnimation(controller);
						offers.setDivider(null);
						// Integer division happens first, so heights of 320 to 639 give a 20 px
						// gap, and a height of 640 gives 40 px.
						offers.setDividerHeight(((Splash.screenHeight/320)*20));
					}catch(Exception e){}
				}
			}
		});
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Music restarts on every resume while sound is on, after onPause may have stopped it.
		if(MainMenu.soundStatus)
			startService(new Intent(getApplicationContext(), MusicService.class));
		
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(GetFreePowers.this);
		
		// The loading dialog stays for 1.5 s. On the first resume only, the share prompt then
		// follows while the reward is still pending.
		final ProgressDialog dialog=ProgressDialog.show(this, "", "Loading Offers. Please wait...", true);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				try
				{
					dialog.dismiss();
					if(showThis==1)
					{showThis=0;
						SharedPreferences sharedData=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					   	boolean powerNotGiven=sharedData.getBoolean("powerNotGiven", true);
						if(powerNotGiven)
							shareNow();
					}
				}catch(Exception e){}
			}
		}, 1500);
		
		
		// Offers load after about 1.1 s on a worker thread; showLocalAds hands the list update
		// back to the UI thread.
		new Thread() {
			@Override
			public void run() 
			{
				try
				{
					sleep(1111);
					showLocalAds();
				}catch(Exception e){}
			}
		}.start();
		
		// Without a stored check time, the year-2000 default differs in day from any current date
		// and has hour 0. check24hrsCondition therefore resets the counter on the first run.
		String getTime=setting.getString("CkeckTime4Loffer", "2000-01-01 00:01:00");
		Splash.chkOfferClick=setting.getInt("chkOfferClick",0);
		check24hrsCondition(getTime);
		
		// After 5 s, a TWEETRESPONSE of 0 is taken as a finished tweet: tweetPost is committed,
		// the rule is checked, and the value is set to 1 so this runs once.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				if(PrepareRequestTokenActivity.TWEETRESPONSE==0)
				{
		   			final SharedPreferences	sharedData=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		   			final SharedPreferences.Editor editData = sharedData.edit();
			    	editData.putBoolean("tweetPost", true);
					editData.commit();
					
					boolean powerNotGiven=sharedData.getBoolean("powerNotGiven", true);
					if(powerNotGiven)
					{
						if(!wonDialogShown)
						{
							int count=0;
				    		boolean fbLike=sharedData.getBoolean("fbLike", false);
				    		if(fbLike)count=count+1;
				    		
				    		boolean fbPost=sharedData.getBoolean("fbPost", false);
				    		if(fbPost)count=count+1;
				    		
				    		boolean tweetPost=sharedData.getBoolean("tweetPost", false);
				    		if(tweetPost)count=count+1;
				    		
				    		boolean emailPost=sharedData.getBoolean("emailPost", false);
				    		if(emailPost)count=count+1;
				    		
				   			// Same 3-of-4 rule as onWindowFocusChanged and onDestroy. wonDialogShown keeps
				   			// the win dialog to once per activity instance.
				   			if(count>=3)
				   			{
				   				wonDialogShown=true;
				   				wonDialog();
				   			}
						}
		   			}
					PrepareRequestTokenActivity.TWEETRESPONSE=1;
				}
			}
		}, 5000);
	}
	/**
	 * Builds the non-cancelable win dialog. It is shown one second later, unless the activity is
	 * finishing by then.
	 */
	public void wonDialog()
	{
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
		boolean powerNotGiven=setting.getBoolean("powerNotGiven", true);
		// The reward itself is granted in onDestroy. This fade only applies if powerNotGiven is
		// already false when the dialog is built.
		if(powerNotGiven==false)
		{
			AlphaAnimation alphaAnimation = new AlphaAnimation(0,0.5f);
			alphaAnimation.setFillAfter(true);
			shareAndGet.startAnimation(alphaAnimation);
		}
		
		final Dialog d = new Dialog(GetFreePowers.this,R.style.transperentTheme);
		d.setContentView(R.layout.u_won_bg);
		d.setCancelable(false);
		
		final LinearLayout background=(LinearLayout)d.findViewById(R.id.background);
		
		try
		{
			if(Splash.heapSize > 28 && Splash.screenHeight/Splash.dpi >= 320.0f && Splash.screenWidth/Splash.dpi >= 480.0f)
			{
				try
				{
					background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/you_won_bg_retina.png")));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/you_won_bg.png")));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch(Exception e){}
		catch(Error e){try
		{
			background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/you_won_bg.png")));
		}catch(Exception e1)
		{
			try{e1.printStackTrace();}catch(Exception e3){}
		}}
		
		
		final LinearLayout ok=(LinearLayout)d.findViewById(R.id.ok);
		
		try{ok.setBackgroundResource(R.drawable.ok_1);}catch(Exception |Error e){}
		
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				try{
				ok.setBackgroundResource(R.drawable.ok);
				if(MainMenu.soundStatus)
					SoundManager.playSound(9,1);
				d.dismiss();
				}catch(Exception |Error  e){}
			}
		});
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!isFinishing())
					d.show();
			}
		}, 1000);
		
		// Dismissal drops the background bitmap and detaches the dialog's drawables to free
		// memory.
		d.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
								
				background.setBackgroundDrawable(null);
				unbindDrawables(d.findViewById(R.id.background));
				System.gc();
			}
		});
	}
	/**
	 * Focus returns here after the email app, the WebView page or the post flow, so the count is
	 * rechecked at those moments.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		
		final SharedPreferences	sharedData=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	   	
		boolean powerNotGiven=sharedData.getBoolean("powerNotGiven", true);
		if(powerNotGiven)
		{
			if(!wonDialogShown)
			{
				int count=0;
				boolean fbLike=sharedData.getBoolean("fbLike", false);
				if(fbLike)count=count+1;
			
				boolean fbPost=sharedData.getBoolean("fbPost", false);
				if(fbPost)count=count+1;
			
				boolean tweetPost=sharedData.getBoolean("tweetPost", false);
				if(tweetPost)count=count+1;
			
				boolean emailPost=sharedData.getBoolean("emailPost", false);
				if(emailPost)count=count+1;

	   			// Any three of the four flags win. For example, like, tweet and email set, with
	   			// post unset, give 3.
	   			if(count>=3)
	   			{
	   				wonDialogShown=true;
	   				wonDialog();
	   			}
			}
		}
	    // While the connector reports update 1, fbPost is committed on every focus change and the
	    // rule is checked again.
	    if(facebookConnector.update==1)
	    {
		   	final SharedPreferences.Editor	editData = sharedData.edit();
		   	editData.putBoolean("fbPost", true);
			editData.commit();
			
			powerNotGiven=sharedData.getBoolean("powerNotGiven", true);
			if(powerNotGiven)
			{
				if(!wonDialogShown)
				{
					int count=0;
			    	boolean fbLike=sharedData.getBoolean("fbLike", false);
			    	if(fbLike)count=count+1;
			    		
			    	boolean fbPost=sharedData.getBoolean("fbPost", false);
			    	if(fbPost)count=count+1;
			    		
			    	boolean tweetPost=sharedData.getBoolean("tweetPost", false);
			    	if(tweetPost)count=count+1;
			    		
			    	boolean emailPost=sharedData.getBoolean("emailPost", false);
			    	if(emailPost)count=count+1;
			    		
			   		if(count>=3)
			   		{
			   			wonDialogShown=true;
			   			wonDialog();
			   		}
				}
			}
		}
	}
	/**
	 * Back skips the shutter slide and goes straight to MainMenu. Other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    boolean handled = false;
	    
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	try
	    	{
	    		// Set so onPause keeps the music playing across the switch to MainMenu.
	    		intentPassed=true;
	    		Intent i = new Intent(getApplicationContext(),MainMenu.class);
				startActivity(i);
				finish();
				overridePendingTransition(0,0);
	    	} catch(Exception e){}
	       
	        handled = true;
	    }
	
	    return handled;      
	}
	
	@Override
	protected void onPause()
	{
		super.onPause(); 
		// Music stops only when this screen is left by something other than its own navigation,
		// such as the home button.
		if(intentPassed == false)
			stopService(new Intent(getApplicationContext(), MusicService.class));
		intentPassed=false;
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				
			}
		}, 700);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
		SharedPreferences.Editor editor = setting.edit();
		
		// The grant runs only while powerNotGiven is true and at least three flags are set.
		// Clearing powerNotGiven then makes it a one-time grant.
		boolean powerNotGiven=setting.getBoolean("powerNotGiven", true);
		if(powerNotGiven)
		{
			int count=0;
			boolean fbLike=setting.getBoolean("fbLike", false);
    		if(fbLike)count=count+1;
    		
    		boolean fbPost=setting.getBoolean("fbPost", false);
    		if(fbPost)count=count+1;
    		
    		boolean tweetPost=setting.getBoolean("tweetPost", false);
    		if(tweetPost)count=count+1;
    		
    		boolean emailPost=setting.getBoolean("emailPost", false);
    		if(emailPost)count=count+1;

			if(count>=3)
			{
				int chkBulletCount=setting.getInt("BOUGHT_BULLET", 0);
				// Adds 2 bullets, 1 time and 1 locate. Stored counts of 5, 0 and 3 become 7, 1 and
				// 4.
				editor.putInt("BOUGHT_BULLET", chkBulletCount+2); 
				
				int chkTimerCount=setting.getInt("BOUGHT_TIME", 0);
				editor.putInt("BOUGHT_TIME",chkTimerCount+1); 
				
				int chkLocateCount=setting.getInt("BOUGHT_LOCATE", 0);
				editor.putInt("BOUGHT_LOCATE", chkLocateCount+1); 
				
				editor.putBoolean("powerNotGiven", false);
				editor.commit();
			}
		}
		
		try
		{
			stop=true;
			adapter=null;
			adcolony=null;
			surface=null;
			holder=null;
			gameLoop=null;
			handler=null;
			backToMainMenu=null;
		}catch(Exception e){}
		
		// The shutter images are recycled 100 ms later on the main thread's looper.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				try
				{
					if(bitmap.get(1)!=null)
					{
						bitmap.get(1).recycle();
						bitmap.delete(1);
					}
					if(bitmap.get(2)!=null)
					{
						bitmap.get(2).recycle();
						bitmap.delete(2);
					}
					bitmap=null;
				}
				catch(Exception e){}
			}
		}, 100);
		
		// Detaches callbacks and removes child views from the root layout.
		unbindDrawables(findViewById(R.id.background));
		
		finish();
	}
	/**
	 * Fetches the server's date text with the same 10 s timeouts. If the request fails, it returns
	 * the device's current time in the same yyyy-MM-dd HH:mm:ss format, so callers get a parseable
	 * string either way.
	 */
	private String getServerDate()
	{
		String serverdate = null;
		
		String searchUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("server", "http://203.0.113.10") + "/datetb.php";
	    try
	    {
	    	HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(searchUrl);
	        HttpParams httpParams = client.getParams();
	        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
	        HttpConnectionParams.setSoTimeout(httpParams, 10000);
	        
	        ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    try
		    {
		    	serverdate = client.execute(get, responseHandler);
		    }
		    catch (Exception ex)
		    {
		    	ex.printStackTrace();
			}
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    
	    if(serverdate == null)
	    {
	    	try
	    	{
		    	Date now = new Date();
		    	SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	serverdate = sdfDate.format(now);
		    	now = null;sdfDate = null;
		    	System.gc();
	    	}catch(Exception ex){}
	    }
	    return serverdate;
	}
	/**
	 * Walks the view tree depth-first, detaching background callbacks and clearing each child's
	 * listeners and images. Every group's children are removed only after the loop, so the indexes
	 * stay valid while it runs.
	 */
	private void unbindDrawables(View view) 
	{
	    try{
	   	if (view.getBackground() != null) 
	    {
	   		view.getBackground().setCallback(null);
	    }
	    
	    if (view instanceof ViewGroup) 
	    {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	        {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	            unbindViewReferences(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
		}catch(Exception e){}
	}
	/**
	 * Clears click and touch listeners and detaches drawable callbacks. For an ImageView it also
	 * drops both its image and background.
	 */
	private static void unbindViewReferences(View view){
		try{
	view.setOnClickListener(null);
		}catch(Throwable e){}
		try{
	view.setOnTouchListener(null);
		}catch(Throwable e){}

	Drawable d = view.getBackground();
	if(d != null){
	d.setCallback(null);
	} 

	if(view instanceof ImageView) {
	ImageView iv = (ImageView)view;
	d = iv.getDrawable();
	if(d != null){
	d.setCallback(null);
	} 
	iv.setImageDrawable(null); 
	iv.setBackgroundDrawable(null);
	} 
	}
	/**
	 * Returns true while the system reports an active network that is connected.
	 */
	public boolean checkInternetConnection() 
	{
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = con.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) 
		{
	        return true;
		}
		return false;
	}
	/**
	 * Builds dialog id 0, the connection alert opened by the share buttons through showDialog. Any
	 * other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id)
		{
		case 0:
			dialog = new AlertDialog.Builder(this)
					 .setTitle("Connection Error!!")
					 .setMessage(" There is a problem connecting to the internet.")
					 .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog, int whichButton) 
							{ 
					    	  if(MainMenu.soundStatus)
				    			 SoundManager.playSound(9,1);
							 }
					 	}).create();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * A plain congratulations alert with the given message, built on the given context.
	 */
	public void showDialogs(Context mContext,String msg)
	{
		try
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		    builder.setTitle(" Congratulations!").setMessage(msg)
		           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		           @Override
			public void onClick(DialogInterface dialog, int which) {
		        	   dialog.dismiss();
		        	   System.gc();
		           }
		       });
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch(Exception |Error e){}
	}
	
	/**
	 * want 1, 2 and 3 add one locate, zoom or night power and show a message. For example, 4 zoom
	 * powers and want 2 give 5. Other values change nothing, but the commit still runs.
	 */
	public void givePower(Activity act,int want)
	{
		SharedPreferences sharedData=PreferenceManager.getDefaultSharedPreferences(act);
		SharedPreferences.Editor editData = sharedData.edit();
		
		if(want==1)
		{
			int chk=sharedData.getInt("BOUGHT_LOCATE", 0);
			editData.putInt("BOUGHT_LOCATE", chk+1);
			showDialogs(act,"You Got 1 Locate Power");
		}
		if(want==2)
		{
			int chk=sharedData.getInt("BOUGHT_ZOOM", 0);
			editData.putInt("BOUGHT_ZOOM", chk+1);
			showDialogs(act,"You Got 1 Larger View Power");
		}
		if(want==3)
		{
			int chk=sharedData.getInt("BOUGHT_NIGHT", 0);
			editData.putInt("BOUGHT_NIGHT", chk+1);
			showDialogs(act,"You Got 1 Night Vision Power");
		}
		editData.commit();
	}
	/**
	 * Prompts the player to share. Continue opens shareClick, while no thanks just closes the
	 * prompt; it is shown one second later unless the activity is finishing.
	 */
	public void shareNow()
	{
		final Dialog d = new Dialog(GetFreePowers.this,R.style.transperentTheme);
		d.setContentView(R.layout.sharing_popup);
		d.setCancelable(false);
		
		final LinearLayout background=(LinearLayout)d.findViewById(R.id.background);
		
		try
		{
			if(Splash.heapSize > 28 && Splash.screenHeight/Splash.dpi >= 320.0f && Splash.screenWidth/Splash.dpi >= 480.0f)
			{
				try
				{
					background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/share_popup_bg_retina.png")));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/share_popup_bg.png")));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch(Exception e){}
		catch(Error e){try
		{
			background.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/share_popup_bg.png")));
		}catch(Exception e1)
		{
			try{e1.printStackTrace();}catch(Exception e3){}
		}}
		
		
		// Button size and margins are set in code from the 480×320 design. At 800×480 this gives
		// 208×42 pixels, a top margin of 37 and a right margin of 8.
		LinearLayout.LayoutParams noParams=new LinearLayout.LayoutParams(Splash.screenWidth*125/480,Splash.screenHeight*28/320);
		noParams.setMargins(0, Splash.screenHeight*25/320, Splash.screenWidth*5/480, 0);
		final ImageView no=(ImageView)d.findViewById(R.id.imageView1);
		no.setLayoutParams(noParams);
		try{no.setBackgroundResource(R.drawable.no_thanks_retina);}catch(Exception |Error e){}
		no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				try{
				no.setBackgroundResource(R.drawable.no_thanks_1_retina);
				if(MainMenu.soundStatus)
					SoundManager.playSound(9,1);
				d.dismiss();
				}catch(Exception |Error e){}
			}
		});
		
		LinearLayout.LayoutParams continueParams=new LinearLayout.LayoutParams(Splash.screenWidth*125/480,Splash.screenHeight*28/320);
		continueParams.setMargins(0, Splash.screenHeight*25/320, Splash.screenWidth*5/480, 0);
		final ImageView continueThis=(ImageView)d.findViewById(R.id.imageView2);
		continueThis.setLayoutParams(continueParams);
		
		try
		{
			if(Splash.heapSize > 28 && Splash.screenHeight/Splash.dpi >= 320.0f && Splash.screenWidth/Splash.dpi >= 480.0f)
			{
				continueThis.setBackgroundResource(R.drawable.cont_retina);
			}
			else
			{
				continueThis.setBackgroundResource(R.drawable.cont);
			}
		} catch(Exception |Error e){}
		
		
		continueThis.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				try{
				if(Splash.heapSize > 28 && Splash.screenHeight/Splash.dpi >= 320.0f && Splash.screenWidth/Splash.dpi >= 480.0f)
				{
					continueThis.setBackgroundResource(R.drawable.continue_1_retina);
				}
				else
				{
					continueThis.setBackgroundResource(R.drawable.continue_1);
				}
				}catch(Exception |Error e){}
				// Disabled before dismissing so a fast second tap cannot open a second share
				// dialog.
				continueThis.setEnabled(false);
				if(MainMenu.soundStatus)
					SoundManager.playSound(9,1);
				d.dismiss();
				shareClick();
			}
		});
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!isFinishing())
					d.show();
			}
		}, 1000);
		
		d.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
								
				background.setBackgroundDrawable(null);
				unbindDrawables(d.findViewById(R.id.background));
				System.gc();
			}
		});
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
 	   // A fresh, empty map for each new surface; doDraw fills it as it draws.
 	   bitmap=new SparseArray<Bitmap>();
	    
	    // Drawing starts now, and only while the surface exists.
	    gameLoop = new GameLoop();
	    gameLoop.start();
	    
	    // Hides the layout's shutter views and drops their backgrounds, because the surface now
	    // draws the shutter itself.
	    runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					shutterXML1.setVisibility(LinearLayout.INVISIBLE);
					shutterXML1.setBackgroundResource(0);
					shutterXML2.setVisibility(LinearLayout.INVISIBLE);
					shutterXML2.setBackgroundResource(0);
				}
			});
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		try
		{
			// Stops the draw thread when the surface is destroyed.
			gameLoop.safeStop();
			gameLoop = null;
			
		}catch(Exception |Error e){}
	}
	/**
	 * Drawing thread for the shutter. It is started in surfaceCreated and stopped in
	 * surfaceDestroyed or by backToMainMenu. Any exception or Error thrown while drawing ends the loop.
	 */
	private class GameLoop extends Thread
    {
    	/**
    	 * volatile so a change made by safeStop on another thread is seen by the loop.
    	 */
    	private volatile boolean running = true;
    	
    	static final long FPS = 30;
    	public void run()
    	{
    		// Gives this drawing thread a Looper of its own; the loop below does not run it.
    		Looper.prepare();
    		// 1000/30 gives 33 ms per frame. A 10 ms draw sleeps 23 ms; a frame that uses all 33
    		// ms or more still sleeps 30 ms.
    		long ticksPS = (1000/FPS);
    		long startTime;
            long sleepTime;
            
    		while (running)
    		{
    			startTime = System.currentTimeMillis();
    			
    			try
    			{
    				draw();
    			} catch(Exception |Error e){running=false;}
    			
    			 sleepTime = ticksPS-(System.currentTimeMillis() - startTime);
    			 
    			 try
    			 {
    				 if(sleepTime > 0)
    					 Thread.sleep(sleepTime);
    				 else
    					 Thread.sleep(30);
    			 }catch(Exception e){running=false;}
    			
    		}
    	}
    	
    	public void safeStop()//safely stops this thread
    	{
    		running = false;
    		// The interrupt wakes the thread from its sleep, whose catch also clears running, so
    		// the loop exits without waiting out the frame.
    		interrupt();
    	}
    }
	/**
	 * Polls adcolony every 2 s until an ad is ready or stop is set. It lights the video button on
	 * the UI thread when an ad is found.
	 */
	private class LoadVideo extends Thread
	{
    	private volatile boolean running = true;
    	public void run()
    	{
    		while (running)
    		{
    			try
    			{
    				// After stop clears running, the rest of this pass still checks for an ad once
    				// before the loop ends.
    				if(stop)
    				{
    					safeStopLoading();
    				}
    			}catch(Exception e){e.printStackTrace();continue;}
    			
    			try
    			{
    				if(adcolony.isAdReady())
    				{
	    				// Written on this thread and read by the video button's click handler.
	    				adIsReady=true;
	    				runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								video.setAlpha(255);
							}
						});
	    				safeStopLoading();
    				}
    				else
    				{
    					try
    					{
    						sleep(2000);
    					} catch(InterruptedException e){e.printStackTrace();}
    				}
    			} catch(Exception |Error e){}
    		}
    	}
    	
    	// ends the polling loop; called from the loading thread itself
    	public void safeStopLoading()
    	{
    		running = false;
    	}
	}
}
