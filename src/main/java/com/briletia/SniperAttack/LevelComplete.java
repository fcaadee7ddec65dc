/*
 * Shows the end-of-level screen. It records the level as completed and shows the score, accuracy
 * and time taken from the launching intent. A background thread draws a shutter animation about 30
 * times a second on a transparent SurfaceView. doDraw moves the two shutter panels through
 * snap-closed, open and, after a button release, closing again; flags set by the UI thread's
 * delayed tasks and touch listeners drive these phases. The SparseArray bitmap caches the scaled
 * panel and pressed-button images and is also the lock shared by the drawing thread and the touch
 * listeners. Leaving by a button or Back sets intentPassed, so onPause keeps the music playing.
 */
package com.briletia.SniperAttack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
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

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;

public class LevelComplete extends Activity implements SurfaceHolder.Callback{
	private GameLoop gameLoop;
	private SurfaceView surface;
	private SurfaceHolder holder;
	FrameLayout background;
	ImageView nextLevel, menu;
	TextView scoareBoard;
	TextView TimeBoard;
	TextView AccuracyBoard;
	/**
	 * Set by the 2 s task in onStart; lets the closed shutter start opening.
	 */
	boolean shutterUp = false;
	/**
	 * True once the shutter has fully opened; doDraw then stops drawing the panels until a button
	 * release clears it.
	 */
	boolean gone = false;
	boolean intentPassed = false;
	/**
	 * anyOne stays true until the first button release, so only one release per screen starts
	 * navigation; destroy makes draw skip frames once onDestroy has run.
	 */
	boolean anyOne = true,destroy = false;
	/**
	 * Gates for the shutter phases in doDraw: oneShot and downward for the closing after a button
	 * release, oneShot1 and downward1 for the snap-closed at start, upward1 for the opening.
	 */
	int oneShot = 0;
	int downward = 1;
	int oneShot1 = 1;
	int downward1 = 1;
	int upward1 = 0;
	int screenHeight,screenWidth;
	int score;
	int time;
	String strSec;
	/**
	 * Pixels of each panel on screen: the bottom panel is drawn at screenHeight - change1 and the
	 * top one at change1 minus its height, so 0 hides both.
	 */
	int change1 = 0;
	float dpi;
	Handler handler;
	int next=3;
	/**
	 * Keys 1 and 2 hold the bottom and top shutter panels, 3 and 4 the pressed menu and next-level
	 * images.
	 */
	SparseArray<Bitmap> bitmap;
	float scale = 0;
	int alfa = 255;
	Matrix matrix = new Matrix();
	/**
	 * Maximum heap in megabytes; above 28 the _retina assets are used.
	 */
	double heapSize;
	float accuracy;
	Matrix matrix1 = new Matrix();
	Paint paint = new Paint();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		  // post event
        FlurryAgent.onEvent("FSAL"+LevelSelect.level+"C Event");            
        // start metrics
        FlurryAgent.logEvent("FSAL"+LevelSelect.level+"C Log", true);
        // Only a level beyond the furthest completed one raises the count, so replaying an earlier
        // level leaves it unchanged; the count is then saved under levelAccom.
        if(LevelSelect.level>LevelSelect.levelCompleted)
        	LevelSelect.levelCompleted++;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("levelAccom", LevelSelect.levelCompleted).commit();
		// Whole megabytes, since the long division truncates before the value becomes a double.
		heapSize = Runtime.getRuntime().maxMemory()/1048576;
		setContentView(R.layout.new_level_complete);
		menu = (ImageView)findViewById(R.id.imageView2);
		nextLevel = (ImageView)findViewById(R.id.imageView1);
		scoareBoard = (TextView)findViewById(R.id.textView1);
		AccuracyBoard = (TextView)findViewById(R.id.textView3);
		TimeBoard = (TextView)findViewById(R.id.textView2);		
		background = (FrameLayout)findViewById(R.id.levelComplete);
		Intent intent = getIntent();
		// Missing extras read as 0.
		accuracy = intent.getFloatExtra("Accuracy", 0);
		score = intent.getIntExtra("Score",0);
		time = intent.getIntExtra("Time",0);
		
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		 super.onWindowFocusChanged(hasFocus);
	        if (hasFocus) {
	          if(MainMenu.soundStatus)
	        	startService(new Intent(this, MusicService.class));
	        }
	    }
	
	
	@Override
	protected void onResume() {
		super.onResume();
		destroy = false;
		// Kept across pause and resume, so cached images survive; only a resume with no cache
		// creates one.
		if(bitmap == null){
			bitmap = new SparseArray<Bitmap>();
		}	    
		 surface = (SurfaceView) findViewById(R.id.surfaceLevelCom);
		 // Drawn above the layout in a transparent format, so only the shutter panels cover the
		 // score views.
		 surface.setZOrderOnTop(true);
         holder = surface.getHolder();
         holder.setFormat(PixelFormat.TRANSPARENT);
         surface.getHolder().addCallback(this);
         
         // A Thread can start only once, so every resume stops the old loop and builds a fresh
         // one. isAlive() is always false here.
         if(gameLoop != null)
        	 gameLoop.safeStop();
         gameLoop = new GameLoop();
		if (!gameLoop.isAlive()) {
			gameLoop.start();
		}	
	}
	
	@Override
    protected void onStop()
    {
       super.onStop();
       
       // stop metrics
       FlurryAgent.onEndSession(getApplicationContext());
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		 FlurryAgent.setContinueSessionMillis(1*60000);
		 FlurryAgent.setLogEvents(true);
		 FlurryAgent.setReportLocation(true);
		 FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
		
		 // After 2 s, the shutter that doDraw has already snapped shut is allowed to open, and
		 // sound 8 plays.
		 handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(MainMenu.soundStatus)
	   				SoundManager.playSound(8, 1);
			  	shutterUp = true;
			}
		}, 2000);
		
		 DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			
			
			wm.getDefaultDisplay().getMetrics(metrics); 
			screenHeight =  MainMenu.screenHeight;
			screenWidth = MainMenu.screenWidth;
			dpi = metrics.density;
			
			Typeface font = Typeface.createFromAsset(getAssets(), "Helvetica.ttf");
			scoareBoard.setTypeface(font);
			// Text size scales with screen height: a height of 480 gives 480*50/600 = 40.
			scoareBoard.setTextSize(((screenHeight*50)/600));
			scoareBoard.setTextColor(Color.rgb(255, 255, 255));
			
			AccuracyBoard.setTypeface(font);
			AccuracyBoard.setTextSize(((screenHeight*50)/600));
			AccuracyBoard.setTextColor(Color.rgb(255, 255, 255));
			
			TimeBoard.setTypeface(font);
			TimeBoard.setTextSize(((screenHeight*50)/600));
			TimeBoard.setTextColor(Color.rgb(255, 255, 255));
			// Minutes and seconds, as the level's timer shows them: 75 -> "01:15".
			if(time%60<10)
				strSec = "0"+Integer.toString(time%60);
			else
				strSec =Integer.toString(time%60);
			// Images and texts are set 1.8 s in, just before the shutter opens at 2 s. An Error
			// while loading, such as an OutOfMemoryError, leaves the previous image; for the
			// background, the smaller asset is tried once more.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try
					{
					if(heapSize>28){
						nextLevel.setImageResource(R.drawable.next_level_btn_retina);
						menu.setImageResource(R.drawable.menu_btn_retina);
					}
					else
					{
						nextLevel.setImageResource(R.drawable.next_level_btn);
						menu.setImageResource(R.drawable.menu_btn);
					}
					} catch (Error e) {
					}
					
					try 
					{
						if(heapSize>28)
							background.setBackgroundResource(R.drawable.mission_complete_bg_retina);
						else
							background.setBackgroundResource(R.drawable.mission_complete_bg);
					} catch (Error e) {
						try 
						{
							background.setBackgroundResource(R.drawable.mission_complete_bg);
						} catch (Error errr) {
						}
					}
					scoareBoard.setText(Integer.toString(score));
					AccuracyBoard.setText(Integer.toString((int)accuracy)+"%");
					TimeBoard.setText("0"+time/60+":"+strSec);
				}
			}, 1800);
			
			// Runs for every touch event: under the bitmap lock it scales the pressed image into
			// slot 3, at 130/480 of the width by 50/320 of the height.
			menu.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					synchronized (bitmap) {
					try {
						if(heapSize<=28)
							bitmap.put(3, Bitmap.createScaledBitmap(getImageFromAsset("images/menu_btn_1.png"), ((screenWidth*130)/480),((screenHeight*50)/320), false));
						else
							bitmap.put(3, Bitmap.createScaledBitmap(getImageFromAsset("images/menu_btn_1_retina.png"), ((screenWidth*130)/480),((screenHeight*50)/320), false));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Error e) {
				}
					int action = event.getAction();
					// After a release anyOne is false, so later touches no longer change images or
					// start navigation, though they still return true.
					if(anyOne){
				    if(action == MotionEvent.ACTION_DOWN){
				    	
				    	if(bitmap.get(3)!= null)
				    		{
				    		menu.setImageBitmap(bitmap.get(3));
				    		}
				    	 if(MainMenu.soundStatus)
				    	       SoundManager.playSound(9, 1);
				    	 // Pressing one button removes the other's listener, so only one button
				    	 // can be released.
				    	 nextLevel.setOnTouchListener(null);			    		
				   	}
					if(action == MotionEvent.ACTION_UP){
						// Restarts the closing phase of doDraw from change1 = 0 and makes the
						// panels visible again; the activity switches 1 s later, while the panels
						// roll in.
						change1 = 0;
						oneShot = 1;
						if(MainMenu.soundStatus)
							 SoundManager.playSound(8, 1);
						gone= false;
						    anyOne = false;			    	
							   handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									intentPassed = true;
									finish();
									startActivity(new Intent(getApplicationContext(),MainMenu.class));
							 		overridePendingTransition(0, 0);
								}
							}, 1000);
							
					}
					}
					return true;
					}
				}
			});
			
			// Works like the menu listener, but uses slot 4, a 206/480-wide image and a 2 s delay
			// before LevelSelect opens.
			nextLevel.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					synchronized (bitmap) {
					try {
						if(heapSize<=28)
							bitmap.put(4, Bitmap.createScaledBitmap(getImageFromAsset("images/next_level_btn_1.png"), ((screenWidth*206)/480),((screenHeight*50)/320), false));
						else
							bitmap.put(4, Bitmap.createScaledBitmap(getImageFromAsset("images/next_level_btn_1_retina.png"), ((screenWidth*206)/480),((screenHeight*50)/320), false));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Error e) {
				}
					int action = event.getAction();
					if(anyOne){
				    if(action == MotionEvent.ACTION_DOWN){
				    	
				    	if(bitmap.get(4)!= null)
				    		{
				    		nextLevel.setImageBitmap(bitmap.get(4));
				    		}
				    	 if(MainMenu.soundStatus)
				    	       SoundManager.playSound(9, 1);
				    	 menu.setOnTouchListener(null);
				   	}
					if(action == MotionEvent.ACTION_UP){
						change1 = 0;
						oneShot = 1;
						if(MainMenu.soundStatus)
							 SoundManager.playSound(8, 1);
						gone= false;
						    anyOne = false;
						   handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									intentPassed = true;
									finish();
									startActivity(new Intent(getApplicationContext(),LevelSelect.class));
							 		overridePendingTransition(0, 0);
								}
							}, 2000);
							
					}
					}
					return true;
					}
				}
			});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
					// Marks the exit as in-app, so onPause leaves the music service running; the
					// super call still runs after finish.
					intentPassed = true;
					startActivity(new Intent(getApplicationContext(),MainMenu.class));
			 		overridePendingTransition(0, 0);
					finish();
					
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Music stops whenever the screen goes away other than through this screen's own
		// navigation; the flag is reset for the next pause.
		if(!intentPassed)
			stopService(new Intent(this, MusicService.class));
		intentPassed = false;
	}
	

	/**
	 * A frame is skipped when no canvas is available or after onDestroy. Holding the bitmap lock
	 * keeps the touch listeners from replacing a cached image mid-frame. Exceptions are swallowed,
	 * and a locked canvas is always posted.
	 */
	private void draw() {
		// run it the android way
		Canvas c = null;
		try {
			c = holder.lockCanvas();
			if (c != null && !destroy)
				synchronized (bitmap) {
					doDraw(c);
				}
			} catch (Exception e) {
		} finally {
			// do this in a finally so that if an exception is thrown
			// during the above, we don't leave the Surface in an
			// inconsistent state
			if (c != null) {
				holder.unlockCanvasAndPost(c);
			}
		}
	}
	
	private void doDraw(android.graphics.Canvas c) {
		// Clears to transparent so the layout shows wherever the panels are absent.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		//_____________Animation for downside shutter_________________
		if(oneShot == 1 && downward==1){
			// Closing after a button release moves 17 px a frame until half the screen height,
			// then snaps to the full panel height and clears the buttons and background on the UI
			// thread. With a height of 480, 15 frames reach 255, and the next frame sets change1
			// to 262.
			if(change1 < screenHeight/2 )
				change1+=17;
			else
			{
				change1 = (screenHeight*175)/320;
				downward = 0;
				oneShot = 0;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						nextLevel.setImageResource(0);
						menu.setImageResource(0);
						background.setBackgroundResource(0);
					}
				});
			}
		}
		//________________________________________________________
		
				//_____________Animation for upside shutted to be close_________________
		if(oneShot1 == 1 && downward1==1){
			// Runs from the first frame: with a height of 480, change1 jumps to 255, and the next
			// frame snaps it to 262 and arms the opening phase, so the screen starts covered.
			if(change1 < screenHeight/2 )
				change1+=(screenHeight*170)/320;
			else
			{
				change1 = (screenHeight*175)/320;
				downward1 = 0;
				upward1 = 1;
			}
		}
		//________________________________________________________
		//_____________Animation for upside shutted to open_____________
		if(shutterUp && upward1 == 1){
			// Waits for shutterUp, then opens 17 px a frame; from 262 it takes 16 frames to reach
			// -10, and the next frame marks the panels gone. Clearing oneShot1 keeps the
			// snap-closed phase from running again.
			if(change1 > 0 )
				change1-=17;
			else
			{
				upward1 = 0;
				shutterUp = false;				
				oneShot1 =0;
				gone = true;
			}
		}
	//__________________________________________________
		if(!gone){
		//______shutter down___
			if(bitmap.get(1) != null)
				c.drawBitmap(bitmap.get(1), 0,screenHeight-change1, null);
			else
				try {
					// A panel missing from the cache, for example after a failed preload in
					// surfaceCreated, is loaded here when it is first needed.
					if(heapSize<=28)
						bitmap.put(1, Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom.png"), ((screenWidth*480)/480),((screenHeight*175)/320), false));
					else
						bitmap.put(1, Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom_retina.png"), ((screenWidth*480)/480),((screenHeight*175)/320), false));
					if(bitmap.get(1) != null)
						c.drawBitmap(bitmap.get(1), 0,screenHeight-change1, null);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();

				}
		//______________
		//_________shutter up_____________________
			if(bitmap.get(2) != null)
				c.drawBitmap(bitmap.get(2), 0, 0-bitmap.get(2).getHeight()+change1, null);
			else
				try {
					if(heapSize<=28)
						bitmap.put(2, Bitmap.createScaledBitmap(getImageFromAsset("images/load_top.png"), ((screenWidth*480)/480),((screenHeight*175)/320), false));
					else
						bitmap.put(2, Bitmap.createScaledBitmap(getImageFromAsset("images/load_top_retina.png"), ((screenWidth*480)/480),((screenHeight*175)/320), false));
					if(bitmap.get(2) != null)
						c.drawBitmap(bitmap.get(2), 0, 0-bitmap.get(2).getHeight()+change1, null);
				} catch (IOException e) {
					e.printStackTrace();
				} 
				catch (Error e) {
					e.printStackTrace();

				}
	}
	}
	
	/**
	 * Drives draw with a 33 ms frame period; a frame that overruns still sleeps 30 ms. An
	 * interrupt during sleep ends the loop.
	 */
	private class GameLoop extends Thread {
		/** Target 30 fps */
		static final long FPS = 30;
		/** Loop switch */
		private volatile boolean running = true;		
		@Override
		public void run() {
			Looper.prepare();
			long ticksPS = 1000 / FPS;
			long startTime;
			long sleepTime;
			while (running) {				
				startTime = System.currentTimeMillis();		
				draw();
				sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
				try {
					if (sleepTime > 0)
						sleep(sleepTime);
					else
						sleep(30);
				} catch (Exception e) {
					running = false;
				}
			}
		}
		
		/**
		 * Clearing the flag ends the loop. interrupt() cuts short a pending sleep, and join()
		 * waits for a frame in progress to end.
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
	/**
	 * Returns null when opening or decoding the asset fails, because an IOException from open is
	 * only printed; an IOException from close still propagates.
	 */
	private Bitmap getImageFromAsset(String imagePath) throws IOException {

		Bitmap bitmapTempScaling = null;
		InputStream istr = null;
		try
		{
			
			
				istr = getAssets().open(imagePath);
				 bitmapTempScaling = BitmapFactory.decodeStream(istr);
		}catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(istr != null)
				istr.close();
		}
		return bitmapTempScaling;
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {		
	}
	
	/**
	 * Preloads both shutter panels at full width and 175/320 of the height; failures are ignored,
	 * and doDraw retries.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if(heapSize<=28){
				bitmap.put(1, Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom.png"), ((screenWidth*480)/480),((screenHeight*175)/320), false));
				bitmap.put(2, Bitmap.createScaledBitmap(getImageFromAsset("images/load_top.png"), ((screenWidth*480)/480),((screenHeight*175)/320), false));
			}
			else
			{
				bitmap.put(1, Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom_retina.png"), ((screenWidth*480)/480),((screenHeight*175)/320), false));
				bitmap.put(2, Bitmap.createScaledBitmap(getImageFromAsset("images/load_top_retina.png"), ((screenWidth*480)/480),((screenHeight*175)/320), false));
			}
		} catch (Exception e) {
		}catch (Error e) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stopped first, with a join, so no frame is drawing while the cache is emptied.
		gameLoop.safeStop();	
		try {
			try {
				for(int i =1; i<10;i++){
					if(bitmap.get(i) != null){
						bitmap.delete(i);
						
					}					
				}		
				bitmap.clear();
			} catch (Exception e) {
				
			}
			
		} catch(Error e) {
			e.printStackTrace();
			
		}			
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroy = true;
		// destroy already makes draw skip frames; the cache is emptied 80 ms later on the main
		// thread.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				for(int i =1; i<5;i++){
					if(bitmap.get(i) != null){
						bitmap.delete(i);
					}						
				}
				bitmap.clear();
			}
		}, 80);
		// Detaches background callbacks and removes the views under the root layout.
		unbindDrawables(findViewById(R.id.levelComplete));	
		System.gc();
	}
	/**
	 * Depth first: children are unbound before their parent removes them, and every view's
	 * background loses its callback.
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
}
