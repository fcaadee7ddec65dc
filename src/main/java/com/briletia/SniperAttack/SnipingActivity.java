/*
 * Runs one timed sniping round. A background thread redraws a scrolling map about every 33 ms, the
 * accelerometer feeds tilt into that map, and a countdown thread posts each remaining second to
 * the UI thread. Every frame checks whether the screen centre lies on each target or power-up and
 * records the result in the active arrays; the shoot button turns those flags into hits, updating
 * score, bullets, enemies and time here and in the static LevelSelect fields. Decoded images sit
 * in one SparseArray keyed by small integers, loaded on demand and recycled or removed at pause,
 * round end and destroy. Order matters: onStart creates the handler that onCreate's delayed tasks
 * use, and onResume creates the array and loop before surfaceCreated fills the array. doDraw
 * passes the round to onLevelClear or onGameOver once enemies, bullets or time run out.
 */
package com.briletia.SniperAttack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as its own surface callback and as a listener through the older SensorListener interface,
 * which reports sensors by integer id rather than by Sensor objects.
 */
public class SnipingActivity extends Activity implements SurfaceHolder.Callback,SensorListener{
	
	/**
	 * Looked up again and given this activity as its callback on every onResume, so that
	 * surfaceCreated and surfaceDestroyed reach this class.
	 */
	private SurfaceView surface;
	/**
	 * Locked and posted once per frame by draw on the game-loop thread; it is assigned in
	 * onResume.
	 */
	private SurfaceHolder holder;
	
	//variables for game loop
	private GameLoop gameLoop;
	
	/**
	 * Obtained and registered in onResume. onKeyDown and onPause unregister it and set it to null,
	 * and onResume's null check relies on that to register again after a return.
	 */
	private SensorManager sensorMgr;
	/**
	 * Time in milliseconds of the last accepted accelerometer reading. The value -1 means none
	 * yet, so the first reading always passes the 100 ms throttle in onSensorChanged.
	 */
	private long lastSensorUpdate = -1;
	
	/**
	 * Scrollable map for the level's background, built from the background bitmap's size in
	 * surfaceCreated or doDraw. Its mapPixelX and mapPixelY give the drawing offset. Its stop
	 * field is set to 1 by lock and pause, and to 0 by unlock, resume and map creation.
	 */
	private SnipingMap map;
	
	//Coordinate Axis
	float mapX, mapY;
	
	//Size of Screen
	static int screenHeight, screenWidth;
	
	/**
	 * playScreen is the ImageView whose background is set one second in; blink is the flash shown
	 * over the scope on each shot.
	 */
	private ImageView playScreen ,blink;
	/**
	 * breakGlass, blood and youAreDead are filled by onGameOver and missionComplete by
	 * onLevelClear. sound, help and the pause-menu images are filled by pauseUp and get their
	 * touch handling in afterPause.
	 */
	private ImageView help,breakGlass,blood,youAreDead,missionComplete,sound;
	/**
	 * lockScreen and shoot take touches during play and are hidden while paused. pause_top,
	 * pause_bottom, pauseScreen and pauseBar make up the pause menu. bulletsRemaining blinks when
	 * fewer than three bullets are left.
	 */
	private LinearLayout lockScreen,shoot,pause,pause_bottom,pause_top,pauseScreen,bulletsRemaining,pauseBar;
	/**
	 * Pause-menu buttons, looked up in pauseUp and given their listeners in afterPause.
	 */
	private ImageView resume, quit;
	/**
	 * Counters sized from the screen height in onCreate and shown in the timer.ttf font.
	 */
	private TextView timer,scoreBoard,bulletCounter,enemyCounter;
	
	//Arrays for checking enemies live information.
	int[] activeRedEnemy = new int[20];
	/**
	 * Together with activeRedEnemy, one flag per target index i, not per map position. drawEnemy
	 * sets the red entry for even i and the green entry for odd i to 1 while the screen centre
	 * lies on that target. The shoot listener turns each 1 into a hit and resets it. Each array
	 * holds 20 entries.
	 */
	int[] activeGreenEnemy = new int[20];
	/**
	 * The same kind of per-index flags for bullet and time power-ups, set by bulletBreaking and
	 * timeBreaking and consumed by the shoot listener; five entries each.
	 */
	int[] activeBulletPower = new int[5];
	int[] activeTimePower = new int[5];
	Levels levelList;
	/**
	 * State of the lock button across a press: 0 and 1 are resting states, 2 and 3 pressed ones.
	 * One full tap goes 0 to 2 to 1 and sets the map's stop to 1; the next goes 1 to 3 to 0 and
	 * sets it back to 0.
	 */
	int change=0;
	/**
	 * Running score: 1000 per hit of any kind, plus the accuracy and time bonuses added when the
	 * round ends.
	 */
	int score=0;
	/**
	 * y and alfa drive the floating score marker in drawMatrix: y is its rise in pixels and alfa
	 * its opacity. Every hit resets them to 0 and 255.
	 */
	int y=0;
	int alfa=255;
	/**
	 * Filled from each timer tick: xsec is the seconds left, min and sec its split. onLevelClear
	 * reads xsec for the time bonus.
	 */
	int sec;
	int min;
	int xsec;
	/**
	 * alfaAnim fades the shot flash; scaleAnim is rebuilt for whichever end-of-round banner is
	 * shown.
	 */
	Animation alfaAnim,scaleAnim;
	/**
	 * When true, the countdown thread stops at its next once-a-second check. pauseUp and onKeyDown
	 * set it; the resume task clears it before starting a new countdown.
	 */
	boolean stop = false;
	/**
	 * Decoded bitmaps by fixed slot. 1, 4, 5, 6: backgrounds for screens 2, 3, 1, 4. 2 and 3: even
	 * and odd targets. 7 and 17: time power-up; 8 and 21: bullet power-up. 9: blood splash. 10 to
	 * 16: flag frames. 25 to 27: game-over overlays. 29 to 31: pause panels. 33: mission banner.
	 * 34 to 36: resume, quit, help; 38, 39, 41: their pressed forms. 37: pressed pause. 40 and 42:
	 * sound on and off icons. 43: score marker.
	 */
	SparseArray<Bitmap> bitmap;
	/**
	 * Percentage of shots that hit no power-up and removed an enemy, capped at 100 and passed on
	 * as the Accuracy extra.
	 */
	float accuracy=0;
	/**
	 * Map coordinates where a shot enemy stood, indexed by its LevelSelect.position value rather
	 * than its target index, so that drawEnemy can draw the splash there. An x of 0 means no
	 * splash.
	 */
	int[] bloodPositionX = new int[40];
	int[] bloodPositionY = new int[40];
	/**
	 * Map positions of shot time and bullet power-ups, indexed the same way and read by the blink
	 * sequences in timeBreaking and bulletBreaking.
	 */
	int[] timerBreakX = new int[40];
	int[] timerBreakY = new int[40];
	int[] bulletBreakX = new int[40];
	int[] bulletBreakY = new int[40];
	/**
	 * Seconds left. It starts at 60, is saved under the preference key Timer, and is the loop
	 * variable of the running countdown. A time power-up's +11 therefore lengthens the live count
	 * directly.
	 */
	int timeCounter = 60;
	/**
	 * One-shot effect flags: enemyShot shows the blood splash, while bulletShot and timerShot
	 * choose which power-up blink runs.
	 */
	int enemyShot =0;
	int bulletShot=0;
	int timerShot=0;
	/**
	 * Frame counter shared by both power-up blinks and, after a clear, by the flag animation. A
	 * power-up hit or onLevelClear sets it back to 1.
	 */
	int counter=1;
	/**
	 * Counts of bullet and time power-ups hit. Both enter the accuracy denominator; the time count
	 * also enters the elapsed time.
	 */
	int shootedBullet=0;
	int shootedTime=0;
	/**
	 * Seconds the round took, passed on as the Time extra.
	 */
	int time;
	/**
	 * handler is created on the UI thread in onStart, so tasks posted to it from the game loop
	 * still run on the UI thread. timerHandler receives the countdown ticks.
	 */
	Handler handler,timerHandler;
	/**
	 * once stays true until onLevelClear or onGameOver completes, so only one end-of-round path
	 * runs. timeUp turns true when the tick for 0 seconds arrives.
	 */
	boolean once = true,timeUp=false;
	/**
	 * Set when the round ends, so later ticks neither update the timer text nor play the warning
	 * sound.
	 */
	boolean stopTimer=false;
	/**
	 * Errors while reloading the background in doDraw. The fifth one swaps playScreen to the
	 * smaller play background.
	 */
	int failedBackgroundLoads = 0;
	/**
	 * flagAnimation runs the flag frames after a clear. breakOnce lets one power-up blink run and
	 * is cleared partway through it.
	 */
	boolean flagAnimation=false,breakOnce=false;
	/**
	 * Screen density from DisplayMetrics; every drawn target and power-up is shifted left by one
	 * density unit.
	 */
	private float dpi;
	/**
	 * intentPassed marks a planned exit, so onPause skips the pause menu. paused marks the menu as
	 * up. pauseOnce and pauseReady gate the pause button, and resumeOnce lets resume act once per
	 * pause. first and second pick the low-bullet image, destroy stops drawing, and hundred shows
	 * the score marker.
	 */
	boolean intentPassed = false,first=false,second = false,destroy=false,resumeOnce=false,pauseOnce=true,pauseReady=false,hundred=false,paused=false;
	/**
	 * Frame count for the low-bullet blink, cycling 1 to 20: frames 1 to 10 show one image, 11 to
	 * 20 the other.
	 */
	private int delay=1;
	/**
	 * Drops to 0 after the first release on quit, so later releases do not finish the activity
	 * again.
	 */
	int oneTime = 1;
	/**
	 * Largest heap the runtime allows, in whole MiB. Images use their smaller versions at 28 MiB
	 * or less (32 for the play background) and the _retina versions above that.
	 */
	double heapSize;
	/**
	 * Default shared preferences, used only to carry the seconds left under the key Timer from
	 * pause to resume.
	 */
	SharedPreferences sharedData;
	SharedPreferences.Editor editData;
	
    /**
     * Builds the views and staggers the start of the round. Listeners and the countdown start at
     * 0.5 s, the play background loads at 1 s, and button images and counters follow at 1.5 s. One
     * second after the countdown starts, the map gets stop 0 and the pause button becomes live.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_shooting);
		
		// Long division runs before the conversion to double, so the value is truncated. For example, a
		// maxMemory of 48.5 MiB gives 48.0.
		heapSize = Runtime.getRuntime().maxMemory()
				/ (1048576L);
        
		// Looked up here because pauseUp and the sound listener set its image without finding it
		// again.
		sound = (ImageView) findViewById(R.id.imageView11);
  
        //for storing the remaining time.
  		sharedData =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
  		editData = sharedData.edit();
  		// Writes 60 on every create, so each round begins with a full minute and any value left by
  		// an earlier pause is overwritten.
  		editData.putInt("Timer",timeCounter);
  		editData.commit();		
		
		//creation of display according to screen resolution.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        
		// The screen size comes from MainMenu's static fields; displaymetrics is used only for the
		// density below.
		screenHeight = MainMenu.screenHeight;
        screenWidth = MainMenu.screenWidth;
               

        //setting font for timer on play screen.
        Typeface fonts=Typeface.createFromAsset(getAssets(),"timer.ttf");		
		playScreen = (ImageView) findViewById(R.id.imageView1);
		lockScreen = (LinearLayout) findViewById(R.id.linearLayout11);
		shoot= (LinearLayout) findViewById(R.id.linearLayout7);
		blink = (ImageView) findViewById(R.id.imageView7);
		breakGlass= (ImageView) findViewById(R.id.imageView6);
		blood= (ImageView) findViewById(R.id.imageView5);
		missionComplete= (ImageView) findViewById(R.id.imageView3);
		youAreDead= (ImageView) findViewById(R.id.imageView2);
		scoreBoard = (TextView) findViewById(R.id.textView2);
		// Text size scales with the screen height against a 600 base. A 480-pixel-high screen
		// gives 480*47/600 = 37 by integer division, which setTextSize takes in scaled pixels.
		scoreBoard.setTextSize(screenHeight*47/600);
		scoreBoard.setTypeface(fonts);
		scoreBoard.setTextColor(Color.rgb(189, 188, 188));
		//bullet counter
		bulletCounter = (TextView) findViewById(R.id.textView4);
		bulletCounter.setTextSize(screenHeight*47/600);
		bulletCounter.setTypeface(fonts);
		bulletCounter.setTextColor(Color.rgb(189, 188, 188));
		//enemy counter
		enemyCounter = (TextView) findViewById(R.id.textView3);
		enemyCounter.setTextSize(screenHeight*47/600);
		enemyCounter.setTypeface(fonts);
		enemyCounter.setTextColor(Color.rgb(189, 188, 188));
		//LinearLayout for pause button
		pause = (LinearLayout) findViewById(R.id.linearLayout20);
		pause_top = (LinearLayout) findViewById(R.id.linearLayout37);
		pause_bottom = (LinearLayout) findViewById(R.id.linearLayout38);
		pauseScreen = (LinearLayout) findViewById(R.id.linearLayout28);
		pauseBar = (LinearLayout) findViewById(R.id.linearLayout40);
		bulletsRemaining = (LinearLayout) findViewById(R.id.linearLayout33);
		// One second in, the play background uses the small image at 32 MiB or less and the
		// _retina one above that. An Error from the large image, such as OutOfMemoryError, makes
		// the inner catch fall back to the small one. The outer catch takes an Error from that
		// fallback.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				try{
					try{
			        	//for loading background screen after 1 second of playing screen.
						if (heapSize<=32)
							playScreen.setBackgroundResource(R.drawable.playing_screen_bg);
						else
							playScreen.setBackgroundResource(R.drawable.playing_screen_bg_retina);
		        	}
		        	catch (Error e) {
						playScreen.setBackgroundResource(R.drawable.playing_screen_bg);					
					}
				}
				catch (Error e) {
					System.gc();
					e.printStackTrace();
				}
			}
		},1000);
		// At 1.5 s the button images follow the 28 MiB rule, and the bullet and enemy counters
		// take their starting values from LevelSelect.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				try{
						if (heapSize<=28)
							blink.setBackgroundResource(R.drawable.target_shoot);
						else
							blink.setBackgroundResource(R.drawable.target_shoot);
					if (heapSize<=28)
						lockScreen.setBackgroundResource(R.drawable.lock_btn_1);
					else
						lockScreen.setBackgroundResource(R.drawable.lock_btn_1_retina);

					if(heapSize<=28)
						shoot.setBackgroundResource(R.drawable.bullet_btn_1);
					else
						shoot.setBackgroundResource(R.drawable.bullet_btn_1_retina);

					if(heapSize<=28)
						bulletsRemaining.setBackgroundResource(R.drawable.bullet);
					else
						bulletsRemaining.setBackgroundResource(R.drawable.bullet_retina);

				
					if (heapSize<=28)
						pause.setBackgroundResource(R.drawable.pause_btn);
					else
						pause.setBackgroundResource(R.drawable.pause_btn_retina);
					
					// The score reads 000 until the first hit replaces it with the plain number.
					scoreBoard.setText("000");
					enemyCounter.setText(String.valueOf(LevelSelect.enemies));
		        	bulletCounter.setText(String.valueOf(LevelSelect.bullets));

	        	}
				catch (Exception e) {
					e.printStackTrace();		
				} 
				catch (Error e) {
					System.gc();
					e.printStackTrace();		
				}
			}
		},1500);
		// The timer text is larger, 56/600 of the screen height; for example, 420*56/600 = 39 on a
		// 420-pixel-high screen.
		timer = (TextView) findViewById(R.id.textView1);
		timer.setTextSize(screenHeight*56/600);	
		timer.setTypeface(fonts);
		dpi=displaymetrics.density;
		stop = false;
		// Reads back the 60 written above.
		timeCounter = sharedData.getInt("Timer", 60);
		// This local Handler is separate from the field timerHandler that startTimer assigns.
		Handler	handler1 = new Handler();
		// Listeners are attached only after 500 ms, so touches in the first half-second do
		// nothing.
		handler1.postDelayed(new Runnable(){
			public void run() {
				createListner();
			} 
		}, 500);
		// Posted second with the same delay on the same handler, so it runs after createListner.
		// The field handler it uses has been created by onStart by the time it runs.
		handler1.postDelayed(new Runnable(){
			public void run() {
				if (MainMenu.soundStatus)
					SoundManager.playSound(3, 1);
				// The countdown starts from the value read above; its first tick reaches the
				// screen one second later.
				startTimer(timeCounter);
				// One second later the map gets stop 0 and pauseReady is set, which the pause
				// listener requires before it acts.
				handler.postDelayed(new Runnable(){
					public void run() {
						try{
							if (map!=null)
								map.stop = 0;
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						pauseReady = true;
					}	
				},1000);
				
			} 
		}, 500);
    }

    /**
     * Restarts the music service whenever the window regains focus with sound on, for example when
     * the help dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if (hasFocus && MainMenu.soundStatus)
    		startService(new Intent(this, MusicService.class));
    }
    
    /**
     * Shows the pressed pause button. Slot 37 is decoded anew on every call at 32/480 of the width
     * by 32/320 of the height, which is 53 by 48 on an 800 by 480 screen. The click plays only
     * while pauseOnce is true, so the call from onPause, which clears it first, is silent.
     */
    private void pauseDown(){
	    if(pauseOnce && MainMenu.soundStatus)
	    SoundManager.playSound(9, 1);
		try{
			if (bitmap!=null){
				if (heapSize<=28)
					bitmap.put(37,  Bitmap.createScaledBitmap(getImageFromAsset("images/pause_btn_1.png"), screenWidth * 32 / 480, screenHeight * 32 / 320, false));
				else
					bitmap.put(37, Bitmap.createScaledBitmap(getImageFromAsset("images/pause_btn_1_retina.png"), screenWidth * 32 / 480, screenHeight * 32 / 320, false));
			}
			if (bitmap!=null && bitmap.get(37)!=null)
				pause.setBackgroundDrawable(new BitmapDrawable(bitmap.get(37)));
			else{
				// Retries the decode when the first attempt left slot 37 empty. If this also
				// fails, the button keeps its previous image.
				try{
					if (heapSize<=28)
						bitmap.put(37,  Bitmap.createScaledBitmap(getImageFromAsset("images/pause_btn_1.png"), screenWidth * 32 / 480, screenHeight * 32 / 320, false));
					else
						bitmap.put(37,  Bitmap.createScaledBitmap(getImageFromAsset("images/pause_btn_1_retina.png"), screenWidth * 32 / 480, screenHeight * 32 / 320, false));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				catch (Error e) {
					System.gc();
					e.printStackTrace();
				}
				if (bitmap!=null && bitmap.get(37)!=null)
					pause.setBackgroundDrawable(new BitmapDrawable(bitmap.get(37)));
			}
		}
		catch (Exception e) {
			e.printStackTrace();		
		} 
		catch (Error e) {
			System.gc();
			e.printStackTrace();		
		}
	}
    
    /**
     * Puts the round on hold. It saves the seconds left, ends the countdown, sets the map's stop
     * to 1, hides lock and shoot, and loads the menu images; afterPause then shows the menu and
     * wires its buttons.
     */
    private void pauseUp(){

		// Saved before stop is set, because the countdown thread sets timeCounter to -1 once it
		// sees stop. The resume task reads the value back from here.
		editData.putInt("Timer",timeCounter);
		editData.commit();
		
		stop = true;
		// onPause then skips its automatic pause until resume clears it.
		paused = true;
		
		if (map!=null)
			map.stop = 1;
		// Hidden so that no shot or lock can happen while the menu is up; the resume task shows
		// them again.
		lockScreen.setVisibility(View.GONE);
		shoot.setVisibility(View.GONE);
		
		// Sizes use a 480 base for width and 320 for height. For example, resume at 157/480 by
		// 60/320 becomes 261 by 90 on an 800 by 480 screen. If an exception or Error cuts this
		// batch short, the per-button retries below fill the gaps.
		try{
			if (heapSize<=28){	
				bitmap.put(34,  Bitmap.createScaledBitmap(getImageFromAsset("images/resume_pause_but.png"), screenWidth * 157 / 480, screenHeight * 60 / 320, false));
				bitmap.put(38,  Bitmap.createScaledBitmap(getImageFromAsset("images/resume_pause_but_1.png"), screenWidth * 157 / 480, screenHeight * 60 / 320, false));
				bitmap.put(35,  Bitmap.createScaledBitmap(getImageFromAsset("images/quite_pause_but.png"), screenWidth * 116 / 480, screenHeight * 51 / 320, false));
				bitmap.put(36,  Bitmap.createScaledBitmap(getImageFromAsset("images/help_pause_but.png"), screenWidth * 118 / 480, screenHeight * 52 / 320, false));
				bitmap.put(40,  Bitmap.createScaledBitmap(getImageFromAsset("images/sound.png"), screenWidth * 58 / 480, screenHeight * 58 / 320, false));
				bitmap.put(42,  Bitmap.createScaledBitmap(getImageFromAsset("images/sound_1.png"), screenWidth * 58 / 480, screenHeight * 58 / 320, false));
			}
			else{
				bitmap.put(34,  Bitmap.createScaledBitmap(getImageFromAsset("images/resume_pause_but_retina.png"), screenWidth * 157 / 480, screenHeight * 60 / 320, false));
				bitmap.put(38,  Bitmap.createScaledBitmap(getImageFromAsset("images/resume_pause_but_1_retina.png"), screenWidth * 157 / 480, screenHeight * 60 / 320, false));
				bitmap.put(35,  Bitmap.createScaledBitmap(getImageFromAsset("images/quite_pause_but_retina.png"), screenWidth * 116 / 480, screenHeight * 51 / 320, false));
				bitmap.put(36,  Bitmap.createScaledBitmap(getImageFromAsset("images/help_pause_but_retina.png"), screenWidth * 118 / 480, screenHeight * 52 / 320, false));
				bitmap.put(40,  Bitmap.createScaledBitmap(getImageFromAsset("images/sound_retina.png"), screenWidth * 58 / 480, screenHeight * 58 / 320, false));
				bitmap.put(42,  Bitmap.createScaledBitmap(getImageFromAsset("images/sound_1_retina.png"), screenWidth * 58 / 480, screenHeight * 58 / 320, false));
			}
			resume = (ImageView) findViewById(R.id.imageView9);
			if (bitmap.get(34)!=null)
				resume.setImageBitmap(bitmap.get(34));
			else{
				try{
					if (heapSize<=28)
						bitmap.put(34,  Bitmap.createScaledBitmap(getImageFromAsset("images/resume_pause_but.png"), screenWidth * 157 / 480, screenHeight * 60 / 320, false));
					else
						bitmap.put(34,  Bitmap.createScaledBitmap(getImageFromAsset("images/resume_pause_but_retina.png"), screenWidth * 157 / 480, screenHeight * 60 / 320, false));
				}
				catch (Exception e) {
				}
				catch (Error e) {
					System.gc();
					e.printStackTrace();
				}
				if (bitmap.get(34)!=null)
					resume.setImageBitmap(bitmap.get(34));
			}
			// Old listeners are removed here; afterPause attaches the real ones at the end of this
			// method.
			resume.setOnTouchListener(null);
			quit = (ImageView) findViewById(R.id.imageView10);
			if (bitmap.get(35)!=null)
				quit.setImageBitmap(bitmap.get(35));
			else{
				try{
					if (heapSize<=28)
						bitmap.put(35,  Bitmap.createScaledBitmap(getImageFromAsset("images/quite_pause_but.png"), screenWidth * 116 / 480, screenHeight * 51 / 320, false));
					else
						bitmap.put(35,  Bitmap.createScaledBitmap(getImageFromAsset("images/quite_pause_but_retina.png"), screenWidth * 116 / 480, screenHeight * 51 / 320, false));
				}
				catch (Exception e) {
				}
				catch (Error e) {
					System.gc();
					e.printStackTrace();
				}
				if (bitmap.get(35)!=null)
					quit.setImageBitmap(bitmap.get(35));
			}
			quit.setOnTouchListener(null);
			help = (ImageView) findViewById(R.id.imageView8);
			if (bitmap.get(36)!=null)
				help.setImageBitmap(bitmap.get(36));
			else{
				try{
					if (heapSize<=28)
						bitmap.put(36,  Bitmap.createScaledBitmap(getImageFromAsset("images/help_pause_but.png"), screenWidth * 118 / 480, screenHeight * 52 / 320, false));
					else
						bitmap.put(36,  Bitmap.createScaledBitmap(getImageFromAsset("images/help_pause_but_retina.png"), screenWidth * 118 / 480, screenHeight * 52 / 320, false));
				}
				catch (Exception e) {
				}
				catch (Error e) {
					System.gc();
					e.printStackTrace();
				}
				if (bitmap.get(36)!=null)
					help.setImageBitmap(bitmap.get(36));
			}
			help.setOnTouchListener(null);
			// The icon shows the current state: slot 40 when sound is on, 42 when it is off.
			if (MainMenu.soundStatus){
				if (bitmap.get(40)!=null)
					sound.setImageBitmap(bitmap.get(40));
				else{
					try{
						if (heapSize<=28)
							bitmap.put(40,  Bitmap.createScaledBitmap(getImageFromAsset("images/sound.png"), screenWidth * 58 / 480, screenHeight * 58 / 320, false));
						else
							bitmap.put(40,  Bitmap.createScaledBitmap(getImageFromAsset("images/sound_retina.png"), screenWidth * 58 / 480, screenHeight * 58 / 320, false));
					}
					catch (Exception e) {
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}
					if (bitmap.get(40)!=null)
						sound.setImageBitmap(bitmap.get(40));
				}
			}
			if (!MainMenu.soundStatus){
				if (bitmap.get(42)!=null)
					sound.setImageBitmap(bitmap.get(42));
				else{
					try{
						if (heapSize<=28)
							bitmap.put(42,  Bitmap.createScaledBitmap(getImageFromAsset("images/sound_1.png"), screenWidth * 58 / 480, screenHeight * 58 / 320, false));
						else
							bitmap.put(42,  Bitmap.createScaledBitmap(getImageFromAsset("images/sound_1_retina.png"), screenWidth * 58 / 480, screenHeight * 58 / 320, false));
					}
					catch (Exception e) {
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}
					if (bitmap.get(42)!=null)
						sound.setImageBitmap(bitmap.get(42));
				}
			}
			sound.setOnTouchListener(null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Error e) {
			System.gc();
			e.printStackTrace();
		}

		// Allows the resume button to act once during this pause.
		resumeOnce = true;
		afterPause();
    
    }
	
	/**
     * Contains the touch listeners for the pause, lock and shoot buttons.
     * */
	private void  createListner(){
		try{

			pause.setOnTouchListener(new OnTouchListener() {    
				public boolean onTouch(View v, MotionEvent event){
					int action = event.getAction();
					    // Acts only once pauseReady is set and while pauseOnce is true. Releasing
					    // clears pauseOnce, so further presses do nothing until resume sets it
					    // again.
					    if (pauseReady && pauseOnce){
						    if (action == MotionEvent.ACTION_DOWN)
						    	pauseDown();
							if (action == MotionEvent.ACTION_UP){
								pauseOnce = false;
							    pauseUp();
								
						    }
					    }
				    return true;

		       }

			});
		}
		catch (Exception e) {
			e.printStackTrace();		
		}
		
		catch (Error e) {
			e.printStackTrace();		
		}
		
		try{
			lockScreen.setOnTouchListener(new OnTouchListener() {    
				public boolean onTouch(View v, MotionEvent event){
					int action = event.getAction();

					// A press moves from a resting state to a pressed one. The two checks run in
					// sequence, and a state just set to 2 does not equal 1, so the second block is
					// skipped.
					if (action == MotionEvent.ACTION_DOWN){						

						// From rest state 0, the map's stop becomes 1 and the button shows
						// lock_btn_1 while held.
						if(change==0){
							if (map!=null)
							map.stop = 1;
							if (heapSize<=28)
								lockScreen.setBackgroundResource(R.drawable.lock_btn_1);
							else
								lockScreen.setBackgroundResource(R.drawable.lock_btn_1_retina);
							change=2;
						}
						// From rest state 1, the map's stop returns to 0 and the button shows
						// lock_btn while held.
						if(change==1){
							if (map!=null)
							map.stop = 0;
							
							if (heapSize<=28)
								lockScreen.setBackgroundResource(R.drawable.lock_btn);
							else
								lockScreen.setBackgroundResource(R.drawable.lock_btn_retina);

							change=3;
						}
					}
					// Release settles the tap: state 2 rests in 1 showing lock_btn, and state 3
					// rests in 0 showing lock_btn_1. The resting image therefore alternates with
					// each full tap.
					if (action == MotionEvent.ACTION_UP){
						if(change==2){
							if (heapSize<=28)
								lockScreen.setBackgroundResource(R.drawable.lock_btn);
							else
								lockScreen.setBackgroundResource(R.drawable.lock_btn_retina);
							
							change=1;
						}
						if(change==3){
							if (heapSize<=28)
								lockScreen.setBackgroundResource(R.drawable.lock_btn_1);
							else
								lockScreen.setBackgroundResource(R.drawable.lock_btn_1_retina);
							change=0;
						}
					}							
				
				return true;
		       }

			});
		}
		catch (Exception e) {
		} 
		catch (Error e) {
			System.gc();
			e.printStackTrace();		
		}
		
		try{
			// load is this listener's own reload state: 1 when ready, 0 while reloading. Presses
			// and releases are both ignored while it is 0.
			shoot.setOnTouchListener(new OnTouchListener() {    
				int load = 1;
				public boolean onTouch(View v, MotionEvent event){
					int action = event.getAction();
					if(load==1){
						if (action == MotionEvent.ACTION_DOWN){
							if (heapSize<=28)
								shoot.setBackgroundResource(R.drawable.bullet_btn);
							else
								shoot.setBackgroundResource(R.drawable.bullet_btn_retina);

						}
						// Release fires the shot. Sound 5 plays after 1000 ms and load returns to
						// 1 another 800 ms later, so shots are at least 1.8 s apart.
						if (action == MotionEvent.ACTION_UP){
							if (heapSize<=28)
								shoot.setBackgroundResource(R.drawable.bullet_btn_1);
							else
								shoot.setBackgroundResource(R.drawable.bullet_btn_1_retina);
							
							load = 0;
							if (MainMenu.soundStatus)
								SoundManager.playSound(6, 1);
							handler.postDelayed(new Runnable() {
								public void run() {
									if (MainMenu.soundStatus)
										SoundManager.playSound(5, 1);
									handler.postDelayed(new Runnable() {
										public void run() {
											
											load=1;

										}
									},800);
								}
							},1000);
							
							// The flash fades from opaque to clear in 150 ms and stays clear
							// because fill-after is set.
							blink.setVisibility(ImageView.VISIBLE);
							alfaAnim = new AlphaAnimation(1.0f,0.0f);
							alfaAnim.setDuration(150);
							alfaAnim.setFillEnabled(true);
							alfaAnim.setFillAfter(true);
							blink.startAnimation(alfaAnim);
		
							//for bullet Counter.
							if(LevelSelect.bullets>0)
								LevelSelect.bullets--;
							bulletCounter.setText(String.valueOf(LevelSelect.bullets));
							// The bullet count above never drops below 0. Every flag set to 1 by
							// the last drawn frame counts as a hit, so one shot can score on
							// several overlapping targets and power-ups at once.
							try {
								//Firing bullets in Screen for Time Power
								for(int i=0;i<LevelSelect.timePower;i++){
									// A hit time power-up has its flag cleared. Its position is
									// copied to timerBreakX/Y for the blink, and its coordinates
									// in the current screen's array (screen1 to screen4, chosen by
									// levelScreen) are set to 0. alfa, y and hundred restart the
									// score marker; counter and breakOnce restart the blink.
									if(activeTimePower[i]==1){
										activeTimePower[i] = 0;
										shootedTime++;
										alfa = 255;
										y=0;
										hundred = true;
										timerShot = 1;
										bulletShot = 0;
										breakOnce = true;
										counter = 1;
										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 2){
											timerBreakX[LevelSelect.timePosition[i]] = LevelSelect.screen2X[LevelSelect.timePosition[i]];
											timerBreakY[LevelSelect.timePosition[i]] = LevelSelect.screen2Y[LevelSelect.timePosition[i]];
											LevelSelect.screen2X[LevelSelect.timePosition[i]]=0;
											LevelSelect.screen2Y[LevelSelect.timePosition[i]]=0;
										}
										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 1){
											timerBreakX[LevelSelect.timePosition[i]] = LevelSelect.screen1X[LevelSelect.timePosition[i]];
											timerBreakY[LevelSelect.timePosition[i]] = LevelSelect.screen1Y[LevelSelect.timePosition[i]];
											LevelSelect.screen1X[LevelSelect.timePosition[i]]=0;
											LevelSelect.screen1Y[LevelSelect.timePosition[i]]=0;
										}
										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 3){
											timerBreakX[LevelSelect.timePosition[i]] = LevelSelect.screen3X[LevelSelect.timePosition[i]];
											timerBreakY[LevelSelect.timePosition[i]] = LevelSelect.screen3Y[LevelSelect.timePosition[i]];
											LevelSelect.screen3X[LevelSelect.timePosition[i]]=0;
											LevelSelect.screen3Y[LevelSelect.timePosition[i]]=0;
										}
										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 4){
											timerBreakX[LevelSelect.timePosition[i]] = LevelSelect.screen4X[LevelSelect.timePosition[i]];
											timerBreakY[LevelSelect.timePosition[i]] = LevelSelect.screen4Y[LevelSelect.timePosition[i]];
											LevelSelect.screen4X[LevelSelect.timePosition[i]]=0;
											LevelSelect.screen4Y[LevelSelect.timePosition[i]]=0;
										}
										// timeCounter is the countdown's loop variable and holds
										// the next value to send. Raising 19 to 30 during the
										// sleep makes the next tick show 30 instead of 19.
										timeCounter = timeCounter+11;
										score = score+1000;
										scoreBoard.setText(Integer.toString(score));
									}
								}
								
								//Firing bullets in Screen for Bullet Power
								for(int i=0;i<LevelSelect.bulletPower;i++){
									// A hit bullet power-up returns 4 bullets. Minus the bullet
									// the shot itself used, that is a net gain of 3, the figure
									// the accuracy formula uses.
									if(activeBulletPower[i]==1){
										activeBulletPower[i] = 0;
										shootedBullet++;
										alfa = 255;
										y=0;
										hundred = true;
										bulletShot = 1;
										timerShot = 0;
										breakOnce = true;
										counter = 1;

										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 2){
											bulletBreakX[LevelSelect.bulletPosition[i]] = LevelSelect.screen2X[LevelSelect.bulletPosition[i]];
											bulletBreakY[LevelSelect.bulletPosition[i]] = LevelSelect.screen2Y[LevelSelect.bulletPosition[i]];
											LevelSelect.screen2X[LevelSelect.bulletPosition[i]]=0;
											LevelSelect.screen2Y[LevelSelect.bulletPosition[i]]=0;
										}
										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 1){
											bulletBreakX[LevelSelect.bulletPosition[i]] = LevelSelect.screen1X[LevelSelect.bulletPosition[i]];
											bulletBreakY[LevelSelect.bulletPosition[i]] = LevelSelect.screen1Y[LevelSelect.bulletPosition[i]];
											LevelSelect.screen1X[LevelSelect.bulletPosition[i]]=0;
											LevelSelect.screen1Y[LevelSelect.bulletPosition[i]]=0;
										}
										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 3){
											bulletBreakX[LevelSelect.bulletPosition[i]] = LevelSelect.screen3X[LevelSelect.bulletPosition[i]];
											bulletBreakY[LevelSelect.bulletPosition[i]] = LevelSelect.screen3Y[LevelSelect.bulletPosition[i]];
											LevelSelect.screen3X[LevelSelect.bulletPosition[i]]=0;
											LevelSelect.screen3Y[LevelSelect.bulletPosition[i]]=0;
										}
										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 4){
											bulletBreakX[LevelSelect.bulletPosition[i]] = LevelSelect.screen4X[LevelSelect.bulletPosition[i]];
											bulletBreakY[LevelSelect.bulletPosition[i]] = LevelSelect.screen4Y[LevelSelect.bulletPosition[i]];
											LevelSelect.screen4X[LevelSelect.bulletPosition[i]]=0;
											LevelSelect.screen4Y[LevelSelect.bulletPosition[i]]=0;
										}
										LevelSelect.bullets = LevelSelect.bullets+4;
							        	bulletCounter.setText(String.valueOf(LevelSelect.bullets));
										score = score+1000;
										scoreBoard.setText(Integer.toString(score));
									}
								}
								
								//Red Enemy
								for(int i=0;i<LevelSelect.levelEnemy[LevelSelect.level-1];i++){
									// Red targets are the even indices and green the odd ones, as
									// drawEnemy sets them. Each hit stores the splash position,
									// zeroes the target's coordinates, removes one enemy and
									// scores 1000.
									if(activeRedEnemy[i]==1){
										activeRedEnemy[i] = 0;
										alfa = 255;
										y=0;
										hundred = true;
										enemyShot = 1;

										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 2){
											bloodPositionX[LevelSelect.position[i]] = LevelSelect.screen2X[LevelSelect.position[i]];
											bloodPositionY[LevelSelect.position[i]] = LevelSelect.screen2Y[LevelSelect.position[i]];
											LevelSelect.screen2X[LevelSelect.position[i]]=0;
											LevelSelect.screen2Y[LevelSelect.position[i]]=0;
										}
										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 1){
											bloodPositionX[LevelSelect.position[i]] = LevelSelect.screen1X[LevelSelect.position[i]];
											bloodPositionY[LevelSelect.position[i]] = LevelSelect.screen1Y[LevelSelect.position[i]];
											LevelSelect.screen1X[LevelSelect.position[i]]=0;
											LevelSelect.screen1Y[LevelSelect.position[i]]=0;
										}
										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 3){
											bloodPositionX[LevelSelect.position[i]] = LevelSelect.screen3X[LevelSelect.position[i]];
											bloodPositionY[LevelSelect.position[i]] = LevelSelect.screen3Y[LevelSelect.position[i]];
											LevelSelect.screen3X[LevelSelect.position[i]]=0;
											LevelSelect.screen3Y[LevelSelect.position[i]]=0;
										}
										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 4){
											bloodPositionX[LevelSelect.position[i]] = LevelSelect.screen4X[LevelSelect.position[i]];
											bloodPositionY[LevelSelect.position[i]] = LevelSelect.screen4Y[LevelSelect.position[i]];
											LevelSelect.screen4X[LevelSelect.position[i]]=0;
											LevelSelect.screen4Y[LevelSelect.position[i]]=0;
										}
											// enemies reaching 0 is what doDraw checks to end the
											// round as cleared.
											LevelSelect.enemies--;
											enemyCounter.setText(String.valueOf(LevelSelect.enemies));
											score = score+1000;
											scoreBoard.setText(Integer.toString(score));
									}
								}
								
								//Green Enemy
								for(int i=0;i<LevelSelect.levelEnemy[LevelSelect.level-1];i++){
									if(activeGreenEnemy[i]==1){
										activeGreenEnemy[i] = 0;
										alfa = 255;
										y=0;
										hundred = true;
										enemyShot = 1;

										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 2){
											bloodPositionX[LevelSelect.position[i]] = LevelSelect.screen2X[LevelSelect.position[i]];
											bloodPositionY[LevelSelect.position[i]] = LevelSelect.screen2Y[LevelSelect.position[i]];
											LevelSelect.screen2X[LevelSelect.position[i]]=0;
											LevelSelect.screen2Y[LevelSelect.position[i]]=0;
										}
										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 1){
											bloodPositionX[LevelSelect.position[i]] = LevelSelect.screen1X[LevelSelect.position[i]];
											bloodPositionY[LevelSelect.position[i]] = LevelSelect.screen1Y[LevelSelect.position[i]];
											LevelSelect.screen1X[LevelSelect.position[i]]=0;
											LevelSelect.screen1Y[LevelSelect.position[i]]=0;
										}
										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 3){
											bloodPositionX[LevelSelect.position[i]] = LevelSelect.screen3X[LevelSelect.position[i]];
											bloodPositionY[LevelSelect.position[i]] = LevelSelect.screen3Y[LevelSelect.position[i]];
											LevelSelect.screen3X[LevelSelect.position[i]]=0;
											LevelSelect.screen3Y[LevelSelect.position[i]]=0;
										}
										if ( LevelSelect.levelScreen[LevelSelect.level-1] == 4){
											bloodPositionX[LevelSelect.position[i]] = LevelSelect.screen4X[LevelSelect.position[i]];
											bloodPositionY[LevelSelect.position[i]] = LevelSelect.screen4Y[LevelSelect.position[i]];
											LevelSelect.screen4X[LevelSelect.position[i]]=0;
											LevelSelect.screen4Y[LevelSelect.position[i]]=0;
										}
											LevelSelect.enemies--;
											enemyCounter.setText(String.valueOf(LevelSelect.enemies));
											score = score+1000;
											scoreBoard.setText(Integer.toString(score));
									}
								}
								
							return true;
							
							} catch (Exception e) {
							} 
							catch (Error e) {
								e.printStackTrace();
							}
							
						}
						
					}
					
					return true;
					
			    
		       }

			});
		}catch (Exception e) {
		} 
		catch (Error e) {
			e.printStackTrace();
		}
	  
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key leaves for LevelSelect. intentPassed makes the following onPause skip the
		// pause menu, so the round is stopped here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intentPassed = true;
			finish();
			startActivity(new Intent(getApplicationContext(), LevelSelect.class));
	        overridePendingTransition(0, 0);
			stop = true;
		    // The sensor is released and nulled here, so the null check in onPause skips a second
		    // unregister.
		    sensorMgr.unregisterListener(this,SensorManager.SENSOR_ACCELEROMETER);
		    sensorMgr = null;
		}
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override 
	protected void onPause() { 
	    super.onPause();
		// Leaving for another app: pause the round unless it is already paused, and stop the
		// music. The accelerometer is released on every leave, planned or not.
		if (!intentPassed)
		{
			if (!paused){
				// With pauseOnce false, pauseDown stays silent and the pause button is blocked
				// until resume. pauseUp then sets paused, so a later onPause does not pause again.
				pauseOnce=false;
		    	pauseDown();
				pauseUp();
				stop = true;
			}
		    stopService(new Intent(getApplicationContext(), MusicService.class));
	    }
		if (sensorMgr != null){
		    sensorMgr.unregisterListener(this,SensorManager.SENSOR_ACCELEROMETER);
		    sensorMgr = null;
		}
			
		// Reset so that the next departure without a planned exit counts as unplanned again.
		intentPassed = false;
	}	
	
	/**
	 * Completes the pause. It decodes the menu panels (29 to 31) and the pressed button images
	 * (38, 39, 41), puts the panels on screen, and returns the pause button to its normal
	 * drawable. It then attaches the sound, help, resume and quit listeners.
	 */
	public void afterPause(){
		try{
				// The panels span the full width. Their heights are 106, 104 and 320 out of 320,
				// so the centre panel covers the whole screen and the top panel is 159 pixels high
				// on a 480-pixel screen.
				if (heapSize<=28){
	    			bitmap.put(29,  Bitmap.createScaledBitmap(getImageFromAsset("images/paused_top.png"), screenWidth * 480 / 480, screenHeight * 106 / 320, false));
	        		bitmap.put(30,  Bitmap.createScaledBitmap(getImageFromAsset("images/paused_bottom.png"), screenWidth * 480 / 480, screenHeight * 104 / 320, false));
	        		bitmap.put(31,  Bitmap.createScaledBitmap(getImageFromAsset("images/center_image.png"), screenWidth * 480 / 480, screenHeight * 320 / 320, false));
	        		bitmap.put(38,  Bitmap.createScaledBitmap(getImageFromAsset("images/resume_pause_but_1.png"), screenWidth * 157 / 480, screenHeight * 60 / 320, false));
	        		bitmap.put(39,  Bitmap.createScaledBitmap(getImageFromAsset("images/quite_pause_but_1.png"), screenWidth * 116 / 480, screenHeight * 51 / 320, false));
	        		bitmap.put(41,  Bitmap.createScaledBitmap(getImageFromAsset("images/help_pause_but_1.png"), screenWidth * 118 / 480, screenHeight * 52 / 320, false));
				}
				else{
					bitmap.put(29,  Bitmap.createScaledBitmap(getImageFromAsset("images/paused_top_retina.png"), screenWidth * 480 / 480, screenHeight * 106 / 320, false));
	    			bitmap.put(30,  Bitmap.createScaledBitmap(getImageFromAsset("images/paused_bottom_retina.png"), screenWidth * 480 / 480, screenHeight * 104 / 320, false));
	        		bitmap.put(31,  Bitmap.createScaledBitmap(getImageFromAsset("images/center_image_retina.png"), screenWidth * 480 / 480, screenHeight * 320 / 320, false));
	        		bitmap.put(38,  Bitmap.createScaledBitmap(getImageFromAsset("images/resume_pause_but_1_retina.png"), screenWidth * 157 / 480, screenHeight * 60 / 320, false));
	        		bitmap.put(39,  Bitmap.createScaledBitmap(getImageFromAsset("images/quite_pause_but_1_retina.png"), screenWidth * 116 / 480, screenHeight * 51 / 320, false));
	        		bitmap.put(41,  Bitmap.createScaledBitmap(getImageFromAsset("images/help_pause_but_1_retina.png"), screenWidth * 118 / 480, screenHeight * 52 / 320, false));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (Error e) {
				System.gc();
				e.printStackTrace();
			}
			
			try{
				if (heapSize<=28)
					pause.setBackgroundResource(R.drawable.pause_btn);
				else
					pause.setBackgroundResource(R.drawable.pause_btn_retina);
				// Slot 37 is recycled only after the button has switched to its resource drawable
				// above, so the view no longer draws that bitmap.
				if (bitmap.get(37)!=null){
					bitmap.get(37).recycle();
					bitmap.delete(37);
				}
				if (bitmap.get(29)!=null)
					pause_top.setBackgroundDrawable(new BitmapDrawable(bitmap.get(29)));
				else{
					try{
						if (heapSize<=28)
							bitmap.put(29,  Bitmap.createScaledBitmap(getImageFromAsset("images/paused_top.png"), screenWidth * 480 / 480, screenHeight * 106 / 320, false));
						else
							bitmap.put(29,  Bitmap.createScaledBitmap(getImageFromAsset("images/paused_top_retina.png"), screenWidth * 480 / 480, screenHeight * 106 / 320, false));
					}
		        	catch (Exception e) {
					}
					catch (Error e){
						System.gc();
						e.printStackTrace();
					}
					if (bitmap.get(29)!=null)
						pause_top.setBackgroundDrawable(new BitmapDrawable(bitmap.get(29)));
				}

				if (bitmap.get(30)!=null)							
					pause_bottom.setBackgroundDrawable(new BitmapDrawable(bitmap.get(30)));
				else{
					try{
						if (heapSize<=28)
							bitmap.put(30,  Bitmap.createScaledBitmap(getImageFromAsset("images/paused_bottom.png"), screenWidth * 480 / 480, screenHeight * 104 / 320, false));
						else
							bitmap.put(30,  Bitmap.createScaledBitmap(getImageFromAsset("images/paused_bottom_retina.png"), screenWidth * 480 / 480, screenHeight * 104 / 320, false));
					}
		        	catch (Exception e) {
					}
					catch (Error e){
						System.gc();
						e.printStackTrace();
					}
					if (bitmap.get(30)!=null)
						pause_bottom.setBackgroundDrawable(new BitmapDrawable(bitmap.get(30)));
				}
				if (bitmap.get(31)!=null)
					pauseScreen.setBackgroundDrawable(new BitmapDrawable(bitmap.get(31)));
				else{
					try{
						if (heapSize<=28)
							bitmap.put(31,  Bitmap.createScaledBitmap(getImageFromAsset("images/center_image.png"), screenWidth * 480 / 480, screenHeight * 320 / 320, false));
						else
							bitmap.put(31,  Bitmap.createScaledBitmap(getImageFromAsset("images/center_image_retina.png"), screenWidth * 480 / 480, screenHeight * 320 / 320, false));
					}
		        	catch (Exception e) {
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}
					if (bitmap.get(31)!=null)
						pauseScreen.setBackgroundDrawable(new BitmapDrawable(bitmap.get(31)));
				}

				// Making pauseBar visible reveals the menu; the resume task hides it again.
				pauseBar.setVisibility(View.VISIBLE);
			}
			catch (Exception e) {
			}
			catch (Error e) {
				System.gc();
				e.printStackTrace();
			}
		// Sound toggle. A press shows the icon for the state about to be entered: slot 40 if sound
		// is off now, 42 if it is on. The release flips MainMenu.soundStatus and starts or stops
		// the music service.
		sound.setOnTouchListener(new OnTouchListener() {    
			public boolean onTouch(View v, MotionEvent event){
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN){
					try{
						if (!MainMenu.soundStatus){
							if (bitmap.get(40)!=null)
								sound.setImageBitmap(bitmap.get(40));
							else{
								try{
									if (heapSize<=28)
										bitmap.put(40,  Bitmap.createScaledBitmap(getImageFromAsset("images/sound.png"), screenWidth * 58 / 480, screenHeight * 58 / 320, false));
									else
										bitmap.put(40,  Bitmap.createScaledBitmap(getImageFromAsset("images/sound_retina.png"), screenWidth * 58 / 480, screenHeight * 58 / 320, false));
								}
					        	catch (Exception e) {
								}
								catch (Error e) {
									System.gc();
									e.printStackTrace();
								}
								if (bitmap.get(40)!=null)
									sound.setImageBitmap(bitmap.get(40));
							}
						}
						else{
							if (bitmap.get(42)!=null)
								sound.setImageBitmap(bitmap.get(42));
							else{
								try{
									if (heapSize<=28)
										bitmap.put(42,  Bitmap.createScaledBitmap(getImageFromAsset("images/sound_1.png"), screenWidth * 58 / 480, screenHeight * 58 / 320, false));
									else
										bitmap.put(42,  Bitmap.createScaledBitmap(getImageFromAsset("images/sound_1_retina.png"), screenWidth * 58 / 480, screenHeight * 58 / 320, false));
								}
					        	catch (Exception e) {
								}
								catch (Error e) {
									System.gc();
									e.printStackTrace();
								}
								if (bitmap.get(42)!=null)
									sound.setImageBitmap(bitmap.get(42));
							}
						}
					
					}
		        	catch (Exception e) {
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}
				}
				if (action == MotionEvent.ACTION_UP){
					if (!MainMenu.soundStatus){
						// Played without the usual status check, so the click is heard as sound
						// comes back on.
						SoundManager.playSound(9, 1);
						MainMenu.soundStatus = true;
						startService(new Intent(getApplicationContext(), MusicService.class));
					}
					else{
						MainMenu.soundStatus = false;
						stopService(new Intent(getApplicationContext(), MusicService.class));
					}

				}

		    	return true;
			}
			
		});
		// Help: a press shows pressed image 41. A release opens a cancelable help dialog, whose
		// own resume button restores image 36 and dismisses it.
		help.setOnTouchListener(new OnTouchListener() {    
			public boolean onTouch(View v, MotionEvent event){
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN){
					try{

						if (MainMenu.soundStatus)
							SoundManager.playSound(9, 1);
						if (bitmap.get(41)!=null)
							help.setImageBitmap(bitmap.get(41));
						else{
							try{
								if (heapSize<=28){
									bitmap.put(41,  Bitmap.createScaledBitmap(getImageFromAsset("images/help_pause_but_1.png"), screenWidth * 118 / 480, screenHeight * 52 / 320, false));
								}
								else{
									bitmap.put(41,  Bitmap.createScaledBitmap(getImageFromAsset("images/help_pause_but_1_retina.png"), screenWidth * 118 / 480, screenHeight * 52 / 320, false));
								}
				        	}
			        		catch (Exception e) {
							}
							catch (Error e) {
								System.gc();
								e.printStackTrace();
							}
							if (bitmap.get(41)!=null)
								help.setImageBitmap(bitmap.get(41));
						}
		        	}
	        		catch (Exception e) {
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}
				}
				if (action == MotionEvent.ACTION_UP){


					try{
						final Dialog dialog;
						dialog = new Dialog(SnipingActivity.this, R.style.SettingsDialogTheme);
						dialog.setContentView(R.layout.help);
						dialog.setCancelable(true);
						dialog.show();
			
			// An ad banner goes into the dialog's ad area. Any exception there is printed and the
			// dialog stays open without it.
			try {
				
				LinearLayout linearAds =  (LinearLayout) dialog.findViewById(R.id.linearLayout13);
				linearAds.removeAllViews();
				AdView adView = new AdView(SnipingActivity.this, AdSize.BANNER,"YOUR_ADMOB_PUBLISHER_ID");
				adView.setBackgroundResource(R.drawable.banner);
				adView.loadAd(new AdRequest());

				linearAds.addView(adView);
				
				
			} catch (Exception e) {
				e.printStackTrace();	
			}
						ImageView back =(ImageView) dialog.findViewById(R.id.imageView1);
						LinearLayout background =(LinearLayout) dialog.findViewById(R.id.helpLayout);
						LinearLayout helpBackground =(LinearLayout) dialog.findViewById(R.id.linearLayout2);
						LinearLayout howtoplay =(LinearLayout) dialog.findViewById(R.id.linearLayout8);
						
						// Dialog backgrounds follow the 28 MiB rule. An Error while setting the
						// larger ones falls back to the smaller set.
						try{
							if (heapSize>28){
								back.setImageResource(R.drawable.arrrow_1_retina);
								background.setBackgroundResource(R.drawable.bg_1_retina);
								helpBackground.setBackgroundResource(R.drawable.help_bg_retina);
								howtoplay.setBackgroundResource(R.drawable.how_to_play_bg_retina);
							}
							else{
								back.setImageResource(R.drawable.arrrow_1);
								background.setBackgroundResource(R.drawable.bg_1);
								helpBackground.setBackgroundResource(R.drawable.help_bg);
								howtoplay.setBackgroundResource(R.drawable.how_to_play_bg);
							}
						}
						catch (Error e) {
							System.gc();
							back.setImageResource(R.drawable.arrrow_1);
							background.setBackgroundResource(R.drawable.bg_1);
							helpBackground.setBackgroundResource(R.drawable.help_bg);
							howtoplay.setBackgroundResource(R.drawable.how_to_play_bg);
						}
						LinearLayout btnResume = (LinearLayout) dialog.findViewById(R.id.linearLayout12);
					    btnResume.setOnTouchListener(new OnTouchListener() 
								
							{
								public boolean onTouch(View v, MotionEvent event)
								{
									int action = event.getAction();
									
									if (action == MotionEvent.ACTION_DOWN)
									{
										if (MainMenu.soundStatus)
											SoundManager.playSound(9, 1);
									}

									if(action == MotionEvent.ACTION_UP)
									{
										if (bitmap.get(36)!=null)
											help.setImageBitmap(bitmap.get(36));
										else{
											try{
												if (heapSize<=28)
													bitmap.put(36,  Bitmap.createScaledBitmap(getImageFromAsset("images/help_pause_but.png"), screenWidth * 118 / 480, screenHeight * 52 / 320, false));
												else
													bitmap.put(36,  Bitmap.createScaledBitmap(getImageFromAsset("images/help_pause_but_retina.png"), screenWidth * 118 / 480, screenHeight * 52 / 320, false));
											} catch (IOException e) {
												e.printStackTrace();
											}
											catch (Error e) {
												System.gc();
												e.printStackTrace();
											}
											if (bitmap.get(36)!=null)
												help.setImageBitmap(bitmap.get(36));
										}
										dialog.dismiss();
									}
									return true;
								}
							});
					}
					catch (Exception e) {
						e.printStackTrace();	
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();					}
				}

		    	return true;
			}
			
		});
		
		// Any touch on resume clears paused and sets pauseOnce, re-enabling the pause button. It
		// also detaches quit and help, so they stop responding once resume has been touched.
		resume.setOnTouchListener(new OnTouchListener() {    
			public boolean onTouch(View v, MotionEvent event){
				
				paused = false;
				pauseOnce = true;
				
				quit.setOnTouchListener(null);
				help.setOnTouchListener(null);
				
				int action = event.getAction();
				
				// The pressed image appears only while this pause still allows a resume.
				if (action == MotionEvent.ACTION_DOWN && resumeOnce){
					
					try{
						
						if (MainMenu.soundStatus)
							SoundManager.playSound(9, 1);
						if (bitmap.get(38)!=null)
							resume.setImageBitmap(bitmap.get(38));
						else{
							try{
								if (heapSize<=28)
									bitmap.put(38,  Bitmap.createScaledBitmap(getImageFromAsset("images/resume_pause_but_1.png"), screenWidth * 157 / 480, screenHeight * 60 / 320, false));
								else
									bitmap.put(38,  Bitmap.createScaledBitmap(getImageFromAsset("images/resume_pause_but_1_retina.png"), screenWidth * 157 / 480, screenHeight * 60 / 320, false));
				        	}
			        		catch (Exception e) {
							}
							catch (Error e) {
								System.gc();
								e.printStackTrace();
							}
							
							if (bitmap.get(38)!=null)
								resume.setImageBitmap(bitmap.get(38));
						}
		        	}
	        		catch (Exception e) {
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}
				}
				if (action == MotionEvent.ACTION_UP){
					try{
						// After 1.3 s the map gets stop 0, lock and shoot return, and the menu
						// images are cleared from their views and recycled. A new countdown then
						// starts from the seconds pauseUp saved. resumeOnce is cleared, so further
						// releases do nothing.
						if (resumeOnce){
							handler.postDelayed(new Runnable() {
									public void run()
									{

										if (map!=null)
											map.stop = 0;
										lockScreen.setVisibility(View.VISIBLE);
										shoot.setVisibility(View.VISIBLE);
										pause_top.setBackgroundDrawable(null);
										pause_bottom.setBackgroundDrawable(null);
										pauseScreen.setBackgroundDrawable(null);
										resume.setImageBitmap(null);
										quit.setImageBitmap(null);
										sound.setImageBitmap(null);
										pauseBar.setVisibility(View.GONE);
										// Views let go of these bitmaps above before they are
										// recycled here. Slots 38, 39 and 41 stay in the array.
										for(int i=29;i<32;i++)
										{
											if(bitmap.get(i)!=null)
											{
												bitmap.get(i).recycle();
												bitmap.delete(i);
											}
										}
										
										for(int i=34;i<37;i++)
								     	{
									     	if(bitmap.get(i)!=null)
									     	{
												bitmap.get(i).recycle();
												bitmap.delete(i);
									     	}
								     	}
										
										if(bitmap.get(40)!=null)
										{
											bitmap.get(40).recycle();
											bitmap.delete(40);
										}
										if(bitmap.get(42)!=null)
										{
											bitmap.get(42).recycle();
											bitmap.delete(42);
										}
										stop = false;
										// Read from preferences rather than the field, because the
										// countdown stopped by pauseUp sets timeCounter to -1.
										timeCounter = sharedData.getInt("Timer", 60);
										startTimer(timeCounter);
									}
								}, 1300);	
								
						}
						resumeOnce = false;
		        	}
		        	catch (Exception e) {
					}
					catch (Error e) {			
						e.printStackTrace();
					}
				}
		    	return true;
			}
			
		});
		
		// Quit: any touch detaches resume and help. The first release finishes the activity and
		// opens MainMenu, with intentPassed set so that onPause does not show the pause menu.
		quit.setOnTouchListener(new OnTouchListener() {    
			public boolean onTouch(View v, MotionEvent event){
				
				resume.setOnTouchListener(null);
				help.setOnTouchListener(null);

				int action = event.getAction();
				
				if (action == MotionEvent.ACTION_DOWN){
					
					try{
						
						if (MainMenu.soundStatus)
							SoundManager.playSound(9, 1);
						if (bitmap.get(39)!=null)
							quit.setImageBitmap(bitmap.get(39));
						else{
							try{
								if (heapSize<=28)
									bitmap.put(39,  Bitmap.createScaledBitmap(getImageFromAsset("images/quite_pause_but_1.png"), screenWidth * 116 / 480, screenHeight * 51 / 320, false));
								else
									bitmap.put(39,  Bitmap.createScaledBitmap(getImageFromAsset("images/quite_pause_but_1_retina.png"), screenWidth * 116 / 480, screenHeight * 51 / 320, false));
				        	}
			        		catch (Exception e) {
							}
							catch (Error e) {
								System.gc();
								e.printStackTrace();
							}
							if (bitmap.get(39)!=null)
								quit.setImageBitmap(bitmap.get(39));
						}
		        	}
	        		catch (Exception e) {
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}
				}
				if (action == MotionEvent.ACTION_UP){
					if (oneTime==1){
						intentPassed = true;
						finish();
						startActivity(new Intent(getApplicationContext(), MainMenu.class));
						overridePendingTransition(0, 0);
					}
					oneTime=0;
				}
				
		    	return true;
			}
			
		});
	}
	
	
	protected void onStop() {
		super.onStop();
		    
	}	

    @Override
    protected void onStart() {
        super.onStart();
        // Created on the UI thread, so every delayed task posted to it, including those from the
        // game loop, runs on the UI thread. Each start replaces the previous handler.
        handler = new Handler();

	}
    /**
     * Re-arms play after each start or return. It keeps or creates the bitmap array, replaces the
     * game loop, hooks the surface, and registers the accelerometer.
     */
    @SuppressWarnings("static-access")
	@Override
    protected void onResume() {
        super.onResume();
		destroy = false;
		// The array is created once and kept across pause and resume; onDestroy empties it.
		if (bitmap == null) {
			bitmap = new SparseArray<Bitmap>();
		}
        // A new thread is created on every resume, so isAlive is false here and the loop always
        // starts. A loop still running from before (surface kept) is stopped first.
        if (gameLoop != null) gameLoop.safeStop();
        gameLoop = new GameLoop();
        if (!gameLoop.isAlive()){
        	gameLoop.start();
        }
        
    	//Init surface
        surface = (SurfaceView) findViewById(R.id.mapSurface);
        holder = surface.getHolder();
        surface.getHolder().addCallback(this);
	    
	    // Registers only when onPause or onKeyDown has released the manager.
	    if (sensorMgr == null){
	        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
	        sensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
	    }
	     
	    // Registers again and keeps the result; if it reports no accelerometer support, the
	    // listener is removed.
	    boolean accelSupported = sensorMgr.registerListener(this,
	              SensorManager.SENSOR_ACCELEROMETER,
	              SensorManager.SENSOR_DELAY_GAME);
	     
	    if (!accelSupported){
	    	//no accelerometer on this device
	         sensorMgr.unregisterListener(this,SensorManager.SENSOR_ACCELEROMETER);
	    }

    }
    /**
     * The latest countdown thread. It is volatile so that an older thread reading it after a sleep
     * sees the newer one and returns.
     */
    volatile Thread timerThread;
    
    /**
     * Starts a countdown from timers seconds. A new thread sleeps one second per step and sends
     * each remaining value to timerHandler. That handler runs on the calling thread, which is the
     * UI thread for both callers here, and updates the timer text, colour and timeUp.
     */
    public void startTimer(final int timers)
    {
		timerHandler = new Handler()
        {
             @Override
             public void handleMessage(Message msg)
             {
                  // The message code is the seconds left: 75 gives min 1, sec 15 and the text
                  // 01:15, while 9 gives 00:09 in red.
                  xsec = msg.what;
                  sec = xsec%60;
                  min = xsec/60;
                  
                  // timeUp lets doDraw end the round as lost when enemies remain.
                  if(sec==0&&min==0)
                  {
                	    timeUp = true;
                  }
                  // With one or zero seconds left the pause button is detached, so the round
                  // cannot be paused at its very end.
                  if(sec<2&&min==0)
                  {
                	  
					  pause.setOnTouchListener(null);

                  }
                	//For changing color of timer to red when time is less than 10 seconds
                if(sec<10&&min<1)
				{
                      if(!stopTimer)
                      {
			  			  if(MainMenu.soundStatus)
			               SoundManager.playSound(1, 1);
		               	  timer.setTextColor(Color.rgb(255,0,0));
		               	  timer.setShadowLayer(8, 0, 0, Color.rgb(255, 0, 0));
                      }
				}
				else
				{
					
					timer.setTextColor(Color.rgb(255,126,0));
                	timer.setShadowLayer(8, 0, 0, Color.rgb(255, 0, 0));

				}
				
                if(sec<10)
                	strSec = '0' + Integer.toString(sec);
                else
                	strSec = Integer.toString(sec);
                
                // Once stopTimer is set, the display keeps its last value.
                if(!stopTimer)
                	timer.setText("0" + Integer.toString(min) + ":" + strSec);	
             }
        };

        // The loop runs timers+1 steps. For 60 it sends 60, 59 and so on down to 0, each after a
        // one-second sleep, about 61 seconds in all.
        timerThread = new Thread(new Runnable()
        {
            public void run()
            {
                  for(timeCounter = timers; timeCounter >= 0; timeCounter--)
                  {
                	 try{
                		// A set stop makes this the last step. The thread still sleeps once more,
                		// then sends nothing because timeCounter is -1.
                		if (stop)
                     			timeCounter=-1;
                		// An interrupt only cuts this sleep short; the count carries on.
                		Thread.sleep(1000);
                	} catch (InterruptedException e) {
                        e.printStackTrace();
                     }
                      // A quick resume started a newer countdown while this one slept; it takes over.
                      if (timerThread != Thread.currentThread())
                    	  return;
                      if(timeCounter >= 0)
                      timerHandler.sendEmptyMessage(timeCounter);
                  }
            }
        });
        timerThread.start();
    }
    /**
     * Two-digit seconds text built by the handler, where 5 becomes 05.
     */
    String strSec;
    String displaySec;
    
    /**
     * Decodes an asset image at full size (inSampleSize 1) as purgeable. A failure to open the
     * asset is caught and printed here, so the caller gets null instead of an exception. The
     * finally block closes the stream and swallows any failure there, including a stream that
     * never opened.
     */
    private Bitmap getImageFromAsset(final String imagePath) throws IOException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize=1;
		opt.inPurgeable = true;
		Bitmap bitmapTempScaling = null;
		InputStream is = null;
		try {

			is = getApplicationContext().getAssets().open(imagePath);
			bitmapTempScaling = BitmapFactory.decodeStream(is, null,opt);
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try
			{
				is.close();
			}
			catch(Exception e){}
		}

		return bitmapTempScaling;
	}
    
	/**
	 * Size changes are not used; doDraw passes the fixed screen size to the map on every frame.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Loads the images the level needs and builds the map from the background size. Power-up
	 * images load only when the level has that power-up. Backgrounds are three screens each way,
	 * 1440/480 by 960/320, which is 2400 by 1440 on an 800 by 480 screen. An exception or Error
	 * skips the rest of the batch; the drawing code reloads whatever is missing.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		//Setting height and width for Enemies
        try {

			if (LevelSelect.levelBulletPower[LevelSelect.level-1] != 0){
				if (heapSize<=28){
					bitmap.put(8,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
					bitmap.put(21,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet_1.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
				}
				else{
					bitmap.put(8,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
					bitmap.put(21,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet_1_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
				}
			}
			if (LevelSelect.levelTimePower[LevelSelect.level-1] != 0){
				if (heapSize<=28){
					bitmap.put(7,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
					bitmap.put(17,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time_1.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
				}
				else{
					bitmap.put(7,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
					bitmap.put(17,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time_1_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
				}
			}
			bitmap.put(9,  Bitmap.createScaledBitmap(getImageFromAsset("images/blood_5.png"), screenWidth * 40 / 480, screenHeight * 40 / 320, false));

			if (heapSize<=28){
				bitmap.put(43,  Bitmap.createScaledBitmap(getImageFromAsset("images/hundred.png"), screenWidth * 49 / 480, screenHeight * 18 / 320, false));
				bitmap.put(2,  Bitmap.createScaledBitmap(getImageFromAsset("images/target_1.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
				bitmap.put(3,  Bitmap.createScaledBitmap(getImageFromAsset("images/target_2.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
			}
			else{
				bitmap.put(43,  Bitmap.createScaledBitmap(getImageFromAsset("images/hundred_retina.png"), screenWidth * 49 / 480, screenHeight * 18 / 320, false));
				bitmap.put(2,  Bitmap.createScaledBitmap(getImageFromAsset("images/target_1_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
				bitmap.put(3,  Bitmap.createScaledBitmap(getImageFromAsset("images/target_2_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
			}
			if ( LevelSelect.levelScreen[LevelSelect.level-1] == 2)
				bitmap.put(1,  Bitmap.createScaledBitmap(getImageFromAsset("images/building.jpg"), screenWidth * 1440 / 480, screenHeight * 960 / 320, false));
			if ( LevelSelect.levelScreen[LevelSelect.level-1] == 3)
				bitmap.put(4,  Bitmap.createScaledBitmap(getImageFromAsset("images/cruise.jpg"), screenWidth * 1440 / 480, screenHeight * 960 / 320, false));
			if ( LevelSelect.levelScreen[LevelSelect.level-1] == 1)
				bitmap.put(5,  Bitmap.createScaledBitmap(getImageFromAsset("images/building_night.jpg"), screenWidth * 1440 / 480, screenHeight * 960 / 320, false));
			if ( LevelSelect.levelScreen[LevelSelect.level-1] == 4)
				bitmap.put(6,  Bitmap.createScaledBitmap(getImageFromAsset("images/airport.jpg"), screenWidth * 1440 / 480, screenHeight * 960 / 320, false));
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Error e) {
			System.gc();
			e.printStackTrace();
		}

        
        // The map is built only if the background decoded. Otherwise doDraw builds it once its own
        // reload of the background succeeds.
        if ( LevelSelect.levelScreen[LevelSelect.level-1] == 2)
        {
			if (bitmap.get(1) != null)
				map = new SnipingMap(bitmap.get(1).getWidth(), bitmap.get(1).getHeight());
        }
        else if ( LevelSelect.levelScreen[LevelSelect.level-1] == 1)
        {
			if (bitmap.get(5) != null)
				map = new SnipingMap(bitmap.get(5).getWidth(), bitmap.get(5).getHeight());
        }
        else if ( LevelSelect.levelScreen[LevelSelect.level-1] == 3)
        {
			if (bitmap.get(4) != null)
				map = new SnipingMap(bitmap.get(4).getWidth(), bitmap.get(4).getHeight());
        }
        else if ( LevelSelect.levelScreen[LevelSelect.level-1] == 4)
        {	
			if (bitmap.get(6) != null)
				map = new SnipingMap(bitmap.get(6).getWidth(), bitmap.get(6).getHeight());
        }
        
		if (map!=null)
			map.stop = 0;

	}

	// Releases the gameplay bitmaps once the round is over.
    private void over(){
		
		// Recycled slots are also deleted, so later lookups return null and the drawing code
		// decodes a fresh copy rather than drawing a recycled one. Slots 1, 4 to 6, 10 to 16, 25
		// to 27, 33, 37 and 43 are left alone.
		for(int i=2;i<4;i++)
     	{
	     	if(bitmap.get(i)!=null)
	     	{
				bitmap.get(i).recycle();
				bitmap.delete(i);
	     	}
     	}
		for(int i=7;i<10;i++)
     	{
	     	if(bitmap.get(i)!=null)
	     	{
				bitmap.get(i).recycle();
				bitmap.delete(i);
	     	}
     	}
		
		for(int i=17;i<25;i++)
     	{
	     	if(bitmap.get(i)!=null)
	     	{
				bitmap.get(i).recycle();
				bitmap.delete(i);
	     	}
     	}
		for(int i=29;i<32;i++)
		{
			if(bitmap.get(i)!=null)
			{
				bitmap.get(i).recycle();
				bitmap.delete(i);
			}
		}
		
		for(int i=34;i<37;i++)
     	{
	     	if(bitmap.get(i)!=null)
	     	{
				bitmap.get(i).recycle();
				bitmap.delete(i);
	     	}
     	}
		
		for(int i=38;i<43;i++)
     	{
	     	if(bitmap.get(i)!=null)
	     	{
				bitmap.get(i).recycle();
				bitmap.delete(i);
	     	}
     	}
    }
        
	/**
	 * Locks the surface canvas and draws one frame.
	 */
    private void draw() {

		Canvas c = null;
		try {
			c = holder.lockCanvas();

			// lockCanvas returns null while no valid surface exists, and destroy is set once the
			// surface or activity goes; in both cases no frame is drawn.
			if (c != null  && !destroy){
				doDraw(c);
				
	        }
		}
		catch (Exception e) {
			// Any exception abandons the frame, and the finally block still posts a canvas that
			// was locked.
			return;
		}
		finally {
			if(c != null)
				holder.unlockCanvasAndPost(c);
		}
    }
 
    /**
     * Draws target i with its blood splash and records whether the screen centre lies on it. The
     * position screenX[position[i]] on a 480 by 320 base is scaled to the screen and offset by the
     * map scroll mapX, mapY. Even i use image 2 and the red flags; odd i use image 3 and the green
     * flags.
     */
    public void drawEnemy(Canvas c, float mapX, float mapY,int i, int[] screenX, int[] screenY)
    {
    	
	    try{
            // While a splash is active it is drawn for each shot enemy at its stored position;
            // other slots hold 0 there and draw none.
            if (enemyShot==1 && bloodPositionX[LevelSelect.position[i]]!=0)
            {
                if (bitmap.get(9)!=null){
                	c.drawBitmap(bitmap.get(9), mapX+bloodPositionX[LevelSelect.position[i]]*screenWidth/480-bitmap.get(9).getWidth()/4, bloodPositionY[LevelSelect.position[i]]*screenHeight/320+mapY, null);
                }            
                else{
                	try{
                		bitmap.put(9,  Bitmap.createScaledBitmap(getImageFromAsset("images/blood_5.png"), screenWidth * 40 / 480, screenHeight * 40 / 320, false));
                	}
	        		catch (Exception e) {
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}
                    if (bitmap.get(9)!=null)
                    	c.drawBitmap(bitmap.get(9),mapX+bloodPositionX[LevelSelect.position[i]]*screenWidth/480-bitmap.get(9).getWidth()/4, bloodPositionY[LevelSelect.position[i]]*screenHeight/320+mapY, null);
                }
                // The splash is cleared by a task run on the UI thread 500 ms later. One such task
                // is posted on every frame while enemyShot is set, and the first to run clears the
                // flag and this slot.
                final int shotPosition = LevelSelect.position[i];
                
                
                handler.postDelayed(new Runnable()
                {
					public void run() {

						enemyShot = 0;
						bloodPositionX[shotPosition] = 0;
						bloodPositionY[shotPosition] = 0;
					}
                },500);
            }
        }catch (Exception e) {
		} 
		catch (Error e) {
			System.gc();
			e.printStackTrace();
		}
	    
	    // The hit box runs from one pixel left of the target to 23/480 of the width right of it,
	    // and 25/320 of the height down. On 800 by 480 with screenX 300 and mapX -110, the left
	    // edge is 300*800/480 - 110 = 390, so the box spans 389 to 428 and holds the centre x of
	    // 400. With screenY 200 and mapY -70 it spans 230 to 267, holding 240, so the flag becomes
	    // 1.
	    if (i%2==0){
			try{
			if (bitmap.get(2) != null){
				c.drawBitmap(bitmap.get(2), screenX[LevelSelect.position[i]]*screenWidth/480+mapX-dpi*1f,screenY[LevelSelect.position[i]]*screenHeight/320+mapY,null);
				
				if(screenWidth/2>=screenX[LevelSelect.position[i]]*screenWidth/480+mapX-1&&screenWidth/2<=screenX[LevelSelect.position[i]]*screenWidth/480+mapX+23*screenWidth/480
						&& screenHeight/2>=screenY[LevelSelect.position[i]]*screenHeight/320+mapY&&screenHeight/2<=screenY[LevelSelect.position[i]]*screenHeight/320+mapY+25*screenHeight/320)
				{
					activeRedEnemy[i] = 1;
				}
				else
				{
					activeRedEnemy[i] = 0;
				}
			}
			else{
				// A missing image is decoded again, followed by the same draw and test. If
				// decoding fails, the flag keeps its last value.
				try{
					if (heapSize<=28)
							bitmap.put(2,  Bitmap.createScaledBitmap(getImageFromAsset("images/target_1.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
					else
						bitmap.put(2,  Bitmap.createScaledBitmap(getImageFromAsset("images/target_1_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
	        	} catch (IOException e) {
					e.printStackTrace();
				}
				catch (Error e) {
					System.gc();
					e.printStackTrace();
				}
				if (bitmap.get(2) != null){
					c.drawBitmap(bitmap.get(2), screenX[LevelSelect.position[i]]*screenWidth/480+mapX-dpi*1f,screenY[LevelSelect.position[i]]*screenHeight/320+mapY,null);
					
					if(screenWidth/2>=screenX[LevelSelect.position[i]]*screenWidth/480+mapX-1&&screenWidth/2<=screenX[LevelSelect.position[i]]*screenWidth/480+mapX+23*screenWidth/480
							&& screenHeight/2>=screenY[LevelSelect.position[i]]*screenHeight/320+mapY&&screenHeight/2<=screenY[LevelSelect.position[i]]*screenHeight/320+mapY+25*screenHeight/320)
					{
						activeRedEnemy[i] = 1;
					}
					else
					{
						activeRedEnemy[i] = 0;
					}
				}
			}
        	}catch (Exception e) {
			}
			catch (Error e) {
				System.gc();
				e.printStackTrace();
			}
	    }
		else{
			try{
			if (bitmap.get(3) != null){
				c.drawBitmap(bitmap.get(3), screenX[LevelSelect.position[i]]*screenWidth/480+mapX-dpi*1f,screenY[LevelSelect.position[i]]*screenHeight/320+mapY,null);
				
				if(screenWidth/2>=screenX[LevelSelect.position[i]]*screenWidth/480+mapX-1&&screenWidth/2<=screenX[LevelSelect.position[i]]*screenWidth/480+mapX+23*screenWidth/480
						&& screenHeight/2>=screenY[LevelSelect.position[i]]*screenHeight/320+mapY&&screenHeight/2<=screenY[LevelSelect.position[i]]*screenHeight/320+mapY+25*screenHeight/320)
				{
					activeGreenEnemy[i] = 1;
				}
				else
				{
					activeGreenEnemy[i] = 0;
				}
			}
			else{
				try{
					if (heapSize<=28)
							bitmap.put(3,  Bitmap.createScaledBitmap(getImageFromAsset("images/target_2.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
					else
						bitmap.put(3,  Bitmap.createScaledBitmap(getImageFromAsset("images/target_2_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
	        	} catch (IOException e) {
					e.printStackTrace();
				} catch (Error e) {
					System.gc();
					e.printStackTrace();
				}

				if (bitmap.get(3) != null){
					c.drawBitmap(bitmap.get(3), screenX[LevelSelect.position[i]]*screenWidth/480+mapX-dpi*1f,screenY[LevelSelect.position[i]]*screenHeight/320+mapY,null);
					
					if(screenWidth/2>=screenX[LevelSelect.position[i]]*screenWidth/480+mapX-1&&screenWidth/2<=screenX[LevelSelect.position[i]]*screenWidth/480+mapX+23*screenWidth/480
							&& screenHeight/2>=screenY[LevelSelect.position[i]]*screenHeight/320+mapY&&screenHeight/2<=screenY[LevelSelect.position[i]]*screenHeight/320+mapY+25*screenHeight/320)
					{
						activeGreenEnemy[i] = 1;
					}
					else
					{
						activeGreenEnemy[i] = 0;
					}					
				}
			}
			}
		catch (Exception e) {
		}
		catch (Error e) {
			System.gc();
			e.printStackTrace();
		}
	    }
		
    }
    /**
     * Draws bullet power-up i and runs its hit test. While bulletShot and breakOnce are set, it
     * first draws the blink at a hit power-up's stored position. The blink uses the shared
     * counter, which advances once per call.
     */
    public void bulletBreaking(Canvas c, float mapX, float mapY,int i, int[] screenX, int[] screenY)
    {
    	
		try{
			
			if (bulletShot==1 && breakOnce)
            {
				// Counts 1 to 20 and 41 to 60 show image 21, counts 21 to 40 and 61 to 80 show
				// image 8. breakOnce is cleared on the first call at a count from 61, so the block
				// does not run again after that call.
				if(counter>0 && counter <=20){
					if (bitmap.get(21) != null){
						c.drawBitmap(bitmap.get(21), bulletBreakX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX-dpi*1f,bulletBreakY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY,null);
					}
					else{
						try{
						if (heapSize<=28)
							bitmap.put(21,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet_1.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
						else
							bitmap.put(21,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet_1_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
						} catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}
						if (bitmap.get(21) != null)
							c.drawBitmap(bitmap.get(21), bulletBreakX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX-dpi*1f,bulletBreakY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY,null);
					}
				}
				if(counter>20 && counter <=40){
					if (bitmap.get(8) != null){
						c.drawBitmap(bitmap.get(8), bulletBreakX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX-dpi*1f,bulletBreakY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY,null);
					}
					else{
						try{
							if (heapSize<=28)
							bitmap.put(8,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
							else
							bitmap.put(8,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
						} catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}
						if (bitmap.get(8) != null)
							c.drawBitmap(bitmap.get(8), bulletBreakX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX-dpi*1f,bulletBreakY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY,null);
					}
				}
				if(counter>40 && counter <=60){
					if (bitmap.get(21) != null){
						c.drawBitmap(bitmap.get(21), bulletBreakX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX-dpi*1f,bulletBreakY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY,null);
					}
					else{
						try{
						if (heapSize<=28)
							bitmap.put(21,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet_1.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
						else
							bitmap.put(21,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet_1_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
						} catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}
						if (bitmap.get(21) != null)
							c.drawBitmap(bitmap.get(21), bulletBreakX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX-dpi*1f,bulletBreakY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY,null);
					}
				}
				if(counter>60 && counter <=80)
				{
					if (bitmap.get(8) != null){
						c.drawBitmap(bitmap.get(8), bulletBreakX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX-dpi*1f,bulletBreakY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY,null);
					}
					else{
						try{
							if (heapSize<=28)
							bitmap.put(8,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
							else
							bitmap.put(8,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
						} catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}				
						if (bitmap.get(8) != null)
							c.drawBitmap(bitmap.get(8), bulletBreakX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX-dpi*1f,bulletBreakY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY,null);
					}
					breakOnce = false;
				}
				if(counter == 80) 
				{
					bulletShot = 0;
					bulletBreakX[LevelSelect.bulletPosition[i]] = 0;
					bulletBreakY[LevelSelect.bulletPosition[i]] = 0;
				}
				counter++;
				
                
            }
        }catch (Exception e) {
		} 
		catch (Error e) {
			System.gc();
			e.printStackTrace();
		}
    	// The power-up itself is drawn with image 8 and tested with the same hit box as the
    	// targets, setting activeBulletPower[i].
    	try{

			if (bitmap.get(8) != null)
			{
				c.drawBitmap(bitmap.get(8), screenX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX-dpi*1f,screenY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY,null);
				
				if(screenWidth/2>=screenX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX-1&&screenWidth/2<=screenX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX+23*screenWidth/480
						&& screenHeight/2>=screenY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY&&screenHeight/2<=screenY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY+25*screenHeight/320)
				{
					activeBulletPower[i] = 1;
				}
				else
				{
					activeBulletPower[i] = 0;
					
				}
			}
			else{
				try{
					if (heapSize<=28)
						bitmap.put(8,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
					else
						bitmap.put(8,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_bullet_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
	        	} catch (IOException e) {
					e.printStackTrace();
				}
				catch (Error e) {
					System.gc();
					e.printStackTrace();
				}
				if (bitmap.get(8) != null){
					c.drawBitmap(bitmap.get(8), screenX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX-dpi*1f,screenY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY,null);
					
					if(screenWidth/2>=screenX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX-1&&screenWidth/2<=screenX[LevelSelect.bulletPosition[i]]*screenWidth/480+mapX+23*screenWidth/480
							&& screenHeight/2>=screenY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY&&screenHeight/2<=screenY[LevelSelect.bulletPosition[i]]*screenHeight/320+mapY+25*screenHeight/320)
					{
						activeBulletPower[i] = 1;
					}
					else
					{
						activeBulletPower[i] = 0;
					}
				}
			}
        	}catch (Exception e) {
		} 
		catch (Error e) {
			System.gc();
			e.printStackTrace();
		}
    	
    }
    /**
     * Works like bulletBreaking for time power-up i, using images 17 and 7 and the time arrays.
     */
    public void timeBreaking(Canvas c, float mapX, float mapY,int i, int[] screenX, int[] screenY)
    {
    	
		try{
			
			if (timerShot==1 && breakOnce)
            {
				// Phases are 15 counts long: 17 at 1 to 15 and 31 to 45, 7 at 16 to 30 and 46 to
				// 60. breakOnce is cleared on the first call at a count from 46.
				if(counter>0 && counter <=15){
					if (bitmap.get(17) != null){
						c.drawBitmap(bitmap.get(17), timerBreakX[LevelSelect.timePosition[i]]*screenWidth/480+mapX-dpi*1f,timerBreakY[LevelSelect.timePosition[i]]*screenHeight/320+mapY,null);
					}
					else{
						try{
							if (heapSize<=28)
								bitmap.put(17,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time_1.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
							else
								bitmap.put(17,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time_1_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
						} catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}
						if (bitmap.get(17) != null)
							c.drawBitmap(bitmap.get(17), timerBreakX[LevelSelect.timePosition[i]]*screenWidth/480+mapX-dpi*1f,timerBreakY[LevelSelect.timePosition[i]]*screenHeight/320+mapY,null);
					}
				}
				if(counter>15 && counter <=30){
					if (bitmap.get(7) != null){
						c.drawBitmap(bitmap.get(7), timerBreakX[LevelSelect.timePosition[i]]*screenWidth/480+mapX-dpi*1f,timerBreakY[LevelSelect.timePosition[i]]*screenHeight/320+mapY,null);
					}
					else{
						try{
							if (heapSize<=28)
								bitmap.put(7,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
							else
								bitmap.put(7,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
						} catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}
						if (bitmap.get(7) != null)
							c.drawBitmap(bitmap.get(7), timerBreakX[LevelSelect.timePosition[i]]*screenWidth/480+mapX-dpi*1f,timerBreakY[LevelSelect.timePosition[i]]*screenHeight/320+mapY,null);
					}
				}
				if(counter>30 && counter <=45)
				{
					if (bitmap.get(17) != null){
						c.drawBitmap(bitmap.get(17), timerBreakX[LevelSelect.timePosition[i]]*screenWidth/480+mapX-dpi*1f,timerBreakY[LevelSelect.timePosition[i]]*screenHeight/320+mapY,null);
					}
					else{
						try{
							if (heapSize<=28)
								bitmap.put(17,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time_1.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
							else
								bitmap.put(17,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time_1_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));

						} catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}
						if (bitmap.get(17) != null)
							c.drawBitmap(bitmap.get(17), timerBreakX[LevelSelect.timePosition[i]]*screenWidth/480+mapX-dpi*1f,timerBreakY[LevelSelect.timePosition[i]]*screenHeight/320+mapY,null);
					}
				}
				if(counter>45 && counter <=60)
				{
					if (bitmap.get(7) != null){
						c.drawBitmap(bitmap.get(7), timerBreakX[LevelSelect.timePosition[i]]*screenWidth/480+mapX-dpi*1f,timerBreakY[LevelSelect.timePosition[i]]*screenHeight/320+mapY,null);
					}
					else{
						try{
							if (heapSize<=28)
								bitmap.put(7,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
							else
								bitmap.put(7,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));

						} catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}				
						if (bitmap.get(7) != null)
							c.drawBitmap(bitmap.get(7), timerBreakX[LevelSelect.timePosition[i]]*screenWidth/480+mapX-dpi*1f,timerBreakY[LevelSelect.timePosition[i]]*screenHeight/320+mapY,null);
					}
					breakOnce = false;
				}
				if(counter == 60)
				{
					timerShot = 0;
					timerBreakX[LevelSelect.timePosition[i]] = 0;
					timerBreakY[LevelSelect.timePosition[i]] = 0;
				}
				counter++;
				
                
            }
        }catch (Exception e) {
		} 
		catch (Error e) {
			System.gc();
			e.printStackTrace();
		}
    	// The power-up itself is drawn with image 7 and activeTimePower[i] is set by the same hit
    	// test.
    	try{

			if (bitmap.get(7) != null)
			{
				c.drawBitmap(bitmap.get(7), screenX[LevelSelect.timePosition[i]]*screenWidth/480+mapX-dpi*1f,screenY[LevelSelect.timePosition[i]]*screenHeight/320+mapY,null);
				
				if(screenWidth/2>=screenX[LevelSelect.timePosition[i]]*screenWidth/480+mapX-1&&screenWidth/2<=screenX[LevelSelect.timePosition[i]]*screenWidth/480+mapX+23*screenWidth/480
						&& screenHeight/2>=screenY[LevelSelect.timePosition[i]]*screenHeight/320+mapY&&screenHeight/2<=screenY[LevelSelect.timePosition[i]]*screenHeight/320+mapY+25*screenHeight/320)
				{
					activeTimePower[i] = 1;
				}
				else
				{
					activeTimePower[i] = 0;
					
				}
			}
			else{
				try{
					if (heapSize<=28)
						bitmap.put(7,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));
					else
						bitmap.put(7,  Bitmap.createScaledBitmap(getImageFromAsset("images/power_time_retina.png"), screenWidth * 24 / 480, screenHeight * 25 / 320, false));

	        	} catch (Exception e) {
					
				}
				catch (Error e) {
					System.gc();
					e.printStackTrace();
				}
				if (bitmap.get(7) != null){
					c.drawBitmap(bitmap.get(7), screenX[LevelSelect.timePosition[i]]*screenWidth/480+mapX-dpi*1f,screenY[LevelSelect.timePosition[i]]*screenHeight/320+mapY,null);
					
					if(screenWidth/2>=screenX[LevelSelect.timePosition[i]]*screenWidth/480+mapX-1&&screenWidth/2<=screenX[LevelSelect.timePosition[i]]*screenWidth/480+mapX+23*screenWidth/480
							&& screenHeight/2>=screenY[LevelSelect.timePosition[i]]*screenHeight/320+mapY&&screenHeight/2<=screenY[LevelSelect.timePosition[i]]*screenHeight/320+mapY+25*screenHeight/320)
					{
						activeTimePower[i] = 1;
					}
					else
					{
						activeTimePower[i] = 0;
					}
				}
			}
        	}catch (Exception e) {
			} 
			catch (Error e) {
				System.gc();
				e.printStackTrace();
			}
    	
    }
    /**
     * Renders one frame and checks for the round's end. It first runs the end checks and the
     * low-bullet blink and copies the map offset. It then draws the background, with time
     * power-ups, bullet power-ups and targets on top, and finally the score marker and flag
     * frames. Because the offset is copied once, the hit flags always match what this frame drew.
     */
    private void doDraw(Canvas c) {
		 // The map gets the fixed screen size each frame; surfaceDestroyed sets it to 0 by 0.
		 if (map != null)
			map.setScreenSize(screenWidth, screenHeight);

		 // Keeps the quit button inactive after its first release.
		 if(oneTime==0)
		 	quit.setOnTouchListener(null);
		 
		// The canvas is cleared to transparent before each frame.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		//For Game Over or Next Level

		try{
			//Mission Complete
			if (LevelSelect.enemies==0||(timeUp||LevelSelect.bullets==0) && LevelSelect.enemies==0){
				// The condition holds whenever no enemies remain, whatever the time or bullets.
				// While once is true the end is posted to the UI thread on every frame. The second
				// once check there lets only the first post run over and onLevelClear, which
				// clears once.
				if (once){
					runOnUiThread(new Runnable(){
		                 public void run()
		                 {
		            		if (once){
			                	over();
								shoot.setOnTouchListener(null);
								lockScreen.setOnTouchListener(null);
								pause.setOnTouchListener(null);
			                	onLevelClear();
		            		}
		                 }
		            });  
					// stopTimer freezes the timer text. The flag frames are decoded here on the
					// game-loop thread at 125/480 by 173/320 and the banner at 433/480 by 178/320,
					// in slots that over leaves untouched.
					stopTimer = true;
					try{



						bitmap.put(16,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag07.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
						bitmap.put(15,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag06.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
						bitmap.put(14,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag05.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
						bitmap.put(13,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag04.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
						bitmap.put(12,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag03.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
						bitmap.put(11,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag02.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
						bitmap.put(10,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag01.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
						if (heapSize<=28)
							bitmap.put(33,  Bitmap.createScaledBitmap(getImageFromAsset("images/missionaccom.png"), (screenWidth*433)/480, (screenHeight*178)/320, false));
						else
							bitmap.put(33,  Bitmap.createScaledBitmap(getImageFromAsset("images/missionaccom_retina.png"), (screenWidth*433)/480, (screenHeight*178)/320, false));
					
					} catch (Exception e) {}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}        
				}
			}
		}
		catch (Exception e) {
		}
		catch (Error e) {
			e.printStackTrace();
		}
		try{
			//Game Over
			if((timeUp||LevelSelect.bullets==0) && LevelSelect.enemies != 0){
				handler.postDelayed(new Runnable() {
					
					public void run() {
						runOnUiThread(new Runnable(){
			                 public void run()
			                 { 
			                	 if (once){
				                	 over();
									stopTimer = true;
									shoot.setOnTouchListener(null);
									lockScreen.setOnTouchListener(null);
									pause.setOnTouchListener(null);
				                	onGameOver();
			                	 }
			                 }
			            });
					}
				},100); 
			}
		}
		catch (Exception e) {
		}
		catch (Error e) {
			e.printStackTrace();
		}

		try{
			
			// Below three bullets the indicator blinks. delay runs 1 to 20, setting first for 1 to
			// 10 and second for 11 to 20. At 20 it resets to 0 and the increment makes it 1, a
			// 20-frame cycle of about two-thirds of a second.
			if (LevelSelect.bullets<3){
				remain();

				if (delay<=10 && delay>0){
					second = false;
					first = true;
				}
				if (delay<=20 && delay>10){
					first = false;
					second = true;
				}
				if (delay==20)
					delay=0;
				delay++;
			}

		}
		catch (Exception e) {
		}
		catch (Error e) {
			e.printStackTrace();
		}

		try {
			// The offset is copied once so the background, power-ups, targets and hit tests in
			// this frame all use the same position.
			if (map!=null){
				mapX = map.mapPixelX;
				mapY = map.mapPixelY;
			}
		}catch (Exception e) {
		}
		catch (Error e) {
			e.printStackTrace();
		}

		try{
			// Only the branch matching levelScreen draws. Screen 2 uses slot 1 and the screen2
			// arrays, screen 1 uses slot 5, screen 3 uses slot 4, and screen 4 uses slot 6.
			// Power-ups and targets are drawn after the background so they appear on top.
			if ( LevelSelect.levelScreen[LevelSelect.level-1] == 2){

				if (bitmap.get(1) != null)
					c.drawBitmap(bitmap.get(1), mapX,mapY,null);
				else{
					// A missing background is decoded again and the map rebuilt from its size.
					// Each Error counts in failedBackgroundLoads, and exactly the fifth puts the
					// smaller play background on playScreen.
					try{
						bitmap.put(1,  Bitmap.createScaledBitmap(getImageFromAsset("images/building.jpg"), screenWidth * 1440 / 480, screenHeight * 960 / 320, false));
		        		
						if (bitmap.get(1) != null)
							map = new SnipingMap(bitmap.get(1).getWidth(), bitmap.get(1).getHeight());
				        
						if (map!=null)
							map.stop = 0;

						if (bitmap.get(1) != null)
							c.drawBitmap(bitmap.get(1), mapX,mapY,null);
		        		
		        	} catch (IOException e) {
						e.printStackTrace();
					}
					catch (Error e) {
						failedBackgroundLoads++;
						if (failedBackgroundLoads == 5)
							playScreen.setBackgroundResource(R.drawable.playing_screen_bg);
							
						System.gc();
						e.printStackTrace();
					}
				}

				//Function called for time break
				for (int i=0;i<LevelSelect.timePower;i++){
					timeBreaking(c,mapX,mapY,i, LevelSelect.screen2X, LevelSelect.screen2Y);
				}
				
				//Function called for bullet break
				for (int i=0;i<LevelSelect.bulletPower;i++){
					bulletBreaking(c,mapX,mapY,i, LevelSelect.screen2X, LevelSelect.screen2Y);
				}
				
				//Function called for enemy
				for (int i=0;i<LevelSelect.levelEnemy[LevelSelect.level-1];i++){
						drawEnemy(c,mapX,mapY,i, LevelSelect.screen2X, LevelSelect.screen2Y);
				}
			}
		}catch (Exception e) {
		}
		catch (Error e) {
			e.printStackTrace();
		}
		
		try{
			// Same as the screen-2 branch, for screen 1 with slot 5 and the screen1 arrays.
			if ( LevelSelect.levelScreen[LevelSelect.level-1] == 1){
				if (bitmap.get(5) != null)
					c.drawBitmap(bitmap.get(5), mapX,mapY,null);
				else{
					try{
						bitmap.put(5,  Bitmap.createScaledBitmap(getImageFromAsset("images/building_night.jpg"), screenWidth * 1440 / 480, screenHeight * 960 / 320, false));
		        		
						if (bitmap.get(5) != null)
							map = new SnipingMap(bitmap.get(5).getWidth(), bitmap.get(5).getHeight());
				        
						if (map!=null)
							map.stop = 0;

						if (bitmap.get(5) != null)
							c.drawBitmap(bitmap.get(5), mapX,mapY,null);
		        		
		        	} catch (IOException e) {
						e.printStackTrace();
					}
					catch (Error e) {
						failedBackgroundLoads++;
						if (failedBackgroundLoads == 5)
							playScreen.setBackgroundResource(R.drawable.playing_screen_bg);	
						System.gc();
						e.printStackTrace();
					}
				}

				//Function called for time break
				for (int i=0;i<LevelSelect.timePower;i++){
					timeBreaking(c,mapX,mapY,i, LevelSelect.screen1X, LevelSelect.screen1Y);
				}
				
				//Function called for bullet break
				for (int i=0;i<LevelSelect.bulletPower;i++){
					bulletBreaking(c,mapX,mapY,i, LevelSelect.screen1X, LevelSelect.screen1Y);
				}
				
				//Function called for enemy
				for (int i=0;i<LevelSelect.levelEnemy[LevelSelect.level-1];i++){
						drawEnemy(c,mapX,mapY,i, LevelSelect.screen1X, LevelSelect.screen1Y);
				}
			}
        }catch (Exception e) {
		}
		catch (Error e) {
			e.printStackTrace();
		}
		
		try{
			// Same as the screen-2 branch, for screen 3 with slot 4 and the screen3 arrays.
			if ( LevelSelect.levelScreen[LevelSelect.level-1] == 3){
				if (bitmap.get(4) != null)
					c.drawBitmap(bitmap.get(4), mapX,mapY,null);
				else{
					try{
						bitmap.put(4,  Bitmap.createScaledBitmap(getImageFromAsset("images/cruise.jpg"), screenWidth * 1440 / 480, screenHeight * 960 / 320, false));
		        		
						if (bitmap.get(4) != null)
							map = new SnipingMap(bitmap.get(4).getWidth(), bitmap.get(4).getHeight());
				        
						if (map!=null)
							map.stop = 0;

						if (bitmap.get(4) != null)
							c.drawBitmap(bitmap.get(4), mapX,mapY,null);
		        		
		        	} catch (IOException e) {
						e.printStackTrace();
					}
					catch (Error e) {
						failedBackgroundLoads++;
						if (failedBackgroundLoads == 5)
							playScreen.setBackgroundResource(R.drawable.playing_screen_bg);
							
						System.gc();
						e.printStackTrace();
					}
				}


				//Function called for time break
				for (int i=0;i<LevelSelect.timePower;i++){
					timeBreaking(c,mapX,mapY,i, LevelSelect.screen3X, LevelSelect.screen3Y);
				}
				
				//Function called for bullet break
				for (int i=0;i<LevelSelect.bulletPower;i++){
					bulletBreaking(c,mapX,mapY,i, LevelSelect.screen3X, LevelSelect.screen3Y);
				}
				
				//Function called for enemy
				for (int i=0;i<LevelSelect.levelEnemy[LevelSelect.level-1];i++){
						drawEnemy(c,mapX,mapY,i, LevelSelect.screen3X, LevelSelect.screen3Y);
				}
			}
        }catch (Exception e) {
		}
		catch (Error e) {
			e.printStackTrace();
		}
		
		try{
			// Same as the screen-2 branch, for screen 4 with slot 6 and the screen4 arrays.
			if ( LevelSelect.levelScreen[LevelSelect.level-1] == 4){
				if (bitmap.get(6) != null)
					c.drawBitmap(bitmap.get(6), mapX,mapY,null);
				else{
					try{
						bitmap.put(6,  Bitmap.createScaledBitmap(getImageFromAsset("images/airport.jpg"), screenWidth * 1440 / 480, screenHeight * 960 / 320, false));
		        		
						if (bitmap.get(6) != null)
							map = new SnipingMap(bitmap.get(6).getWidth(), bitmap.get(6).getHeight());
				        
						if (map!=null)
							map.stop = 0;

						if (bitmap.get(6) != null)
							c.drawBitmap(bitmap.get(6), mapX,mapY,null);
		        		
		        	} catch (IOException e) {
						e.printStackTrace();
					}
					catch (Error e) {
						failedBackgroundLoads++;
						if (failedBackgroundLoads == 5)
							playScreen.setBackgroundResource(R.drawable.playing_screen_bg);
						System.gc();
						e.printStackTrace();
					}
				}

				//Function called for time break
				for (int i=0;i<LevelSelect.timePower;i++){
					timeBreaking(c,mapX,mapY,i, LevelSelect.screen4X, LevelSelect.screen4Y);
				}
				
				//Function called for bullet break
				for (int i=0;i<LevelSelect.bulletPower;i++){
					bulletBreaking(c,mapX,mapY,i, LevelSelect.screen4X, LevelSelect.screen4Y);
				}
				
				//Function called for enemy
				for (int i=0;i<LevelSelect.levelEnemy[LevelSelect.level-1];i++){
						drawEnemy(c,mapX,mapY,i, LevelSelect.screen4X, LevelSelect.screen4Y);
				}
			}
		}catch (Exception e) {
		}
		catch (Error e) {
			e.printStackTrace();
		}
		
		// The score marker shows while hundred is set; drawMatrix clears it once fully faded.
		if (hundred)
			drawMatrix(c);
		try{

			// Seven flag frames, slots 10 to 16, each held for two counts. At 14 the counter wraps
			// to 0 and the increment makes it 1, so the loop repeats every 14 frames. Each frame
			// is placed a third of its size left of and above centre, then moved down 10 density
			// units; a 208-pixel-wide frame sits 69 pixels left of centre.
			if(flagAnimation){
				if(counter>0 && counter <=2){
					if (bitmap.get(10) != null)
						c.drawBitmap(bitmap.get(10), screenWidth/2-bitmap.get(10).getWidth()/3,screenHeight/2-bitmap.get(10).getHeight()/3+10*dpi,null);
					else{
						try {
							bitmap.put(10,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag01.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
				        } 
			        	catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}

						if (bitmap.get(10) != null)
							c.drawBitmap(bitmap.get(10), screenWidth/2-bitmap.get(10).getWidth()/3,screenHeight/2-bitmap.get(10).getHeight()/3+10*dpi,null);
					}
				}
				if(counter>2 && counter <=4){
					if (bitmap.get(11) != null)
						c.drawBitmap(bitmap.get(11), screenWidth/2-bitmap.get(11).getWidth()/3,screenHeight/2-bitmap.get(11).getHeight()/3+10*dpi,null);
					else{
						try {
							bitmap.put(11,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag02.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
				        }
			        	catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}
						if (bitmap.get(11) != null)
							c.drawBitmap(bitmap.get(11), screenWidth/2-bitmap.get(11).getWidth()/3,screenHeight/2-bitmap.get(11).getHeight()/3+10*dpi,null);
					}
				}
				if(counter>4 && counter <=6){
					if (bitmap.get(12) != null)
						c.drawBitmap(bitmap.get(12), screenWidth/2-bitmap.get(12).getWidth()/3,screenHeight/2-bitmap.get(12).getHeight()/3+10*dpi,null);
					else{
						try {
							bitmap.put(12,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag03.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
				        }
			        	catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}
						if (bitmap.get(12) != null)
							c.drawBitmap(bitmap.get(12), screenWidth/2-bitmap.get(12).getWidth()/3,screenHeight/2-bitmap.get(12).getHeight()/3+10*dpi,null);
					}
				}
				if(counter>6 && counter <=8){
					if (bitmap.get(13) != null)
						c.drawBitmap(bitmap.get(13), screenWidth/2-bitmap.get(13).getWidth()/3,screenHeight/2-bitmap.get(13).getHeight()/3+10*dpi,null);
					else{
						try {
							bitmap.put(13,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag04.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
				        }
			        	catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}
						if (bitmap.get(13) != null)
							c.drawBitmap(bitmap.get(13), screenWidth/2-bitmap.get(13).getWidth()/3,screenHeight/2-bitmap.get(13).getHeight()/3+10*dpi,null);
					}
				}
				if(counter>8 && counter <=10){
					if (bitmap.get(14) != null)
						c.drawBitmap(bitmap.get(14), screenWidth/2-bitmap.get(14).getWidth()/3,screenHeight/2-bitmap.get(14).getHeight()/3+10*dpi,null);
					else{
						try {
							bitmap.put(14,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag05.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
				        }
			        	catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}
						if (bitmap.get(14) != null)
							c.drawBitmap(bitmap.get(14), screenWidth/2-bitmap.get(14).getWidth()/3,screenHeight/2-bitmap.get(14).getHeight()/3+10*dpi,null);
					}
				}
				if(counter>10 && counter <=12){
					if (bitmap.get(15) != null)
						c.drawBitmap(bitmap.get(15), screenWidth/2-bitmap.get(15).getWidth()/3,screenHeight/2-bitmap.get(15).getHeight()/3+10*dpi,null);
					else{
						try {
							bitmap.put(15,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag06.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
				        }
			        	catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}
						if (bitmap.get(15) != null)
							c.drawBitmap(bitmap.get(15), screenWidth/2-bitmap.get(15).getWidth()/3,screenHeight/2-bitmap.get(15).getHeight()/3+10*dpi,null);
					}
				}
				if(counter>12 && counter <=14){
					if (bitmap.get(16) != null)
						c.drawBitmap(bitmap.get(16), screenWidth/2-bitmap.get(16).getWidth()/3,screenHeight/2-bitmap.get(16).getHeight()/3+10*dpi,null);
					else{
						try {
							bitmap.put(16,  Bitmap.createScaledBitmap(getImageFromAsset("images/flag07.png"), (screenWidth*125)/480, (screenHeight*173)/320, false));
				        }
			        	catch (Exception e) {
						}
						catch (Error e) {
							System.gc();
							e.printStackTrace();
						}
						if (bitmap.get(16) != null)
							c.drawBitmap(bitmap.get(16), screenWidth/2-bitmap.get(16).getWidth()/3,screenHeight/2-bitmap.get(16).getHeight()/3+10*dpi,null);
					}
				}
				if(counter == 14)
					counter = 0;
				counter++;
			}
		
		}catch (Exception e) {}
		catch (Error e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Swaps the bullet indicator image on the UI thread, where views must be changed: bullet_1
     * while first is set, bullet while second is set. The flags are read when the task runs, not
     * when it is posted.
     */
    private void remain(){

		try{
			runOnUiThread(new Runnable(){
				public void run(){

					if (first){
						if (heapSize<=28)
							bulletsRemaining.setBackgroundResource(R.drawable.bullet_1);
						else
							bulletsRemaining.setBackgroundResource(R.drawable.bullet_1_retina);
					}
					if (second){
						if (heapSize<=28)
							bulletsRemaining.setBackgroundResource(R.drawable.bullet);
						else
							bulletsRemaining.setBackgroundResource(R.drawable.bullet_retina);
					}
				}
			});
		}
    	catch (Exception e) {
		} 
		catch (Error e) {
			System.gc();
			e.printStackTrace();
		}
	}
    
    /**
     * Draws the score marker from slot 43, centred and raised by y, with alfa as its opacity. Each
     * call raises it 5 pixels (up to 100) and lowers alfa by 15. Starting from 255 it is drawn 17
     * times, the last at 80 pixels up, and the next call clears hundred.
     */
    private void drawMatrix(Canvas c){
		Paint paint = new Paint();
		paint.setAlpha(alfa);
		Matrix matrix = new Matrix();
		matrix.postTranslate(screenWidth/2-bitmap.get(43).getWidth()/2,screenHeight/2-bitmap.get(43).getHeight()/2-y);
		if (y<100)
			y=y+5;
		try{
			if (alfa>0){
				if (bitmap.get(43) != null)
					c.drawBitmap(bitmap.get(43), matrix, paint);
				else{
					try{
						if (heapSize<=28)
							bitmap.put(43,  Bitmap.createScaledBitmap(getImageFromAsset("images/hundred.png"), (screenWidth*49)/480, (screenHeight*18)/320, false));
						else
							bitmap.put(43,  Bitmap.createScaledBitmap(getImageFromAsset("images/hundred_retina.png"), (screenWidth*49)/480, (screenHeight*18)/320, false));
					}catch (IOException e) {
						e.printStackTrace();
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}

					if (bitmap.get(43) != null)
						c.drawBitmap(bitmap.get(43), matrix, paint);
				}
				alfa = alfa - 15;
			}
			else
				hundred = false;
		} catch (Exception e) {} 
		catch (Error e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * 
	 * This method is performed as level 
	 * complete and performs respective actions on it.
	 **/
    
    public void onLevelClear()
    {
    	// The numerator is enemies removed times 100. Each bullet power-up returns 4 bullets for
    	// the 1 its shot used, so for a round that began with levelBullet bullets the denominator
    	// counts shots that hit no power-up. For example, 10 bullets, 8 shots (one on each
    	// power-up kind), 6 bullets left and 5 enemies down give 500 / (10 - 6 + 3 - 1) = 500 / 6
    	// = 83 by integer division.
    	accuracy = ((LevelSelect.levelEnemy[LevelSelect.level-1]-LevelSelect.enemies)*100)/(LevelSelect.levelBullet[LevelSelect.level-1]-LevelSelect.bullets+shootedBullet*3-shootedTime);
    	if (accuracy>100)
    		accuracy = 100;
    	// The time taken: the 60 seconds plus 11 for each time power-up, minus the seconds left at
    	// the last timer tick.
    	time = 60 + shootedTime*11 - xsec;

		// Accuracy bonus: 100 adds 10000, 75 up to 100 adds 5000, 50 up to 75 adds 2500, and under
		// 50 adds nothing; so 83 adds 5000.
		if (accuracy==100){
			score = score + 10000;
		}
		if (accuracy>=75&&accuracy<100){
			score = score + 5000;
		}
		if (accuracy>=50&&accuracy<75){
			score = score + 2500;
		}
		// Time bonus of 1000 per second left at the last tick, so 20 seconds add 20000. onGameOver
		// has no such bonus.
		if (xsec>0){
			score = score + xsec*1000;
		}

		if (MainMenu.soundStatus)
			SoundManager.playSound(7, 1);

    	
    	// Starts doDraw's flag animation from its first frame.
    	flagAnimation = true;
    	counter = 1;
    	
    	// After one second the mission banner scales from 1.2 to 0.8 about its centre over 1.5 s
    	// with an overshoot. Five seconds later the activity finishes and opens GameComplete for
    	// level 10, or LevelComplete otherwise, passing Accuracy, Score and Time as extras.
    	handler.postDelayed(new Runnable(){
			
			@Override
			public void run() {
				
				scaleAnim = new ScaleAnimation(1.2f,0.8f,1.2f,0.8f,missionComplete.getWidth()/2,missionComplete.getHeight()/2);
				scaleAnim.setDuration(1500);
				scaleAnim.setFillEnabled(true);
				scaleAnim.setFillAfter(true);
				scaleAnim.setInterpolator(new OvershootInterpolator(3));
				scaleAnim.reset();
				if (bitmap.get(33)!=null){
					try{
						missionComplete.setImageBitmap(bitmap.get(33));
					}
					catch (Exception e) {
					}
					catch (Error e) {
						e.printStackTrace();
					}
				}
				else{
					try{
						if (heapSize<=28)
							bitmap.put(33,  Bitmap.createScaledBitmap(getImageFromAsset("images/missionaccom.png"), (screenWidth*433)/480, (screenHeight*178)/320, false));
						else
							bitmap.put(33,  Bitmap.createScaledBitmap(getImageFromAsset("images/missionaccom_retina.png"), (screenWidth*433)/480, (screenHeight*178)/320, false));
					}catch (IOException e) {
						e.printStackTrace();
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}

					try{
						if (bitmap.get(33)!=null)
							missionComplete.setImageBitmap(bitmap.get(33));
					}
					catch (Exception e) {
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}
				}
				missionComplete.clearAnimation();
				missionComplete.startAnimation(scaleAnim);

				// Entries from 7 up are only removed from the map, not recycled, because views may
				// still show them. The backgrounds and targets (1-6) stay, as doDraw still draws
				// the map; it reloads flag frames it can no longer find.
				for (int i=7;i<50;i++)
				{
					if (bitmap.get(i)!=null){
						bitmap.delete(i);
					}
				}
					
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Set before finish so that the onPause that follows skips the pause menu.
						intentPassed = true;
						finish();
						
						if(LevelSelect.level == 10)
						{
							Intent intent = new Intent(getApplicationContext(),GameComplete.class);
							intent.putExtra("Accuracy", accuracy);
							intent.putExtra("Score", score);
							intent.putExtra("Time", time);
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
						else
						{
							Intent intent = new Intent(getApplicationContext(),LevelComplete.class);
							intent.putExtra("Accuracy", accuracy);
							intent.putExtra("Score", score);
							intent.putExtra("Time", time);
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
					}
				},5000);
			}
		},1000);
    	// Clearing once stops doDraw from posting the level-clear path again.
    	once = false;
    } 

	/**
	 * 
	 * This method is performed as game over and performs respective actions on it.
	 **/
    
    public void onGameOver(){
    	
    	System.gc();

		// Accuracy is computed only when the denominator is positive; otherwise it keeps its
		// previous value, which starts at 0.
		if (LevelSelect.levelBullet[LevelSelect.level-1]-LevelSelect.bullets+shootedBullet*3-shootedTime > 0)
			accuracy = ((LevelSelect.levelEnemy[LevelSelect.level-1]-LevelSelect.enemies)*100)/(LevelSelect.levelBullet[LevelSelect.level-1]-LevelSelect.bullets+shootedBullet*3-shootedTime);
		
    	if (accuracy>100)
    		accuracy = 100;
    	// Same formula as onLevelClear. xsec is the last tick shown, 0 when time ran out, so a
    	// full-length loss with no time power-ups gives 60.
    	time = 60 + shootedTime*11 - xsec;

		if (accuracy==100){
			score = score + 10000;
		}
		if (accuracy>=75&&accuracy<100){
			score = score + 5000;
		}
		if (accuracy>=50&&accuracy<75){
			score = score + 2500;
		}

		// Sound 2 plays now and sound 4 after 500 ms.
		if (MainMenu.soundStatus)
			SoundManager.playSound(2, 1);
		
		handler.postDelayed(new Runnable(){
			
			@Override
			public void run() {
				
				if (MainMenu.soundStatus)
					SoundManager.playSound(4, 1);
			}
		},500);
    	
        // The death banner shrinks from 0.9 to 0.6 about its centre over 2 s, with an overshoot.
        scaleAnim = new ScaleAnimation(0.9f,0.6f,0.9f,0.6f,youAreDead.getWidth()/2,youAreDead.getHeight()/2);
		scaleAnim.setDuration(2000);
		scaleAnim.setFillEnabled(true);
		scaleAnim.setFillAfter(true);
		scaleAnim.setInterpolator(new OvershootInterpolator(3));
   	
		// The broken glass appears at once, the blood after 100 ms, and the banner with its
		// animation after another 100 ms.
		try{
			if (heapSize<=28){
				bitmap.put(25,  Bitmap.createScaledBitmap(getImageFromAsset("images/glass_broken.png"), screenWidth * 480 / 480, screenHeight * 320 / 320, false));
				bitmap.put(26,  Bitmap.createScaledBitmap(getImageFromAsset("images/blood.png"), screenWidth * 480 / 480, screenHeight * 320 / 320, false));
				bitmap.put(27,  Bitmap.createScaledBitmap(getImageFromAsset("images/youaredead.png"), screenWidth * 279 / 480, screenHeight * 136 / 320, false));
			}
			else{
				bitmap.put(25,  Bitmap.createScaledBitmap(getImageFromAsset("images/glass_broken_retina.png"), screenWidth * 480 / 480, screenHeight * 320 / 320, false));
				bitmap.put(26,  Bitmap.createScaledBitmap(getImageFromAsset("images/blood_retina.png"), screenWidth * 480 / 480, screenHeight * 320 / 320, false));
				bitmap.put(27,  Bitmap.createScaledBitmap(getImageFromAsset("images/youaredead_retina.png"), screenWidth * 279 / 480, screenHeight * 136 / 320, false));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Error e) {
			System.gc();
			e.printStackTrace();
		}
		if (bitmap.get(25)!=null){
			try{
				breakGlass.setImageBitmap(bitmap.get(25));
			}
			catch (Exception e) {
			}
			catch (Error e) {
				System.gc();
				e.printStackTrace();
			}
		}
		else{
			try{
				if (heapSize<=28)
					bitmap.put(25,  Bitmap.createScaledBitmap(getImageFromAsset("images/glass_broken.png"), screenWidth * 480 / 480, screenHeight * 320 / 320, false));
				else
					bitmap.put(25,  Bitmap.createScaledBitmap(getImageFromAsset("images/glass_broken_retina.png"), screenWidth * 480 / 480, screenHeight * 320 / 320, false));
			}catch (IOException e) {
				e.printStackTrace();
			}
			catch (Error e) {
				System.gc();
				e.printStackTrace();
			}
			
			try{
				if (bitmap.get(25)!=null)
					breakGlass.setImageBitmap(bitmap.get(25));
			}
			catch (Exception e) {
			}
			catch (Error e) {
				System.gc();
				e.printStackTrace();
			}
		}

		// Runs after the loop below has removed slots 26 and 27, so this task and the next one
		// take their decode path.
		handler.postDelayed(new Runnable(){
			public void run() {
				if (bitmap.get(26)!=null){
					try{
						blood.setImageBitmap(bitmap.get(26));
					}
					catch (Exception e) {
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}
				}
					
				else{
					try{
						if (heapSize<=28)
							bitmap.put(26,  Bitmap.createScaledBitmap(getImageFromAsset("images/blood.png"), screenWidth * 480 / 480, screenHeight * 320 / 320, false));
						else
							bitmap.put(26,  Bitmap.createScaledBitmap(getImageFromAsset("images/blood_retina.png"), screenWidth * 480 / 480, screenHeight * 320 / 320, false));
					}catch (IOException e) {
						e.printStackTrace();
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}

					try{
						if (bitmap.get(26)!=null)
							blood.setImageBitmap(bitmap.get(26));
					}
					catch (Exception e) {
					}
					catch (Error e) {
						System.gc();
						e.printStackTrace();
					}
				}
				handler.postDelayed(new Runnable(){
					public void run(){  	
						if (bitmap.get(27)!=null){
							try{
								youAreDead.setImageBitmap(bitmap.get(27));
							}
							catch (Exception e) {
							}
							catch (Error e) {
								System.gc();
								e.printStackTrace();
							}
						}
						else{
							try{
								if (heapSize<=28)
									bitmap.put(27,  Bitmap.createScaledBitmap(getImageFromAsset("images/youaredead.png"), screenWidth * 279 / 480, screenHeight * 136 / 320, false));
								else
									bitmap.put(27,  Bitmap.createScaledBitmap(getImageFromAsset("images/youaredead_retina.png"), screenWidth * 279 / 480, screenHeight * 136 / 320, false));
							}catch (IOException e) {
								e.printStackTrace();
							}
							catch (Error e) {
								System.gc();
								e.printStackTrace();
							}
							try{
								if (bitmap.get(27)!=null)
									youAreDead.setImageBitmap(bitmap.get(27));
							}
							catch (Exception e) {
							}
							catch (Error e) {
								System.gc();
								e.printStackTrace();
							}
						}
						scaleAnim.reset();
						youAreDead.clearAnimation();
	                	youAreDead.startAnimation(scaleAnim);
					}
				},100);
					
			}
		},100);

		// Removes every entry from 7 up without recycling; the backgrounds and targets (1-6) stay,
		// as doDraw still draws the map. Views still showing images keep them alive.
		for (int i=7;i<50;i++)
		{
			if (bitmap.get(i)!=null)
				bitmap.delete(i);
		}
		
		// After five seconds the activity finishes and opens GameOver with the same three extras;
		// intentPassed keeps onPause from pausing.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				intentPassed = true;
				finish();
				Intent intent = new Intent(getApplicationContext(),GameOver.class);
				intent.putExtra("Accuracy", accuracy);
				intent.putExtra("Score", score);
				intent.putExtra("Time", time);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		},5000);
    	once = false;
     }    
	
    
    /**
     * destroy stops further frames at once. The views under frame_playArea lose their background
     * callbacks and are removed, and 100 ms later every slot from 1 to 59 is recycled and the
     * array cleared.
     */
    @Override
    protected void onDestroy(){
    	super.onDestroy();
		destroy = true;
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try{
					try{
		    
		    			// Runs later on the handler; any exception or Error in it is caught.
		    			for (int i =1;i<60;i++)
		    				if (bitmap.get(i)!=null){
		    					bitmap.get(i).recycle();
		    					bitmap.delete(i);
		    				}
		    		    bitmap.clear();
					} catch(Exception e){}
		    	} catch(Error e){e.printStackTrace();}
			}
		},100);

		unbindDrawables(findViewById(R.id.frame_playArea));
		System.gc();		

    }
    
	/**
	 * Stops drawing and the game loop when the surface goes, and sets the map's screen size to 0
	 * by 0; the next onResume starts a new loop.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {

		destroy = true;

		try{
			if (map!=null){
				map.stop = 0;
				map.setScreenSize(0, 0);
			}
			gameLoop.safeStop();
		} catch (Exception e) {} 
		catch (Error e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Walks the view tree depth first. Each background drawable loses its callback to its view,
	 * and children are handled before their parent removes them all.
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
	 * Drawing thread: on each pass it calls draw and then map.updatePhysics, aiming at one pass
	 * per 33 ms.
	 */
	private class GameLoop extends Thread {
		static final long FPS = 30;

		/**
		 * Volatile so that the write in safeStop, made on another thread, is seen by the loop.
		 */
		private volatile boolean running = true;
		
		@Override
		public void run() {
			
			Looper.prepare();

			// 1000 / 30 is 33 in long division. A 10 ms frame sleeps 23 ms, and a frame of 33 ms
			// or more still sleeps 30 ms, so the thread always pauses between frames.
			long ticksPS = 1000 / FPS;
	        long startTime;
	        long sleepTime;
			
			while (running) {
				startTime = System.currentTimeMillis();
				draw();
				if (map != null)
					map.updatePhysics();
				sleepTime = ticksPS-(System.currentTimeMillis() - startTime);
				try {
					if (sleepTime > 0)
						Thread.sleep(sleepTime);
					else
						Thread.sleep(30);
				} catch (Exception e) {
					// An interrupt during the sleep, as safeStop sends, ends the loop.
					running = false;
				}
			}
		}
		
		/**
		 * Called from surfaceDestroyed and onResume. It ends the loop within one frame.
		 */
		public void safeStop() {
			running = false;
			interrupt();
		}
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {

		
	}

	/**
	 * Passes accelerometer readings to the map at most once per 100 ms, with both axes negated: x
	 * 2.5, y -1.0 becomes setAccel(-2.5, 1.0). A reading that arrives before the map exists is
	 * dropped but still resets the throttle.
	 */
	@Override
	public void onSensorChanged(int sensor, float[] values) {
        if (sensor != SensorManager.SENSOR_ACCELEROMETER) return;
        long curTime = System.currentTimeMillis();
	    // only allow one update every 100ms.
	    if (lastSensorUpdate == -1 || (curTime - lastSensorUpdate) > 100) {
	    	lastSensorUpdate = curTime;
	    	if (map != null)
	    		map.setAccel(-values[0], -values[1]);
	    }
	}
	}
