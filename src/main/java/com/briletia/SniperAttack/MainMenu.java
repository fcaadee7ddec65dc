/*
 * Runs the game's main menu: a transparent SurfaceView drawn over a FrameLayout background shows
 * button images kept in a SparseArray keyed by small integers. A background thread redraws the
 * menu about 30 times a second. A touch listener on the same surface swaps in pressed images,
 * toggles background music, and opens the level select, help, Facebook, Twitter, email and
 * more-apps screens. The touch listener on the UI thread, the drawing thread and the delayed
 * cleanup in surfaceDestroyed all lock the bitmap map before using it. Choosing Play or Help
 * slides two shutter images shut, then after 2000 ms finishes this activity and starts the next
 * one. The intentPassed flag tells onPause whether the menu is leaving for one of its own screens
 * or is being sent away.
 */
package com.briletia.SniperAttack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.android.SessionEvents;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class MainMenu extends Activity implements SurfaceHolder.Callback
{
  	/**
  	 * Images by key: 1 and 2 are Play and pressed Play, 3 and 4 are Help and pressed Help, 6 is
  	 * drawn while soundStatus is true and 5 while it is false, 7 and 8 are the bottom and top
  	 * shutters, 9 and 10 are more apps and its pressed form, and 11 to 13 are the Facebook,
  	 * Twitter and email icons. The map is null until surfaceCreated, so a touch before then fails
  	 * on the synchronized block and the listener's outer catch drops it.
  	 */
  	SparseArray<Bitmap> bitmap;
  	SurfaceView surface;
  	SurfaceHolder holder;
  	GameLoop gameLoop;
  	/**
  	 * Static, so the choice outlives a recreated menu. True means the music service was started
  	 * and click sounds are played; the touch listener and the drawing of keys 5 and 6 both read
  	 * it.
  	 */
  	public static boolean soundStatus = true;
  	int flip;
  	/**
  	 * These three flags choose between the normal and pressed image of each button. Only onCreate
  	 * sets them to false, and only the touch listener sets them to true.
  	 */
  	boolean activatePlay;
  	boolean activateHelp;
  	boolean activateMoreApps;
  	
	Handler handler;
	FrameLayout backGround;
  	/**
  	 * Set to true just before this activity opens one of its own screens. onPause reads it and
  	 * then resets it, so each pause is judged on its own.
  	 */
  	boolean intentPassed = false;
	/**
	 * Every position and size on this screen is scaled from a 480 x 320 layout by multiplying
	 * first and then dividing as integers. For example, on an 800 x 480 screen the Play centre is
	 * at x = 800*240/480 = 400 and y = 480*160/320 = 240.
	 */
	static int screenWidth, screenHeight; 
	
	/**
	 * Shutter animation state. oneShot is 1 while the shutters still have to move, and downward is
	 * 1 while they are sliding in. change is how many pixels each shutter has entered the screen;
	 * doDraw draws the bottom shutter at screenHeight - change and the top one at change - its
	 * height.
	 */
	int oneShot;
	int downward;
	int change;
	boolean shutter;
	/**
	 * When true, draw() locks and posts the canvas without drawing anything. It is set when the
	 * surface goes, on a pause that leaves the app, and just before a screen change; onResume
	 * clears it.
	 */
	boolean destroy;
	double heapSize;
	float dpi;
	
	//Twitter
	private final Handler mTwitterHandler = new Handler();
	//Facebook
	Handler mFacebookHandler = new Handler();
	//Facebook object
    FacebookConnector1 facebookConnector;
    //Twitter Object
	static SharedPreferences	prefs;  
    
   	/**
   	 * Setup must be finished here before surfaceCreated can run. It has to set prefs, the screen
   	 * size used for scaling, and the surface callback.
   	 */
   	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    FlurryAgent.onEvent("FSAPC Event");      
        FlurryAgent.logEvent("FSAPC Log",true);
        // The long division runs first, so heapSize is a whole number of megabytes; a
        // heap limit just over 32 MB gives 32.0. Everywhere in this class, a value of 28 or less
        // selects the non-retina images.
        heapSize =  Runtime.getRuntime().maxMemory() / (1024 * 1024);
        setContentView(R.layout.new_menu);
        oneShot = 0;
        flip = 0;
    	shutter = false;
    	destroy = false;
    	activatePlay = false;
    	activateHelp = false;
    	activateMoreApps = false;
    	downward = 1;
    	change = 0;
    	// Kept static so the Twitter calls can share one default preferences object with
    	// TwitterUtils.
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	//new facebook client
    	facebookConnector = new FacebookConnector1("YOUR_FACEBOOK_APP_ID", this,
                getApplicationContext(), new String[] { "publish_stream" });
        
        //Add ad-banner
    	setAdBanner();
    	//Main view
    	backGround = (FrameLayout)findViewById(R.id.linearNewMenuMain);
		//Initializing sounds
		if(SoundManager.loaded != 1)
		{
			// Sound setup runs only while SoundManager.loaded is not 1. A menu created again after
			// that reuses the sounds already loaded.
			SoundManager.getInstance();
			SoundManager.initSounds(getApplicationContext());
			SoundManager.loadSounds();
		}
		//getting the dimensions of the screen
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The same reading is taken again in onResume, so the stored size follows the current
		// display before drawing starts again.
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;	
		System.out.println("Screen Height " + screenHeight);
		System.out.println("Screen Width " + screenWidth);
		dpi = metrics.density;
		surface = (SurfaceView)findViewById(R.id.surfaceViewMain);
		// Placing the surface above the window and giving it a transparent pixel format lets the
		// FrameLayout background show wherever doDraw leaves the surface cleared.
		surface.setZOrderOnTop(true);
		holder = surface.getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
        // Registering this activity as the callback is what later calls surfaceCreated (load
        // images, start drawing) and surfaceDestroyed (stop drawing, free images).
        surface.getHolder().addCallback(this);
    }
   	 
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Hands the login activity's result to the Facebook SDK, which finishes a login started by
       // facebookConnector.login() in postMessageOnFacebook.
       facebookConnector.getFacebook().authorizeCallback(requestCode, resultCode, data);
   }
    
   @Override
   public void onWindowFocusChanged(boolean hasFocus)
   {
	   super.onWindowFocusChanged(hasFocus);
			// Music is started again each time the window regains focus, but only while sound is
			// on.
			if(hasFocus && soundStatus)
			{
				startService(new Intent(this, MusicService.class));	
			}
			 
		    //touch listener
	        surface.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
	            {
					int action = event.getAction();
					// ACTION_DOWN only switches to pressed images and toggles sound. The
					// screen-changing actions wait for ACTION_UP. Each hit test is a box centred
					// on the button, half the bitmap's size on each side.
					if(action == MotionEvent.ACTION_DOWN)
					{
						try
						{
						// Takes the drawing thread's lock so that doDraw cannot recycle or replace
						// the bitmaps being measured. If key 1, 3 or 5 is missing, getWidth throws
						// and the outer catch drops the rest of this event.
						synchronized (bitmap)
						{
							// Example at 800 x 480: the Play bitmap is 800*220/480 = 366 by
							// 480*50/320 = 75. A touch counts when 217 < x < 583 and 203 < y <
							// 277.
							if((event.getX() > ((MainMenu.screenWidth * 240/480) - (bitmap.get(1).getWidth()/2)) && (event.getX() < ((MainMenu.screenWidth * 240/480) + (bitmap.get(1).getWidth()/2))) && ((event.getY() > ((MainMenu.screenHeight * 160/320) - (bitmap.get(1).getHeight()/2))) && (event.getY() < ((MainMenu.screenHeight * 160/320) + (bitmap.get(1).getHeight()/2))))))
							{
								try 
								{
									// The pressed image is loaded at the same scaled size as the
									// normal one, so the hit box stays the same. If loading throws
									// an Error, the catch below collects garbage and retries with
									// the smaller non-retina file.
									if(heapSize <= 28)
									bitmap.put(2,Bitmap.createScaledBitmap(getImageFromAsset("images/play_btn_1.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));
									else
									bitmap.put(2,Bitmap.createScaledBitmap(getImageFromAsset("images/play_btn_1_retina.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								catch(Error e)
								{
									System.gc();
									bitmap.put(2,Bitmap.createScaledBitmap(getImageFromAsset("images/play_btn_1.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));
								}
								
								if(soundStatus)
								SoundManager.playSound(9, 1);
								activatePlay = true;
							}
		            				 
							if((event.getX() > ((MainMenu.screenWidth * 240/480) - (bitmap.get(3).getWidth()/2)) && (event.getX() < ((MainMenu.screenWidth * 240/480) + (bitmap.get(3).getWidth()/2))) && ((event.getY() > ((MainMenu.screenHeight * 220/320) - (bitmap.get(3).getHeight()/2))) && (event.getY() < ((MainMenu.screenHeight * 220/320) + (bitmap.get(3).getHeight()/2))))))
							{
								try 
								{
									if(heapSize <= 28)
									bitmap.put(4,Bitmap.createScaledBitmap(getImageFromAsset("images/help_btn_1.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));
									else
									bitmap.put(4,Bitmap.createScaledBitmap(getImageFromAsset("images/help_btn_1_retina.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								catch(Error e)
								{
									System.gc();
									bitmap.put(4,Bitmap.createScaledBitmap(getImageFromAsset("images/help_btn_1.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));
								}
								
								if(soundStatus){SoundManager.playSound(9, 1);}
								activateHelp = true;
							}
		            			  
							if((event.getX() > ((MainMenu.screenWidth * 450/480) - bitmap.get(5).getWidth()/2) && (event.getX() < ((MainMenu.screenWidth * 450/480) + bitmap.get(5).getWidth()/2)) && ((event.getY() > ((MainMenu.screenHeight * 265/320) - bitmap.get(5).getHeight()/2)) && (event.getY() < ((MainMenu.screenHeight * 265/320) + bitmap.get(5).getHeight()/2)))))
							{
		            			// Turning sound on starts the music service. Turning it off plays
		            			// the click before clearing soundStatus and stopping the service.
		            			// The next frame then draws key 6 or key 5 to match.
		            			if(!soundStatus)
		            			{
		            				soundStatus = true;
		            				startService(new Intent(getApplicationContext(), MusicService.class));
		            			}
		            			else
		            			{
		            				SoundManager.playSound(9, 1);
		            				soundStatus = false;
		            				stopService(new Intent(getApplicationContext(), MusicService.class));
		            			}
							}
						}
						}
						catch (Exception e){}
		            			  
					}
	            				 
					// ACTION_UP carries out the actions. Returning true from ACTION_DOWN below is
					// what makes this event reach the listener at all.
					if(action == MotionEvent.ACTION_UP)
					{
						try 
						{
						synchronized (bitmap)
						{
							// The share icons are drawn by their top-left corner, so this box
							// starts at the icon's left and top edge instead of its centre. At 800
							// x 480 the Facebook box is 16 < x < 82 and 217 < y < 277.
							if(((event.getX() > ((MainMenu.screenWidth * 10/480)) && (event.getX() < ((MainMenu.screenWidth * 10/480) + (MainMenu.screenWidth * 40/480))) && (event.getY() > (MainMenu.screenHeight * 145/320) && (event.getY() < ((MainMenu.screenHeight * 145/320) + (MainMenu.screenHeight * 40/320)))))))
							{
								if(soundStatus){SoundManager.playSound(9, 1);}
								// Without an active, connected network, no share is attempted;
								// dialog 0 from onCreateDialog is shown instead.
								if(checkInternetConnection())
								{   	
									try
									{
										// Stopping the music and setting intentPassed before the
										// login or post starts means the pause that follows keeps
										// the menu alive instead of finishing it.
										stopService(new Intent(getApplicationContext(), MusicService.class));
										intentPassed = true;
										// Logout runs first, so postMessageOnFacebook checks the
										// session after the logout and starts a login whenever
										// that leaves no valid session.
										clearCredentialsOnFacebook();
										FlurryAgent.onEvent("FSAFB Event");      
										FlurryAgent.logEvent("FSAFB Log",true);
										postMessageOnFacebook();
									}
									catch(Exception e){e.printStackTrace();}
									catch(Error e){e.printStackTrace();}
									// Later touches are ignored until the window regains focus and
									// onWindowFocusChanged installs the listener again.
									surface.setOnTouchListener(null);
								}
								else 
								{
									showDialog(0);
								}
							}
									
							if(((event.getX() > ((MainMenu.screenWidth * 10/480)) && (event.getX() < ((MainMenu.screenWidth * 10/480) + (MainMenu.screenWidth * 40/480))) && (event.getY() > (MainMenu.screenHeight * 195/320) && (event.getY() < ((MainMenu.screenHeight * 195/320) + (MainMenu.screenHeight * 40/320)))))))
							{
								if(soundStatus){SoundManager.playSound(9, 1);}
								if(checkInternetConnection())
								{
									try
									{
										stopService(new Intent(getApplicationContext(), MusicService.class));
										intentPassed = true;
										// The stored Twitter tokens are removed and committed
										// before the check, so isAuthenticated reads the same
										// default preferences after that removal.
										clearCredentials();
										if(TwitterUtils.isAuthenticated(prefs))
										{
											sendTweet();
										}
										else
										{
											intentPassed = true;
											// Without authentication, the tweet text goes to
											// PrepareRequestTokenActivity as the "tweet_msg" extra
											// instead of being sent from here.
											Intent twitter = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
											twitter.putExtra("tweet_msg", new MainMenu().getTweetMsg());
											startActivity(twitter);
											FlurryAgent.onEvent("FSATW Event");      
											FlurryAgent.logEvent("FSATW Log",true);
										}
										surface.setOnTouchListener(null);
									}
									catch(Exception e){e.printStackTrace();}
									catch(Error e){e.printStackTrace();}
								}
								else 
								{
									showDialog(0);
								}
							}
									
							if(((event.getX() > ((MainMenu.screenWidth * 10/480)) && (event.getX() < ((MainMenu.screenWidth * 10/480) + (MainMenu.screenWidth * 40/480))) && (event.getY() > (MainMenu.screenHeight * 245/320) && (event.getY() < ((MainMenu.screenHeight * 245/320) + (MainMenu.screenHeight * 40/320)))))))
							{
								if(soundStatus)SoundManager.playSound(9, 1);
								if(checkInternetConnection())
								{
									stopService(new Intent(getApplicationContext(), MusicService.class));
									intentPassed = true;
									try
									{
										// Builds an HTML share intent with an empty recipient
										// list. Html.fromHtml turns the body into styled text, so
										// the link tag becomes a clickable link.
										final Intent	emailIntent = new Intent ( android.content.Intent.ACTION_SEND); 		
										emailIntent.setType("text/html"); emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[0]);
										String	Body = "Hey Everyone, Check out Sniper Attack by Acme Games, it's a fast paced sniper shooting game. You've got limited time and bullets so you got to be quick. \u00a0I liked it, so I thought you might want to check it out. <html><body><a href=\"http://sniperattack.example/get\">Sniper Attack - Kill or Be Killed, Get It Now!</a></body></html> "; 
										emailIntent.setType("text/html");
										emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sniper Attack - Thought You Would Like It!"); 
										emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(Body));
										// The chooser lets the user pick any app that accepts
										// ACTION_SEND. If none can be started, the
										// ActivityNotFoundException is caught and a toast is
										// shown.
										startActivity(Intent.createChooser(emailIntent, "Email:"));
										emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
										emailIntent.putExtra(Intent.EXTRA_TEXT, Html.toHtml(new SpannableString(Body)));
										FlurryAgent.onEvent("FSAEMAIL Event");      
										FlurryAgent.logEvent("FSAEMAIL Log",true);
									}
									catch(ActivityNotFoundException ex) 
									{
										Toast.makeText(getApplicationContext(), 
												"There are no email clients installed.", 
												Toast.LENGTH_SHORT).show();
									}
								}
								else 
								{
									showDialog(0);
								}
							}
									
							// More apps swaps to its pressed image on release rather than on
							// press. activateMoreApps stays true even when the connection check
							// fails and only the error dialog appears.
							if((event.getX() > ((MainMenu.screenWidth * 425/480) - bitmap.get(9).getWidth()/2) && (event.getX() < ((MainMenu.screenWidth * 425/480) + bitmap.get(9).getWidth()/2)) && ((event.getY() > ((MainMenu.screenHeight * 125/320) - bitmap.get(9).getHeight()/2)) && (event.getY() < ((MainMenu.screenHeight * 125/320) + bitmap.get(9).getHeight()/2)))))
							{
								try 
								{
									if(heapSize <= 28)
									bitmap.put(10,Bitmap.createScaledBitmap(getImageFromAsset("images/more_app_1.png"), (MainMenu.screenWidth * 110/480), (MainMenu.screenHeight * 34/320), false));
									else
									bitmap.put(10,Bitmap.createScaledBitmap(getImageFromAsset("images/more_app_1_retina.png"), (MainMenu.screenWidth * 110/480), (MainMenu.screenHeight * 34/320), false));
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								catch(Error e)
								{
									System.gc();
									bitmap.put(10,Bitmap.createScaledBitmap(getImageFromAsset("images/more_app_1.png"), (MainMenu.screenWidth * 110/480), (MainMenu.screenHeight * 34/320), false));
								}
								
								if(soundStatus){SoundManager.playSound(9, 1);}
								activateMoreApps = true;
								if(checkInternetConnection())
								{
									stopService(new Intent(getApplicationContext(), MusicService.class));
									intentPassed = true;
									startActivity(new Intent(getApplicationContext(), Example.class));
									FlurryAgent.onEvent("FSAMA Event");      
									FlurryAgent.logEvent("FSAMA Log",true);
								}
								else 
								{
									showDialog(0);
								}
							}
							// Help reacts on release by closing the shutters. The listener is
							// removed so that no second action can start, and the full-width
							// shutter images are loaded. After that, shutter and oneShot hand the
							// animation to doDraw.
							if((event.getX() > ((MainMenu.screenWidth * 240/480) - bitmap.get(3).getWidth()/2) && (event.getX() < ((MainMenu.screenWidth * 240/480) + bitmap.get(3).getWidth()/2)) && ((event.getY() > ((MainMenu.screenHeight * 220/320) - bitmap.get(3).getHeight()/2)) && (event.getY() < ((MainMenu.screenHeight * 220/320) + bitmap.get(3).getHeight()/2)))))
							{
								try
								{
									surface.setOnTouchListener(null);
									//loading the shutter images
									if(heapSize <= 28)
									{
										bitmap.put(7,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom.png"), (MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
										bitmap.put(8,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top.png"),(MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
									}	
									else
									{
										bitmap.put(7,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom_retina.png"), (MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
										bitmap.put(8,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top_retina.png"),(MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
									}
								}
								catch (Exception e){}
								catch(Error e)
								{
									System.gc();	
									bitmap.put(7,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom.png"), (MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
									bitmap.put(8,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top.png"),(MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
								}
								shutter = true;
								oneShot = 1;
								if(soundStatus)
								SoundManager.playSound(8, 1);
								// The 2000 ms delay gives doDraw time to close the shutters.
								// destroy stops drawing, intentPassed keeps onPause from stopping
								// the music, and the zero transition makes the new screen replace
								// the closed shutters without animation.
								MainMenu.this.handler.postDelayed(new Runnable() 
								{
									public void run()
									{
										destroy = true;
										intentPassed = true;
										MainMenu.this.finish();
										startActivity(new Intent(getApplicationContext(), Help.class));
										overridePendingTransition(0, 0);
									}
								}, 2000);
							}
			
							// Play follows the same shutter steps as Help but opens LevelSelect.
							// The handler it posts to is the one created in surfaceCreated.
							if((event.getX() > ((MainMenu.screenWidth * 240/480) - bitmap.get(1).getWidth()/2) && (event.getX() < ((MainMenu.screenWidth * 240/480) + bitmap.get(1).getWidth()/2)) && ((event.getY() > ((MainMenu.screenHeight * 160/320) - bitmap.get(1).getHeight()/2)) && (event.getY() < ((MainMenu.screenHeight * 160/320) + bitmap.get(1).getHeight()/2)))))
							{
								try
								{
									surface.setOnTouchListener(null);
									//loading the shutter images
									if(heapSize <= 28)
									{
										bitmap.put(7,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom.png"), (MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
										bitmap.put(8,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top.png"),(MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
									}	
									else
									{
										bitmap.put(7,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom_retina.png"), (MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
										bitmap.put(8,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top_retina.png"),(MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
									}
								}
								catch (Exception e){}
								catch(Error e)
								{
									System.gc();	
									bitmap.put(7,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom.png"), (MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
									bitmap.put(8,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top.png"),(MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
								}
								shutter = true;
								oneShot = 1;
								if(soundStatus)
								SoundManager.playSound(8, 1);
								handler.postDelayed(new Runnable() 
								{
									public void run()
									{
										destroy = true;
										intentPassed = true;
										MainMenu.this.finish();
										startActivity(new Intent(getApplicationContext(), LevelSelect.class));
										overridePendingTransition(0, 0);
									}
								}, 2000);
			            	}
						}
						}
						catch(Exception e){}
					}
					// Consuming every event keeps the gesture coming to this listener, so
					// ACTION_UP follows ACTION_DOWN.
					return true;
	            }
			});
    }
    
    @Override
	protected Dialog onCreateDialog(int id)
	{
		// Only id 0, the connection error, is built here; any other id returns null. showDialog(0)
		// calls this once, and the same dialog is reused after that.
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch(id)
		{
			case 0:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Connection Error!!");
			builder.setMessage(" There is a problem connecting to the internet.");
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if(soundStatus){SoundManager.playSound(9, 1);}
					return;
				}
			});
			dialog = builder.create();
		break;
				
		}
		return dialog;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back moves the whole task to the background. The pause that follows finishes the menu
        // and stops the music unless intentPassed is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	// A pause not caused by this menu's own navigation (home, back, another app) finishes the
    	// activity, stops drawing and stops the music.
    	if(!intentPassed)
    	{
    		finish();
    		destroy = true;
    		stopService(new Intent(this, MusicService.class));
    	}
    	intentPassed = false;
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	//getting the dimensions of the screen
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The display size is read again so scaling uses the current size when the menu returns.
		// Clearing destroy lets the drawing thread draw again.
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;	
		dpi = metrics.density;
		destroy = false;
    }
        
    @Override
	protected void onStop()
	{
		super.onStop();
		// Ends the analytics session opened in onStart. The 60000 ms continuation set there lets a
		// quick return count as the same session.
		FlurryAgent.onEndSession(getApplicationContext());
	}
    
    @Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.setContinueSessionMillis(60000);
	    FlurryAgent.setLogEvents(true);
	    FlurryAgent.setReportLocation(true);
	    FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
	    try
	    {
	    	// The background image follows the same 28 MB heap rule as the buttons. If an Error is
	    	// thrown, the catch collects garbage, retries with the non-retina image, and ignores a
	    	// second failure.
	    	if(heapSize <= 28)
	    	backGround.setBackgroundResource(R.drawable.main_menu_bg);
	    	else
	    	backGround.setBackgroundResource(R.drawable.main_menu_bg_retina);
	    }
	    catch(Exception e){}
	    catch(Error e)
	    {
	    	try{
	    		System.gc();
	    		backGround.setBackgroundResource(R.drawable.main_menu_bg);
	    	}
	    	catch(Error er){}
	    }
	}
    
    /**
     * Decodes an asset at its own size with no sampling, and the caller scales the result.
     * inPurgeable lets the system reclaim the pixel memory of the decoded bitmap. The result is
     * null when the asset cannot be opened or decoded. The finally block closes the stream, and
     * its catch also absorbs the NullPointerException when open failed and the stream is null.
     */
    private Bitmap getImageFromAsset(String strName) throws IOException
	{
	   BitmapFactory.Options opt = new BitmapFactory.Options();
	   opt.inSampleSize=1;
	   opt.inPurgeable =true;
	   Bitmap bitmapTempScaling = null;
	   AssetManager assetManager = getApplicationContext().getAssets();
	   InputStream istr = null;
	   try {
	      istr = assetManager.open(strName);
	      bitmapTempScaling = BitmapFactory.decodeStream(istr, null, opt);
	    }
	    catch (IOException e)
	    {
	       e.printStackTrace();
	    }
	    finally
	    {
	      try{
	    	  istr.close();
	      }
	      catch(Exception e){}
	    }
	    return bitmapTempScaling;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * The surface callback runs on the UI thread, so the handler created here posts the delayed
	 * screen changes and the cleanup back to that thread. Each new surface gets a fresh map.
	 */
	public void surfaceCreated(SurfaceHolder holder) 
	{
		handler = new Handler();
		bitmap = new SparseArray<Bitmap>();
	    try 
	    {
	    		// The three share icons have a single version each. The other buttons are loaded
	    		// in a retina or non-retina version chosen by heapSize.
	    		bitmap.put(11,Bitmap.createScaledBitmap(getImageFromAsset("images/facebook.png"), (MainMenu.screenWidth * 40/480), (MainMenu.screenHeight * 40/320), false));
	    		bitmap.put(12,Bitmap.createScaledBitmap(getImageFromAsset("images/twitter.png"), (MainMenu.screenWidth * 40/480), (MainMenu.screenHeight * 40/320), false));
	    		bitmap.put(13,Bitmap.createScaledBitmap(getImageFromAsset("images/email.png"), (MainMenu.screenWidth * 40/480), (MainMenu.screenHeight * 40/320), false));
		    	if(heapSize <= 28)
		    	{
		    		bitmap.put(1,Bitmap.createScaledBitmap(getImageFromAsset("images/play_btn.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));
		    		bitmap.put(3,Bitmap.createScaledBitmap(getImageFromAsset("images/help_btn.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));
		    		bitmap.put(6,Bitmap.createScaledBitmap(getImageFromAsset("images/sound.png"), (MainMenu.screenWidth * 58/480), (MainMenu.screenHeight * 58/320), false));
			    	bitmap.put(5,Bitmap.createScaledBitmap(getImageFromAsset("images/sound_1.png"), (MainMenu.screenWidth * 58/480), (MainMenu.screenHeight * 58/320), false));
			    	bitmap.put(9,Bitmap.createScaledBitmap(getImageFromAsset("images/more_app.png"), (MainMenu.screenWidth * 110/480), (MainMenu.screenHeight * 34/320), false));
		    	}	
		    	else
		    	{
		    		bitmap.put(1,Bitmap.createScaledBitmap(getImageFromAsset("images/play_btn_retina.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));
		    		bitmap.put(3,Bitmap.createScaledBitmap(getImageFromAsset("images/help_btn_retina.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));
		    		bitmap.put(6,Bitmap.createScaledBitmap(getImageFromAsset("images/sound_retina.png"), (MainMenu.screenWidth * 58/480), (MainMenu.screenHeight * 58/320), false));
		    		bitmap.put(5,Bitmap.createScaledBitmap(getImageFromAsset("images/sound_1_retina.png"), (MainMenu.screenWidth * 58/480), (MainMenu.screenHeight * 58/320), false));
		    		bitmap.put(9,Bitmap.createScaledBitmap(getImageFromAsset("images/more_app_retina.png"), (MainMenu.screenWidth * 110/480), (MainMenu.screenHeight * 34/320), false));
		    	}	
		    	} 
		    catch (IOException e) 
		    {
		    	e.printStackTrace();
		    }
		    catch(Error e)
		    {
			    // After an Error, the keys not yet loaded stay empty, and doDraw tries to load
			    // them on its first frame.
			    System.gc();
		    }
		// The drawing thread also fills empty keys of bitmap, so it starts once the images are in.
		gameLoop  = new GameLoop();
		gameLoop.start();
	}
	private class GameLoop extends Thread
	{
		/**
		 * Volatile because the UI thread clears it while the drawing thread reads it on each pass.
		 */
		private volatile boolean running = true;
		static final long FPS = 30;
		public void run()
		{
			Looper.prepare();
			// Integer division gives 1000 / 30 = 33 ms per frame. If a frame takes 10 ms, the
			// thread sleeps 23 ms. If it takes 33 ms or more, it still sleeps 30 ms, so other
			// threads can take the bitmap lock.
			long ticksPS = 1000 / FPS;
			long startTime;
			long sleepTime;
			while(running)
			{
				startTime = System.currentTimeMillis();
				draw();
				sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
				try
				{
					if(sleepTime > 0)
					this.sleep(sleepTime);
					else 
					Thread.sleep(30);
				}
				catch(Exception e)
				{
					// Any exception from sleeping, including the InterruptedException caused by
					// the stop below, ends the loop.
					running = false;
				}
			}
		}
		/**
		 * Called from surfaceDestroyed. Clearing the flag stops the next pass, and the interrupt
		 * cuts short a sleep already in progress.
		 */
		public void safeStop()
		{
			running = false;
			interrupt();
		}
	}
	
	private void draw() 
	{
		Canvas canvas = null;	
		try 
	    {
			// lockCanvas gives null while the surface cannot be drawn on. The finally block posts
			// whatever canvas was locked, even on the early return for destroy, because a canvas
			// left locked would block the surface.
			canvas = holder.lockCanvas();
			if(destroy)
			return;
	    	if (canvas != null)
	    	synchronized (bitmap)
	    	{
	    	// Drawing holds the same lock as the touch listener and the cleanup, so bitmaps are
	    	// never recycled or replaced during a frame.
	    	doDraw(canvas);
	    	}
    	}
	    catch(Exception e){return;}
	    finally
	    {
	    	if (canvas != null)
	    	holder.unlockCanvasAndPost(canvas);
    	}
	}
	
	/**
	 * for drawing only.
	 * @param canvas draw only with this canvas
	 */
	private void doDraw(Canvas canvas) 
	{
		// CLEAR mode wipes each pixel to fully transparent. With the default blending mode,
		// drawing a transparent colour would leave the last frame in place.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if(shutter && oneShot == 1)
		{
			if(downward == 1)
			{
				// The shutters move 17 px per frame until change passes half the height, and then
				// snap to their closed position. At height 480, change goes 0, 17, ..., 255. Since
				// 255 > 240, it is set to 480*175/320 = 262. The top shutter then covers 0 to 262
				// and the bottom one covers 218 to 480, so they overlap.
				if(change > (MainMenu.screenHeight/2))
				{
					change = (MainMenu.screenHeight * 175/320);
					downward = 0;
					oneShot = 0;
					// Once closed, the button and icon images (keys 1 to 6 and 9 to 14) are
					// recycled and removed, while keys 7 and 8 stay for the shutters. The sections
					// below reload any key they find empty. Setting oneShot to 0 means this
					// happens only once.
					for(int i = 1; i < 7; i++)
					{
						if(bitmap.get(i) != null)
						{
							bitmap.get(i).recycle();
							bitmap.delete(i);
						}
					}
					
					for(int i = 9; i < 15; i++)
					{
						if(bitmap.get(i) != null)
						{
							bitmap.get(i).recycle();
							bitmap.delete(i);
						}
					}
					
				}
				else 
				{
					change = change + 17;
				}
			}
		}
		
		try 
		{
	        // Each button section below follows the same pattern: draw the cached bitmap if
	        // present, otherwise load it (falling back to the non-retina file after an Error) and
	        // draw it if the load succeeded.
	        if(!activatePlay)
	        {
	        	if(bitmap.get(1) != null)
	        	canvas.drawBitmap(bitmap.get(1), (MainMenu.screenWidth * 240/480) - (bitmap.get(1).getWidth()/2), (MainMenu.screenHeight * 160/320) - (bitmap.get(1).getHeight()/2),null);	
	        	else
	        	{
	        		try 
	        		{
	        			if(heapSize <= 28)
	        			bitmap.put(1,Bitmap.createScaledBitmap(getImageFromAsset("images/play_btn.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));	
	        			else
	        			bitmap.put(1,Bitmap.createScaledBitmap(getImageFromAsset("images/play_btn_retina.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));	
	        		}
	        		catch (Exception e){}
	        		catch(Error e)
	        		{
	        			System.gc();
	        			bitmap.put(1,Bitmap.createScaledBitmap(getImageFromAsset("images/play_btn.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));	
	        		}
	        		
	        		if(bitmap.get(1) != null)
		        	canvas.drawBitmap(bitmap.get(1), (MainMenu.screenWidth * 240/480) - (bitmap.get(1).getWidth()/2), (MainMenu.screenHeight * 160/320) - (bitmap.get(1).getHeight()/2),null);	
	        	}
	        }
	        
	        if(activatePlay)
	        {
	        	if(bitmap.get(2) != null)
	        	canvas.drawBitmap(bitmap.get(2), (MainMenu.screenWidth * 240/480) - (bitmap.get(2).getWidth()/2), (MainMenu.screenHeight * 160/320) - (bitmap.get(2).getHeight()/2),null);	
	        	else
	        	{
	        		try 
	        		{
	        			if(heapSize <= 28)
	        			bitmap.put(2,Bitmap.createScaledBitmap(getImageFromAsset("images/play_btn_1.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));	
	        			else
	        			bitmap.put(2,Bitmap.createScaledBitmap(getImageFromAsset("images/play_btn_1_retina.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));	
	        		}
	        		catch (Exception e){}
	        		catch(Error e)
	        		{
	        			System.gc();
	        			bitmap.put(2,Bitmap.createScaledBitmap(getImageFromAsset("images/play_btn_1.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));	
	        		}
	        		if(bitmap.get(2) != null)
		        	canvas.drawBitmap(bitmap.get(2), (MainMenu.screenWidth * 240/480) - (bitmap.get(2).getWidth()/2), (MainMenu.screenHeight * 160/320) - (bitmap.get(2).getHeight()/2),null);	
	        	}
	        }
				
	        if(!activateHelp)
	        {
	        	if(bitmap.get(3) != null)
	        	canvas.drawBitmap(bitmap.get(3), (MainMenu.screenWidth * 240/480) - (bitmap.get(3).getWidth()/2), (MainMenu.screenHeight * 220/320) - (bitmap.get(3).getHeight()/2),null);	
	        	else
	        	{
	        		try 
	        		{
	        			if(heapSize <= 28)
	        			bitmap.put(3,Bitmap.createScaledBitmap(getImageFromAsset("images/help_btn.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));	
	        			else
	        			bitmap.put(3,Bitmap.createScaledBitmap(getImageFromAsset("images/help_btn_retina.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));	
	        		}
	        		catch (Exception e){}
	        		catch(Error e)
	        		{
	        			System.gc();
	        			bitmap.put(3,Bitmap.createScaledBitmap(getImageFromAsset("images/help_btn.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));	
	        		}
		        
	        		if(bitmap.get(3) != null)
		        	canvas.drawBitmap(bitmap.get(3), (MainMenu.screenWidth * 240/480) - (bitmap.get(3).getWidth()/2), (MainMenu.screenHeight * 220/320) - (bitmap.get(3).getHeight()/2),null);	
	        	}
	        }
			
	        if(activateHelp)
	        {
	        	if(bitmap.get(4) != null)
	        	canvas.drawBitmap(bitmap.get(4), (MainMenu.screenWidth * 240/480) - (bitmap.get(4).getWidth()/2), (MainMenu.screenHeight * 220/320) - (bitmap.get(4).getHeight()/2),null);	
	        	else
	        	{
	        		try 
	        		{
	        			if(heapSize <= 28)
	        			bitmap.put(4,Bitmap.createScaledBitmap(getImageFromAsset("images/help_btn_1.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));	
	        			else
	        			bitmap.put(4,Bitmap.createScaledBitmap(getImageFromAsset("images/help_btn_1_retina.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));	
	        		}
	        		catch (Exception e){}
	        		catch(Error e)
	        		{
	        			System.gc();
	        			bitmap.put(4,Bitmap.createScaledBitmap(getImageFromAsset("images/help_btn_1.png"), (MainMenu.screenWidth * 220/480), (MainMenu.screenHeight * 50/320), false));
	        		}
		        
	        		if(bitmap.get(4) != null)
		        	canvas.drawBitmap(bitmap.get(4), (MainMenu.screenWidth * 240/480) - (bitmap.get(4).getWidth()/2), (MainMenu.screenHeight * 220/320) - (bitmap.get(4).getHeight()/2),null);	
	        	}
	        }
	      
	        // The sound button is drawn at the same centre the touch listener tests, (450/480 W,
	        // 265/320 H), using key 6 while sound is on and key 5 while it is off.
	        if(soundStatus)
	        {
	        	if(bitmap.get(6) != null)
	        	canvas.drawBitmap(bitmap.get(6), (MainMenu.screenWidth * 450/480) - (bitmap.get(6).getWidth()/2), (MainMenu.screenHeight * 265/320) - (bitmap.get(6).getHeight()/2),null);
	        	else
	        	{
	        		try 
	        		{
	        			if(heapSize <= 28)
	        			bitmap.put(6,Bitmap.createScaledBitmap(getImageFromAsset("images/sound.png"), (MainMenu.screenWidth * 58/480), (MainMenu.screenHeight * 58/320), false));	
	        			else
	        			bitmap.put(6,Bitmap.createScaledBitmap(getImageFromAsset("images/sound_retina.png"), (MainMenu.screenWidth * 58/480), (MainMenu.screenHeight * 58/320), false));	
	        		}
	        		catch (Exception e){}
	        		catch(Error e)
	        		{
	        			System.gc();
	        			bitmap.put(6,Bitmap.createScaledBitmap(getImageFromAsset("images/sound.png"), (MainMenu.screenWidth * 58/480), (MainMenu.screenHeight * 58/320), false));	
	        		}
		        
	        		if(bitmap.get(6) != null)
		        	canvas.drawBitmap(bitmap.get(6), (MainMenu.screenWidth * 450/480) - (bitmap.get(6).getWidth()/2), (MainMenu.screenHeight * 265/320) - (bitmap.get(6).getHeight()/2),null);	
	        	}
	        }
	        
	        if(!soundStatus)
	        {
	        	if(bitmap.get(5) != null)
	        	canvas.drawBitmap(bitmap.get(5), (MainMenu.screenWidth * 450/480) - (bitmap.get(5).getWidth()/2), (MainMenu.screenHeight * 265/320) - (bitmap.get(5).getHeight()/2),null);
	        	else
	        	{
	        		try 
	        		{
	        			if(heapSize <= 28)
	        			bitmap.put(5,Bitmap.createScaledBitmap(getImageFromAsset("images/sound_1.png"), (MainMenu.screenWidth * 58/480), (MainMenu.screenHeight * 58/320), false));	
	        			else
	        			bitmap.put(5,Bitmap.createScaledBitmap(getImageFromAsset("images/sound_1_retina.png"), (MainMenu.screenWidth * 58/480), (MainMenu.screenHeight * 58/320), false));	
	        		}
	        		catch (Exception e){}
	        		catch(Error e)
	        		{
	        			System.gc();
	        			bitmap.put(5,Bitmap.createScaledBitmap(getImageFromAsset("images/sound_1.png"), (MainMenu.screenWidth * 58/480), (MainMenu.screenHeight * 58/320), false));	
	        		}
		        
	        		if(bitmap.get(5) != null)
		        	canvas.drawBitmap(bitmap.get(5), (MainMenu.screenWidth * 450/480) - (bitmap.get(5).getWidth()/2), (MainMenu.screenHeight * 265/320) - (bitmap.get(5).getHeight()/2),null);	
	        	}
	        }
	        	
	        if(!activateMoreApps)
	        {
	        	if(bitmap.get(9) != null)
		        canvas.drawBitmap(bitmap.get(9), (MainMenu.screenWidth * 425/480) - (bitmap.get(9).getWidth()/2), (MainMenu.screenHeight * 125/320) - (bitmap.get(9).getHeight()/2),null);
	        	else
	        	{
	        		try 
	        		{
	        			if(heapSize <= 28)
	        			bitmap.put(9,Bitmap.createScaledBitmap(getImageFromAsset("images/more_app.png"), (MainMenu.screenWidth * 110/480), (MainMenu.screenHeight * 34/320), false));	
	        			else
	        			bitmap.put(9,Bitmap.createScaledBitmap(getImageFromAsset("images/more_app_retina.png"), (MainMenu.screenWidth * 110/480), (MainMenu.screenHeight * 34/320), false));	
	        		}
	        		catch (Exception e){}
	        		catch(Error e)
	        		{
	        			System.gc();
	        			bitmap.put(9,Bitmap.createScaledBitmap(getImageFromAsset("images/more_app.png"), (MainMenu.screenWidth * 110/480), (MainMenu.screenHeight * 34/320), false));	
	        		}
		        
	        		if(bitmap.get(9) != null)
		        	canvas.drawBitmap(bitmap.get(9), (MainMenu.screenWidth * 425/480) - (bitmap.get(9).getWidth()/2), (MainMenu.screenHeight * 125/320) - (bitmap.get(9).getHeight()/2),null);
	        	}
	        }
	        if(activateMoreApps)
	        {
	        	if(bitmap.get(10) != null)
		        canvas.drawBitmap(bitmap.get(10), (MainMenu.screenWidth * 425/480) - (bitmap.get(10).getWidth()/2), (MainMenu.screenHeight * 125/320) - (bitmap.get(10).getHeight()/2),null);
	        	else
	        	{
	        		try 
	        		{
	        			if(heapSize <= 28)
	        			bitmap.put(10,Bitmap.createScaledBitmap(getImageFromAsset("images/more_app_1.png"), (MainMenu.screenWidth * 110/480), (MainMenu.screenHeight * 34/320), false));	
	        			else
	        			bitmap.put(10,Bitmap.createScaledBitmap(getImageFromAsset("images/more_app_1_retina.png"), (MainMenu.screenWidth * 110/480), (MainMenu.screenHeight * 34/320), false));	
	        		}
	        		catch (Exception e){}
	        		catch(Error e)
	        		{
	        			System.gc();
	        			bitmap.put(10,Bitmap.createScaledBitmap(getImageFromAsset("images/more_app_1.png"), (MainMenu.screenWidth * 110/480), (MainMenu.screenHeight * 34/320), false));	
	        		}
		        
	        		if(bitmap.get(10) != null)
		        	canvas.drawBitmap(bitmap.get(10), (MainMenu.screenWidth * 425/480) - (bitmap.get(10).getWidth()/2), (MainMenu.screenHeight * 125/320) - (bitmap.get(10).getHeight()/2),null);
	        	}
	        }
	        
	        //Facebook
	        if(bitmap.get(11) != null)
	        canvas.drawBitmap(bitmap.get(11), (MainMenu.screenWidth * 10/480), (MainMenu.screenHeight * 145/320),null);
	        else
	        {
	        	try 
	        	{
	        		bitmap.put(11,Bitmap.createScaledBitmap(getImageFromAsset("images/facebook.png"), (MainMenu.screenWidth * 40/480), (MainMenu.screenHeight * 40/320), false));
	        	}
	        	catch (Exception e){}
	        	catch(Error e){System.gc();}
	        		
	        	if(bitmap.get(11) != null)
	        	canvas.drawBitmap(bitmap.get(11), (MainMenu.screenWidth * 10/480), (MainMenu.screenHeight * 145/320),null);
	        }
	        
	        //Twitter
	        if(bitmap.get(12) != null)
	        canvas.drawBitmap(bitmap.get(12), (MainMenu.screenWidth * 10/480), (MainMenu.screenHeight * 195/320),null);
	        else
	        {
	        	try 
	        	{
	        		bitmap.put(12,Bitmap.createScaledBitmap(getImageFromAsset("images/twitter.png"), (MainMenu.screenWidth * 40/480), (MainMenu.screenHeight * 40/320), false));
	        	}
	        	catch (Exception e){}
	        	catch(Error e){System.gc();}
	        		
	        	if(bitmap.get(12) != null)
	        	canvas.drawBitmap(bitmap.get(12), (MainMenu.screenWidth * 10/480), (MainMenu.screenHeight * 195/320),null);
	        }
	        
	        //E-mail
	        if(bitmap.get(13) != null)
	        canvas.drawBitmap(bitmap.get(13), (MainMenu.screenWidth * 10/480), (MainMenu.screenHeight * 245/320),null);
	        else
	        {
	        	try 
	        	{
	        		bitmap.put(13,Bitmap.createScaledBitmap(getImageFromAsset("images/email.png"), (MainMenu.screenWidth * 40/480), (MainMenu.screenHeight * 40/320), false));
	        	}
	        	catch (Exception e){}
	        	catch(Error e){System.gc();}
	        		
	        	if(bitmap.get(13) != null)
	        	canvas.drawBitmap(bitmap.get(13), (MainMenu.screenWidth * 10/480), (MainMenu.screenHeight * 245/320),null);
	        }
	      //Loading shutter
	        if(bitmap.get(7) != null)
    		canvas.drawBitmap(bitmap.get(7), 0, (MainMenu.screenHeight)-(change),null);
    		else
    		{
    			try 
	        	{
    				if(heapSize <= 28)
    				bitmap.put(7,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom.png"), (MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
    				else
    				bitmap.put(7,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom_retina.png"), (MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
    			}
    			catch (Exception e){}
    			catch(Error e)
    			{ 
    				System.gc();
    				bitmap.put(7,Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom.png"), (MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
    			}
    			if(bitmap.get(7) != null)
    			canvas.drawBitmap(bitmap.get(7), 0, (MainMenu.screenHeight)-(change),null);
    		}
    		if(bitmap.get(8) != null)
    		canvas.drawBitmap(bitmap.get(8), 0, (0-(bitmap.get(8).getHeight())+change),null);
    		else
    		{
    			try 
	        	{
    				if(heapSize <= 28)
    				bitmap.put(8,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top.png"),(MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
    				else
    				bitmap.put(8,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top_retina.png"),(MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
    			}
    			catch (Exception e){}
    			catch(Error e)
    			{
    				System.gc();
    				bitmap.put(8,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top.png"),(MainMenu.screenWidth * 480/480), (MainMenu.screenHeight * 175/320), false));
    			}
    			if(bitmap.get(8) != null)
    	        canvas.drawBitmap(bitmap.get(8), 0, (0-(bitmap.get(8).getHeight())+change),null);
    		}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
	}
	
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Drawing stops at once. The bitmaps are freed 80 ms later on the UI thread, under the
		// same lock, so any frame still in doDraw finishes first. Keys 1 to 19 cover every key
		// this class uses. This relies on surfaceCreated having already created the handler and
		// the map.
		destroy = true;
		gameLoop.safeStop();
		handler.postDelayed(new Runnable() 
        {
            public void run() 
            {		
	        	synchronized (bitmap)
	        	{
	        		for(int i = 1; i < 20; i++)
            		{
        				if(bitmap.get(i) != null)
        				{
        					bitmap.get(i).recycle();
	            			bitmap.delete(i);
        				}
	        		}
        			bitmap.clear();
	        	}
            }
        }, 80);
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    // Walks the view tree from the root layout, detaching background drawable callbacks and
	    // removing child views so that the views and their drawables no longer refer to each
	    // other.
	    unbindDrawables(findViewById(R.id.linearNewMenuMain));
	    System.gc();
	}
	
	/**
	 * Recursion is depth-first. Each child is unbound before its parent's children are removed,
	 * and a view that is not a group only loses its background callback.
	 */
	private void unbindDrawables(View view) 
	{
	    if (view.getBackground() != null) {
	    	view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) 
	    {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	        {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
    public void setAdBanner(){
    try{
		
		// Empties the layout and adds one new banner, so calling this again does not stack
		// banners. Any failure is only printed.
		LinearLayout linearAds = (LinearLayout) findViewById(R.id.linearLayout1);
		linearAds.removeAllViews();
		// Create an ad.
		   AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		  adView.setBackgroundResource(R.drawable.banner);
	     adView.loadAd(new AdRequest());
	    
	    linearAds.addView(adView);
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    }
	    catch(Error e){
	    	e.printStackTrace();
	    }
	}
	//Functionality for facebook button
	public void updateLoginStatusOnFacebook()
    {
    }
    //To return message
    private String getFacebookMsg()
    {
    	// Fixed text posted by postMessageInThread.
    	return "Hey Everyone, Check out Sniper Attack by Acme Games, it's a fast paced sniper shooting game. You've got limited time and bullets so you got to be quick. \u00a0I liked it, so I thought you might want to check it out. http://sniperattack.example/get";
    }
    //To post message on facebook
    public void postMessageOnFacebook(){
		// With a valid session the post goes out at once. Otherwise a listener is registered and
		// login is started. The listener posts after a successful login, and it removes itself on
		// success or failure, so it never fires twice.
		if (facebookConnector.getFacebook().isSessionValid()) {
            postMessageInThread();
        }
        else {
             SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
                public void onAuthSucceed() {
                	SessionEvents.removeAuthListener(this);
                	postMessageInThread();
                }
                public void onAuthFail(String error) {
                    SessionEvents.removeAuthListener(this);
                }
            };
            SessionEvents.addAuthListener(listener);
            facebookConnector.login();
        }
    }
    //Thread to handle asynchronous call to facebook
    private void postMessageInThread()
    {
     // The wall post runs on its own thread to keep network work off the UI thread. Afterwards it
     // posts to mFacebookHandler, which belongs to the UI thread because it was created when the
     // activity was built there. A failure is swallowed.
     Thread t = new Thread() 
     {
        public void run() 
        {
        	try
        	{
        		facebookConnector.postMessageOnWall(getFacebookMsg());
        		mFacebookHandler.post(mUpdateFacebookNotification);
        	}
        	catch(Exception e){} 
        }
     };
     t.start();
	}
    //Runnable for facebook posting
	final Runnable mUpdateFacebookNotification = new Runnable() 
	{
		public void run() 
		{
		}
	};
	 //Logs out of facebook
    private void clearCredentialsOnFacebook()
    {
    	try
    	{
    		// Called before every Facebook share. Errors from the logout are printed and the share
    		// goes on.
    		facebookConnector.getFacebook().logout(getApplicationContext());
    	} 
    	catch (MalformedURLException e) 
    	{
    		e.printStackTrace();
    	} 
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}
	}

	
	//Functionality for twitter button
	public void updateLoginStatus()
    {
    }
    public String getTweetMsg()
    {
    	// The same fixed text is used for a direct tweet and as the extra passed to
    	// PrepareRequestTokenActivity.
    	return "Checkout Sniper Attack for iPhone! It's a fasted paced sniper shooting game. Get it now from the Android Market!  http://sniperattack.example/get";
    }
    public void sendTweet()
    {
		// The tweet is sent on a background thread using the static prefs that hold the tokens.
		// Once it succeeds, the empty notification runnable is posted to the UI-thread handler.
		// Failures are printed.
		Thread t = new Thread() 
		{
	        public void run() 
	        {
	        	try
	        	{
		            TwitterUtils.sendTweet(prefs,getTweetMsg());
		            mTwitterHandler.post(mUpdateTwitterNotification);
	        	}
	        	catch (Exception ex)
	        	{
	        		ex.printStackTrace();
	        	}
	        }
	    };
	    t.start();
	} 
	final Runnable mUpdateTwitterNotification = new Runnable() 
	{
		public void run() 
		{
		}
	};
    //Removes the stored twitter tokens
    public void clearCredentials()
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor edit = prefs.edit();
    	// These are the two token keys that the Twitter button removes before checking
    	// authentication. commit writes them at once, so the check that follows sees the removal.
    	edit.remove("oauth_token");
    	edit.remove("oauth_token_secret");
    	edit.commit();
	}
	//To check Internet Connectivity
    public boolean checkInternetConnection()
    {
    	// Called before every Facebook, Twitter, email and more-apps action. A false result shows
    	// the connection error dialog instead.
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	// The active network counts only while it is connected.
    	if (netInfo != null && netInfo.isConnected())
    	{
    		return true;
    	}
    	return false;
	}
	
    
}
