/*
 * Runs the results screen shown after a level: it records level progress in preferences, shows the
 * score, accuracy and time passed in the starting Intent, and offers sharing through Facebook,
 * Twitter or email, plus a menu button back to MainMenu. A GameLoop thread draws about 30 frames a
 * second onto a transparent SurfaceView laid over the layout. Each frame paints the three share
 * icons and a two-part shutter that starts closed, opens two seconds after onStart, and closes
 * again when the menu button is released. UI-thread callbacks set the animation flags and change1,
 * which the draw thread reads, and both the draw thread and the menu touch listener lock the
 * bitmap cache. Hit areas and drawing positions are given in a 480x320 design space, scaled by
 * screenWidth/480 and screenHeight/320.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.SessionEvents;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class GameComplete extends Activity implements SurfaceHolder.Callback {
	private GameLoop gameLoop;
	FrameLayout background;
	private SurfaceHolder holder;
	private SurfaceView surface;
	Handler handler;
	/**
	 * Set by the 2000 ms timer posted in onStart; doDraw opens the shutter only while it is true,
	 * and clears it once the shutter is fully open.
	 */
	boolean shutterUp = false;
	/**
	 * True once the opening shutter has left the screen, which stops doDraw drawing the two
	 * halves; releasing the menu button sets it false so they are drawn again for the closing run.
	 */
	boolean gone = false;
	/**
	 * Marks that the coming pause is this screen leaving on its own (menu, back or a share), so
	 * onPause leaves MusicService running; onPause resets it after every pause.
	 */
	boolean intentPassed = false;
	int score;
	/**
	 * Set in onDestroy and cleared in onResume; while it is true, draw() posts the locked canvas
	 * back untouched.
	 */
	boolean destroy = false;
	float accuracy;
	/**
	 * Shutter state flags read by doDraw: downward1 and oneShot1 start at 1 for the initial snap
	 * shut, upward1 marks the opening run, and oneShot with downward drive the closing run started
	 * by the menu button.
	 */
	int time, oneShot = 0, downward = 1, oneShot1 = 1,downward1=1, upward1 = 0;
	TextView scoareBoard;
	TextView AccuracyBoard;
	TextView TimeBoard;
	/**
	 * Bitmap cache keyed by role: 1 bottom shutter half, 2 top half, 3 pressed menu button, 4
	 * Twitter icon, 5 Facebook icon, 6 email icon.
	 */
	SparseArray<Bitmap> bitmap;
	/**
	 * How far, in pixels, each shutter half has moved in from its screen edge; the bottom half is
	 * drawn at screenHeight - change1 and the top half ends at change1.
	 */
	int change1 = 0;
	ImageView menu;
	String strSec;
	int screenHeight, screenWidth;
	float dpi;
	float scale = 0;
	int alfa = 255;
	int next = 3;
	Matrix matrix = new Matrix();
	Matrix matrix1 = new Matrix();
	Paint paint = new Paint();

	double heapSize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		FlurryAgent.onEvent("FSAGC Event");
		FlurryAgent.logEvent("FSAGC Log", true);
		
		// Raises stored progress by at most one level, and only when the level just played is
		// beyond the highest completed; replaying an earlier level changes nothing.
		if (LevelSelect.level > LevelSelect.levelCompleted) {
			LevelSelect.levelCompleted++;
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("levelAccom", LevelSelect.levelCompleted).commit();

		
		// Max heap in whole MiB, because the division is done on longs before the conversion to double. For example,
		// 32 MiB gives 32, which is above 28, so the retina assets are chosen throughout.
		heapSize = Runtime.getRuntime().maxMemory() / 1048576L;
		setContentView(R.layout.new_game_complete);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		facebookConnector = new FacebookConnector1(FACEBOOK_APP_ID,
				this, getApplicationContext(), new String[] { "publish_stream" });
		menu = (ImageView) findViewById(R.id.imageView2);
		scoareBoard = (TextView) findViewById(R.id.textView1);
		AccuracyBoard = (TextView) findViewById(R.id.textView3);
		TimeBoard = (TextView) findViewById(R.id.textView2);
		background = (FrameLayout) findViewById(R.id.gameComplete);
		
		// Missing extras default to zero, so the screen then shows 0, 0% and 00:00.
		accuracy = getIntent().getFloatExtra("Accuracy", 0);
		score = getIntent().getIntExtra("Score", 0);
		time = getIntent().getIntExtra("Time", 0);
		
	}
	
	 @Override
	    protected void onActivityResult(final int requestCode,
	            final int resultCode, final Intent data) {
	        facebookConnector.getFacebook().authorizeCallback(requestCode, resultCode, data);
	    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Music restarts each time the window regains focus with sound on, which undoes the
		// stopService calls made when a share leaves the screen.
		if (hasFocus && MainMenu.soundStatus) {

			startService(new Intent(this, MusicService.class));
		}
		// The listener is installed again on every focus change, and a Facebook or Twitter share
		// removes it, so it comes back when focus returns. It relies on surface, which onResume
		// assigns.
		surface.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hit tests run only on ACTION_UP, so a tap counts where the finger lifts.
				if (event.getAction() == MotionEvent.ACTION_UP) {

					// Facebook hit area: a 40x40 square at (120, 260) in design units. On an
					// 800x480 screen it spans x 200 to 266 and y 390 to 450, since integer
					// division truncates 66.67 to 66.
					if (event.getX() >= (screenWidth * 120 / 480)
							&& event.getX() <= (screenWidth * 120 / 480 + screenWidth * 40 / 480)
							&& event.getY() >= (screenHeight * 260 / 320)
							&& event.getY() <= (screenHeight * 260 / 320 + screenHeight * 40 / 320)) {
						if (MainMenu.soundStatus) {
							SoundManager.playSound(9, 1);
						}
						// Without an active connection no share is tried, and dialog 0 reports the
						// error.
						if(checkInternetConnection()){
							
							try{
							
								  stopService(new Intent(getApplicationContext(),MusicService.class));
								  intentPassed = true;
								 
								  clearCredentialsOnFacebook();	 
								  postMessageOnFacebook(); 
								  
								  }
							catch(Exception e){
								e.printStackTrace();
							}
							
							// Removed after the attempt whether or not it threw, so the share
							// buttons stop responding until the window next gains focus.
							surface.setOnTouchListener(null);
						}else{
							showDialog(0);
						}
					
					}
					if (event.getX() >= (screenWidth * 170 / 480)
							&& event.getX() <= (screenWidth * 170 / 480 + screenWidth * 40 / 480)
							&& event.getY() >= (screenHeight * 260 / 320)
							&& event.getY() <= (screenHeight * 260 / 320 + screenHeight * 40 / 320)) {
						if (MainMenu.soundStatus) {
							SoundManager.playSound(9, 1);
						}
						
						if(checkInternetConnection()){
						
							try {
	

								stopService(new Intent(getApplicationContext(),MusicService.class));
								intentPassed = true;
								
								//clear if existing credentials
								clearCredentials();
								
								//begin authorization flow with twitter
								//only if the user has not already provided access via OAuth
								if (!TwitterUtils.isAuthenticated(prefs)) {
									//pass the tweet along to the OAuth flow
									intentPassed = true;
									// When not authenticated, the tweet text travels to
									// PrepareRequestTokenActivity in the tweet_msg extra;
									// otherwise sendTweet posts it at once on a worker thread.
									// isAuthenticated reads the static prefs, the same default
									// preferences that clearCredentials has just edited.
									Intent i = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
									i.putExtra("tweet_msg", getTweetMsg());
									startActivity(i);		
								} else {
									sendTweet();					
								}
								
								surface.setOnTouchListener(null);

		

							} catch (Exception ex) {
								ex.printStackTrace();
							}
							
						}else{
							showDialog(0);
						}
					}
					if (event.getX() >= (screenWidth * 220 / 480)
							&& event.getX() <= (screenWidth * 220 / 480 + screenWidth * 40 / 480)
							&& event.getY() >= (screenHeight * 260 / 320)
							&& event.getY() <= (screenHeight * 260 / 320 + screenHeight * 40 / 320)) {
						if (MainMenu.soundStatus) {
							SoundManager.playSound(9, 1);
						}
						
                             if(checkInternetConnection()){
                            	 stopService(new Intent(getApplicationContext(),MusicService.class));
            					 intentPassed = true;
                		try{
                			// no point in sharing if email clients are not present, pop up a Toast if no mail client are found. 		
							final Intent emailIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							emailIntent.setType("text/html");
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
									new String[] {});

							// The score is placed in an HTML body that Html.fromHtml turns into
							// styled text for EXTRA_TEXT; EXTRA_EMAIL is an empty array, so the
							// user enters the recipients.
							String Body = "I just scored " +score+ " points in Sniper Attack by Acme Games, on my Android Device. Beat That! Get it now from the Android Market!"+ '"'+ "<a href=" + "\" http://sniperattack.example\">Sniper Attack - Kill or Be Killed, Get It Now!</a></body></html> ";
							
							emailIntent.setType("text/html");
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sniper Attack - Thought You Would Like It!");
							emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml(Body));
							startActivity(Intent.createChooser(emailIntent, "Email:"));
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
							
							emailIntent.putExtra(
									android.content.Intent.EXTRA_TEXT, Html.toHtml(new SpannableString(Body)));


						
							} catch(ActivityNotFoundException exception){
								//No email clients found
								Toast.makeText(getApplicationContext() , "There are no email clients installed." , Toast.LENGTH_SHORT).show();

							}	
						
                             }else{
    							showDialog(0);
    						}

					}

				}

				return true;

			}
		});

	}
		
	@Override
	protected void onResume() {
				
		super.onResume();
		
		destroy = false;
		// The cache is created only once per instance and survives pause and resume; emptying it
		// later keeps the same object, whose monitor the draw thread and the touch listener share.
		if (bitmap == null) {
			bitmap = new SparseArray<Bitmap>();
		}
		surface = (SurfaceView) findViewById(R.id.surfaceGameCom);
		// Z-order on top together with the TRANSPARENT format lets the layout's text and
		// background show through wherever a frame is cleared.
		surface.setZOrderOnTop(true);
		holder = surface.getHolder();

		holder.setFormat(PixelFormat.TRANSPARENT);
		surface.getHolder().addCallback(this);
		// Any loop from an earlier resume is stopped and joined before a new one starts, so only
		// one thread draws to the holder; a finished Thread cannot be restarted, so a new GameLoop
		// is built each time.
		if (gameLoop != null) {
			gameLoop.safeStop();
		}
		gameLoop = new GameLoop();
		if (!gameLoop.isAlive()) {
			gameLoop.start();
		}
	}
	
	
	@Override 
	protected void onStop()
	{
		super.onStop();
		 FlurryAgent.onEndSession(getApplicationContext());
		 
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	
		// 5000 * 12 gives 60000 ms: a session resumed within a minute of onStop counts as the same
		// Flurry session.
		FlurryAgent.setContinueSessionMillis(5000 * 12);
		FlurryAgent.setLogEvents(true); 
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
		
		// A fresh handler on each start; the menu release and onDestroy post to it.
		handler = new Handler();
		// After 2000 ms the shutter sound plays and shutterUp lets doDraw begin opening the
		// shutter, which the first frames have already closed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (MainMenu.soundStatus) {
					SoundManager.playSound(8, 1);
				}
				shutterUp = true;
			}
		}, 2000);
		
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        
        // Sizes come from MainMenu's static screen size rather than from metrics; only the density
        // is read from metrics, into dpi.
        screenHeight = MainMenu.screenHeight;
        screenWidth = MainMenu.screenWidth;
       
        dpi = metrics.density;
        	
		Typeface font = Typeface.createFromAsset(getAssets(), "Helvetica.ttf");
		
		scoareBoard.setTypeface(font);
		// Text size scales with screen height: 480 pixels gives 480 * 50 / 600 = 40, which
		// setTextSize takes in scaled pixels.
		scoareBoard.setTextSize(screenHeight * 50 / 600);
		scoareBoard.setTextColor(Color.rgb(255, 255, 255));
		AccuracyBoard.setTypeface(font);
		AccuracyBoard.setTextSize(screenHeight * 50 / 600);
		AccuracyBoard.setTextColor(Color.rgb(255, 255, 255));
		TimeBoard.setTypeface(font);
		TimeBoard.setTextSize(screenHeight * 50 / 600);
		TimeBoard.setTextColor(Color.rgb(255, 255, 255));
		
		// Minutes and seconds, as the level's timer shows them: 75 becomes "01:15".
		if (time % 60 < 10) {
			strSec = "0" + Integer.toString(time % 60);
		} else {
			strSec = Integer.toString(time % 60);
		}
		
		// At 1800 ms, just before the shutter opens at 2000 ms, the images and numbers are filled
		// in behind the closed shutter.
		new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					
					
						try{
					
					// Each image load catches Error, so a failed load such as running out of
					// memory leaves the view as it was instead of crashing.
					if(heapSize>28) {
						menu.setImageResource(R.drawable.menu_btn_retina);
					} else {
						menu.setImageResource(R.drawable.menu_btn);
					}
						}catch(Error e){
							
						}
						try{
							if(heapSize>28) {
								background.setBackgroundResource(R.drawable.game_complete_bg_retina);
							} else {						
								background.setBackgroundResource(R.drawable.game_complete_bg);
							}
									}catch(Error e){
							// When the chosen background throws an Error, the smaller non-retina
							// one is tried once more; a second failure leaves no background.
							try{
							background.setBackgroundResource(R.drawable.game_complete_bg);
						}catch(Error er){
							
						}}
	
						scoareBoard.setText(Integer.toString(score));

						// Accuracy is truncated to a whole number, not rounded: 87.9 shows as 87%.
						AccuracyBoard.setText(Integer.toString((int) accuracy) + "%");
						TimeBoard.setText("0" + time / 60 + ":" + strSec);
			}
			
			
		},1800);
		
		// Pressing the menu button swaps in the pressed image; releasing it plays the shutter
		// sound, closes the shutter over the screen and opens MainMenu one second later.
		menu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shares the cache's monitor with draw(), so the put below never runs in the
				// middle of a frame.
				synchronized (bitmap) {
				final int action = event.getAction();
				// The pressed image is decoded and scaled to 130x50 design units (216x75 on
				// 800x480) on every event this listener receives, before the action is checked; a
				// failed load leaves the earlier entry in place.
				try {
					if (heapSize <= 28) {
						bitmap.put(3, Bitmap
								.createScaledBitmap(
										getImageFromAsset("images/menu_btn_1.png"),
										screenWidth * 130 / 480, screenHeight * 50/320, false));
					} else {
						bitmap.put(3, Bitmap
								.createScaledBitmap(
										getImageFromAsset("images/menu_btn_1_retina.png"),
										screenWidth * 130 / 480, screenHeight * 50/320, false));
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Error e) {

				}
				if (action == MotionEvent.ACTION_DOWN) {
					if (bitmap.get(3) != null) {
						menu.setImageBitmap(bitmap.get(3));
					}
					if (MainMenu.soundStatus) {
						SoundManager.playSound(9, 1);
					}
				}
				if (action == MotionEvent.ACTION_UP) {
					// change1 = 0 together with oneShot = 1 restarts doDraw's closing run from the
					// screen edges, and gone = false makes the halves drawn again after the
					// opening run hid them.
					change1 = 0;
					oneShot = 1;

					if (MainMenu.soundStatus) {
						SoundManager.playSound(8, 1);
					}
					gone = false;
					// The one-second delay lets the closing run finish: at 17 pixels a frame, a
					// 480-pixel screen shuts in 16 frames, about half a second at 30 frames a
					// second.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Keeps onPause from stopping the music while MainMenu takes over.
							intentPassed = true;
							finish();
							startActivity(new Intent(
									getApplicationContext(), MainMenu.class));
							overridePendingTransition(0, 0);

						}
					}, 1000);

				}
				return true;
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back acts like the menu button without the animation: MainMenu starts, the music keeps
		// running and this screen finishes; the event still goes on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			intentPassed = true;
		startActivity(new Intent(getApplicationContext(),MainMenu.class));
		overridePendingTransition(0, 0);
		
		finish();
		}		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    // Only id 0, the connection error, is built; any other id yields null.
	    switch (id) {
	    case 0:
	         dialog = new AlertDialog.Builder(GameComplete.this)
	        .setTitle("Connection Error!!")
	        .setMessage(" There is a problem connecting to the internet.")
	        .setPositiveButton("Ok", 
	        		new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                if(MainMenu.soundStatus){
	                	SoundManager.playSound(9, 1);
	                }
	            }
	        })
	      .create();
	     
	        break;
	    	              
	    default:
	        dialog = null;
	    }
	    return dialog;
	}

	/**
	 * Calls draw() in a loop until safeStop, keeping to about FPS frames a second.
	 */
	private class GameLoop extends Thread {

		private volatile boolean running = true;
		static final long FPS = 30;

		@Override
		public void run() {

			// Integer division gives 1000 / 30 = 33 ms per frame.
			long ticksPS = 1000 / FPS;
			long startTime;
			long sleepTime;

			// Gives this thread a Looper; Looper.loop() is never called, so no messages are
			// processed on it.
			Looper.prepare();

			while (running) {
				startTime = System.currentTimeMillis();
				draw();
				sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
				try {
					// A frame that took 10 ms sleeps 23 ms more; a frame that used up its 33 ms
					// still sleeps FPS, that is 30 ms, so the thread sleeps after every frame.
					if (sleepTime > 0) {
						Thread.sleep(sleepTime);
					} else {
						Thread.sleep(FPS);
					}
				} catch (Exception e) {
					// An interrupt from safeStop arrives here during the sleep and ends the loop;
					// any other exception from sleep ends it as well.
					running = false;
				}
			}
		}

		/**
		 * interrupt() wakes a sleeping loop so it exits without waiting out the frame delay, and
		 * join() waits for a frame in progress to end.
		 */
		public void safeStop() {
			running = false;
			interrupt();
			try {
				join();
			} catch (InterruptedException e) {
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		
		// Music stops when the screen is left other than through its own navigation, for example
		// by the Home key; the flag is then reset so it covers only this one pause.
		if (!intentPassed) {
			stopService(new Intent(this, MusicService.class));
		}
		
		intentPassed = false;
	}
    private void draw() {
        Canvas c = null;
        try {
            // lockCanvas returns null while no surface exists, for example before surfaceCreated
            // or after surfaceDestroyed, and the frame is then skipped.
            c = holder.lockCanvas();
            if (c != null && !destroy) {
                // Exceptions thrown while drawing are swallowed, and the canvas is still posted in
                // finally.
                synchronized (bitmap) {
                    doDraw(c);
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                holder.unlockCanvasAndPost(c);
            }
        }
    }

	
	private void doDraw(Canvas c) {
		// Clearing to transparent on every frame is what lets the layout show through wherever
		// nothing is drawn.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		
		
		// Closing run after the menu release: change1 climbs 17 a frame until it reaches half the
		// height, then snaps to the fully shut 175/320 of the height; both flags drop so it runs
		// once, and the UI thread clears the menu image and background behind the shutter.
		if (oneShot == 1 && downward == 1) {
			if (change1 < (screenHeight / 2)) {
				change1 = change1 + 17;
			} else {
				change1 = (screenHeight * 175 / 320);
				downward = 0;
				oneShot = 0;

				runOnUiThread(new Runnable() {

					public void run() {

						menu.setImageResource(0);
						background.setBackgroundResource(0);
					}
				});
			}
		}
		// Initial snap shut: from change1 = 0 on a 480-pixel screen, the first frame adds 480 *
		// 170 / 320 = 255, already at least half of 480, so the second frame sets change1 to 262
		// and switches to upward1.
		if (oneShot1 == 1 && downward1 == 1) {
			if (change1 < (screenHeight / 2)) {
				change1 = change1 + (screenHeight * 170 / 320);
			} else {
				change1 = (screenHeight * 175 / 320);
				downward1 = 0;
				upward1 = 1;
			}
		}
		
		// Opening run, which waits for shutterUp: at 17 pixels a frame, 262 falls to -10 after 16
		// frames, and the next frame ends the run and sets gone so the halves stop being drawn.
		if (shutterUp && upward1 == 1) {
			if (change1 > 0) {
				change1 = change1 - 17;
			} else {
				upward1 = 0;
				shutterUp = false;
				oneShot1 = 0;
				gone = true;
			}
		}
		// Icons are drawn from the cache; a missing one, for example after a failed load in
		// surfaceCreated, is decoded here inside the frame and drawn if that succeeds.
		if (bitmap.get(5) != null) {
			c.drawBitmap(bitmap.get(5), (screenWidth * 120 / 480), (screenHeight * 260 / 320), null);
		} else {
			try {
				bitmap.put(5, Bitmap.createScaledBitmap(
						getImageFromAsset("images/facebook.png"),
						screenWidth * 40 / 480, screenHeight * 40 / 320,
						false));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			if (bitmap.get(5) != null) {
				c.drawBitmap(bitmap.get(5), (screenWidth * 120 / 480), (screenHeight * 260 / 320), null);
			}
		}
		
		if (bitmap.get(4) != null) {
			c.drawBitmap(bitmap.get(4), (screenWidth * 170 / 480), (screenHeight * 260 / 320), null);
		} else {
			try {
				bitmap.put(4, Bitmap.createScaledBitmap(
						getImageFromAsset("images/twitter.png"),
						screenWidth * 40 / 480, screenHeight * 40 / 320,
						false));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			if (bitmap.get(4) != null) {
				c.drawBitmap(bitmap.get(4), (screenWidth * 170 / 480), (screenHeight * 260 / 320), null);
			}
		}
		if (bitmap.get(6) != null) {
			c.drawBitmap(bitmap.get(6), (screenWidth * 220 / 480), (screenHeight * 260 / 320), null);
		} else {
			try {
				bitmap.put(6, Bitmap.createScaledBitmap(
						getImageFromAsset("images/email.png"),
						screenWidth * 40 / 480, screenHeight * 40 / 320,
						false));
			} catch (Exception e) {
			
			} catch (Error e) {
				
			}
			if (bitmap.get(6) != null) {
				c.drawBitmap(bitmap.get(6), (screenWidth * 220 / 480), (screenHeight * 260 / 320), null);
			}
		}

		// Drawn after the icons, so the shutter halves cover them while closed.
		if (!gone) {
			if (bitmap.get(1) != null) {

				// The bottom half's top edge sits change1 pixels above the bottom of the screen.
				c.drawBitmap(bitmap.get(1), 0, (screenHeight - change1), null);
			} else {

				try {
					if (heapSize <= 28) {
						bitmap.put(1, Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_bottom.png"),
								(screenWidth*480/480), (screenHeight*175/320), false));
					} else {
						bitmap.put(
								1,
								Bitmap.createScaledBitmap(
										getImageFromAsset("images/load_bottom_retina.png"),
										(screenWidth*480/480), (screenHeight*175/320), false));
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				if (bitmap.get(1) != null) {

					c.drawBitmap(bitmap.get(1), 0, (screenHeight - change1),
							null);
				}
			}
			if (bitmap.get(2) != null) {

				// The top half is placed so its bottom edge is at y = change1. On a 480-pixel
				// screen the half height is 262, so at change1 = 262 it spans 0 to 262 and
				// overlaps the bottom half, which starts at 480 - 262 = 218.
				c.drawBitmap(bitmap.get(2), 0, (0 - bitmap.get(2)
						.getHeight() + change1), null);

			} else {
				try {
					if (heapSize <= 28) {
						bitmap.put(2, Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_top.png"),
								(screenWidth*480/480), (screenHeight*175/320), false));
					} else {
						bitmap.put(
								2,
								Bitmap.createScaledBitmap(
										getImageFromAsset("images/load_top_retina.png"),
										(screenWidth*480/480), (screenHeight*175/320), false));
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				if (bitmap.get(2) != null) {

					c.drawBitmap(bitmap.get(2), 0, (0 - bitmap.get(2)
							.getHeight() + change1), null);
				}
			}
		}
		
	}

	/**
	 * When the asset cannot be opened, the IOException is printed rather than rethrown and null is
	 * returned; only an IOException from close() reaches the caller.
	 */
	private Bitmap getImageFromAsset(String imagePath) throws IOException {
		Bitmap bitmapTempScaling = null;
		InputStream is = null;
		try {
			is = getAssets().open(imagePath);			
			bitmapTempScaling = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not decoding succeeded.
			if (is != null) {
				is.close();
			}
		}
		return bitmapTempScaling;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Preloads every cache entry when the surface appears; the first failure silently
			// skips the rest, and doDraw then loads whatever is missing when it is needed.
			bitmap.put(5, Bitmap.createScaledBitmap(
					getImageFromAsset("images/facebook.png"),
					screenWidth * 40 / 480, screenHeight * 40 / 320,
					false));
			
			bitmap.put(4, Bitmap.createScaledBitmap(
					getImageFromAsset("images/twitter.png"),
					screenWidth * 40 / 480, screenHeight * 40 / 320,
					false));
			
			bitmap.put(6, Bitmap.createScaledBitmap(
					getImageFromAsset("images/email.png"),
					screenWidth * 40 / 480, screenHeight * 40 / 320,
					false));
			
			
			
			// Shutter halves span the full width and 175/320 of the height; heapSize picks the
			// retina or the small source, and both are scaled to the same size.
			if (heapSize <= 28) {
				bitmap.put(1, Bitmap.createScaledBitmap(
						getImageFromAsset("images/load_bottom.png"),
						(screenWidth*480/480), (screenHeight*175/320), false));
				bitmap.put(2, Bitmap.createScaledBitmap(
						getImageFromAsset("images/load_top.png"),
						(screenWidth*480/480), (screenHeight*175/320), false));
			} else {

				
				
				bitmap.put(
						1,
						Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_bottom_retina.png"),
								(screenWidth*480/480), (screenHeight*175/320), false));
				bitmap.put(
						2,
						Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_top_retina.png"),
								(screenWidth*480/480), (screenHeight*175/320), false));
			}
			
		} catch (Exception e) {

		} catch (Error e) {

		}
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		
		// The loop is stopped and joined first, so no frame is being drawn while the cache is
		// emptied.
		gameLoop.safeStop();
		
        
		try{
			 try 
			 { 
			     for (int i = 1; i < 10; i++){ 
			    	 if( bitmap.get(i) != null) {  
			    		 bitmap.delete( i );
			    	 }
				}
			      
			     bitmap.clear();
			 
			 } catch (Exception  e) { } 
			       
			}catch(Error e){
				e.printStackTrace();
			}
}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// From here on, draw() stops drawing for any frame the loop still runs.
		destroy = true;
		
		// The cache is emptied 80 ms later through the handler created in onStart.
		handler.postDelayed(new Runnable() {
    		@Override
			public void run() {
    			 for (int i = 1; i < 10; i++){ 
			    	 if( bitmap.get(i) != null) {  
			    		 bitmap.delete( i );
			    	 }
				}
			      
			     bitmap.clear();
    		}
    	},80);
    	unbindDrawables(findViewById(R.id.gameComplete));
		System.gc();
	}
	/**
	 * Walks the view tree depth first: each view's background drawable loses its callback, and
	 * each group's children are visited before the group removes them all.
	 */
	private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    
	/**
	 * Static, assigned in onCreate, and read by the Twitter path and its worker thread.
	 */
	static SharedPreferences prefs;
	static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	Handler mFacebookHandler = new Handler();
	final Runnable mUpdateFacebookNotification = new Runnable() {
		public void run() {
		
		};
	};
	FacebookConnector1 facebookConnector;
	
 public void updateLoginStatusOnFacebook() {
	}
 private String getFacebookMsg() {
	
	 return "I just scored " +score+ " points in Sniper Attack by Acme Games, on my Android Device. Beat That! Get it now from the Android Market! http://sniperattack.example";
	 
	
 }
	/**
	 * With a valid session the post starts at once; otherwise an auth listener is registered
	 * before login(), so a later success posts the message, and either outcome unregisters the
	 * listener.
	 */
	public void postMessageOnFacebook() {
		
		if (facebookConnector.getFacebook().isSessionValid()) {
			postMessageInThread();
		} else {
			SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
				@Override
				public void onAuthSucceed() {
					SessionEvents.removeAuthListener(this);
					postMessageInThread();
				}
		
				@Override
				public void onAuthFail(String error) {
					SessionEvents.removeAuthListener(this);
				}
			};
			SessionEvents.addAuthListener(listener);
			facebookConnector.login();
		}
		
		
	}
	private void postMessageInThread() {
		// The wall post runs off the main thread; any exception is dropped, so a failed post goes
		// unreported.
		Thread t = new Thread() {
			public void run() {
				try {
					
					facebookConnector.postMessageOnWall(getFacebookMsg());
					
					mFacebookHandler.post(mUpdateFacebookNotification);
				} catch (Exception ex) {	
					
				}
			}
		};
		t.start();
	}
	private void clearCredentialsOnFacebook() {
		try {
			facebookConnector.getFacebook().logout(getApplicationContext());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private final Handler mTwitterHandler = new Handler();
	
	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
		}
	};
	
	
	public void updateLoginStatus() {
	}
	
	public String getTweetMsg() {
		
		 return "I just scored " +score+ " points in Sniper Attack by Acme Games, on my Android Device. Beat That! Get it now from the Android Market! http://sniperattack.example";
		
	}
	
	/**
	 * Starts a new thread for the tweet on each call; exceptions are only printed.
	 */
	public void sendTweet() {
		Thread t = new Thread() {
			public void run() {
				try {
					
					TwitterUtils.sendTweet(prefs, getTweetMsg());
				
					mTwitterHandler.post(mUpdateTwitterNotification);
				} catch (Exception ex) {	
					ex.printStackTrace();
				}
			}
		};
		t.start();
	}
	
	public void clearCredentials() {
		// Removes both OAuth keys from the default preferences, the same file the static prefs
		// reads; commit() writes them before returning.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = prefs.edit();
		e.remove("oauth_token");
		e.remove("oauth_token_secret");
		e.commit();
}
	/**
	 * Only whether the active network is connected is tested; no request is made.
	 */
	public boolean checkInternetConnection(){
		ConnectivityManager conMgr;

		conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// No active network, or one that is not connected, gives false.
		if(activeNetwork == null || !activeNetwork.isConnected())
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
