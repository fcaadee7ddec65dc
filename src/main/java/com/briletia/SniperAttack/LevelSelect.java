/*
 * Runs the level-selection screen: ten level tiles laid out in XML, with a two-part shutter, a
 * level map, enemy markers and a "3, 2, 1, get ready" countdown drawn over them on a transparent
 * SurfaceView by a GameLoop thread at about 30 frames per second. Timed posts from onStart set the
 * tile backgrounds, unlock tiles up to levelCompleted + 1 and parse levels.xml, which sets
 * bitmapLoaded and lets doDraw slide the shutter open and then attach the tile touch listeners
 * through ontouch. Releasing an unlocked tile sets the static level, has levelSelectData pick that
 * level's stats and target slots, and starts the shutter closing. doDraw then shows the map, opens
 * the shutter and counts down, and intentPass finally starts SnipingActivity. Drawn images live in
 * the SparseArray bitmap under fixed integer keys, and drawing, the preloaders and the recycle
 * steps all lock on that map.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Registered as its own SurfaceHolder callback in createActivity, so the surface lifecycle
 * controls when bitmaps are loaded and when they are recycled.
 */
public class LevelSelect extends Activity implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	int screenHeight, screenWidth;
	/**
	 * Replaced with a fresh thread on every onResume, because a finished Thread cannot be started
	 * again.
	 */
	private GameLoop gameLoop;
	float dpi;
	/**
	 * finishable is set by any tile press and makes onPause finish the activity; shutter starts
	 * the closing sequence; map enables drawing the level map; countdown enables the number
	 * animation; destroy stops draw from touching the canvas once the surface or activity is going
	 * away.
	 */
	boolean finishable = false, shutter = false, map = false, countdown = false, destroy = false; 
	/**
	 * oneShot is 1 while the closing-then-reopening shutter after a selection is running, downward
	 * and upward mark its two phases, and change is how many pixels each shutter half has moved in
	 * from its edge.
	 */
	int oneShot=0,downward=1,upward=0,change=0;
	/**
	 * Maximum heap in megabytes; every asset choice below uses the retina images when this exceeds
	 * 28 and the plain ones otherwise.
	 */
	double heapSize;
	/**
	 * shutterUp runs the opening animation, gone ends the drawing of the initial closed shutter,
	 * oneTime makes bitmapLoaded trigger the opening only once, and intentSend makes sure only one
	 * launch of the next activity is posted.
	 */
	boolean shutterUp = false, gone = false, oneTime = true, intentSend = true;
	/**
	 * oneShot1 and upward1 allow the opening animation to run only once; change1 is how far the
	 * initial shutter halves still reach into the screen, starting fully closed.
	 */
	int oneShot1=1, upward1=1, change1;

	FrameLayout background;
	LinearLayout screen, level1, level2, level3, level4, level5, level6, level7,
			level8, level9, level10, shutterXML1, shutterXML2;
	ImageView image1, image2, image3, image4, image5, image6, image7, image8,
			image9, image10;
	Handler handler;
	/**
	 * Keys: 1 bottom shutter, 2 top shutter, 3 building, 4 cruise, 5 building_night, 6 airport, 7
	 * to 9 the digits one to three, 10 getReady, 11 and 12 the two target markers. surfaceCreated
	 * replaces the map, and the same object is used as the lock for loading, drawing and
	 * recycling.
	 */
	SparseArray<Bitmap> bitmap;
	MusicService music = new MusicService();
	private SurfaceView surface;
	boolean bitmapLoaded = false, intentPassed = false;
	/**
	 * Scale of the current countdown image; reset to 0 for each new image and grown by 0.2 per
	 * frame until it reaches 1.
	 */
	float scale = 0;
	/**
	 * alfa fades the countdown image by 10 per frame from 255; next is the countdown step, 3, 2
	 * and 1 for the digits, 0 for get ready and -1 when the countdown is over.
	 */
	int alfa = 255, next=3;
	/**
	 * matrix places the digit images and matrix1 the wider get ready image, each scaled about its
	 * own centre and centred on the screen.
	 */
	Matrix matrix = new Matrix();
	Matrix matrix1 = new Matrix();
	Paint paint = new Paint();
	
	/**
	 * Parsed content of levels.xml, copied from MyXMLHandler.levelList in startParsing;
	 * levelSelectData needs it to be set.
	 */
	static Levels levelList;
	/**
	 * Tile n is unlocked when levelCompleted + 1 >= n, so at 0 only level 1 is playable and at 3
	 * tiles 1 to 4 are.
	 */
	static int levelCompleted = 0;
	/**
	 * level is the chosen level, counted from 1; the other four hold that level's values as read
	 * by levelSelectData.
	 */
	static int level, enemies, bullets, timePower, bulletPower;
	/**
	 * position holds 40 slot indices into the coordinate tables, reordered by levelSelectData so
	 * that its first levelEnemy entries are the target slots. Each screenNX and screenNY pair
	 * gives 40 target points for one map on a 1440 by 960 base, which doDraw scales to the real
	 * screen. timePosition and bulletPosition each receive five slots from levelSelectData.
	 */
	static int[] levelId, levelEnemy, levelBullet, levelTimePower, levelBulletPower, levelScreen, position = 
		{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39},
			 screen1X = {133, 173, 299, 133, 351, 273, 173, 325, 381, 459, 560, 487, 435, 534, 586, 407, 823, 643, 797, 770, 612, 718, 664, 744, 1068, 906, 984, 854, 932, 1047
			 , 880, 958, 1265, 1125, 1308, 1229, 1151, 1282, 1125, 1229},
			 screen1Y = {177, 260, 344, 449, 524, 614, 710, 794, 129, 189, 325, 668, 428, 535, 805, 278, 136, 177, 286, 570, 445, 420, 625, 780, 184, 
			228, 348, 438, 528, 609, 648, 768, 129, 328, 268, 418, 508, 628, 718, 778},
			
			screen2X = {274, 354, 139, 274, 179, 314, 139, 314, 474, 530, 474, 394, 570, 474, 394, 570,
					690, 610, 738, 690, 778, 650, 738, 650, 915, 1035, 858, 995, 915, 1035, 858, 955, 1286, 1207, 1115, 1287, 1155, 1207, 1115, 1247},
			screen2Y = {235, 335, 385, 435, 535, 585, 635, 785, 235, 335, 435, 535, 535, 635, 685, 685, 
			235, 385, 385, 635, 535, 485, 735, 785, 334, 384, 635, 484, 534, 584, 435, 734, 235, 335, 434, 535, 534, 635, 684, 785},
			
			screen3X = {345, 135, 254, 125, 335, 214, 305, 155, 258, 165, 326, 524, 466, 586, 556, 446 ,455, 
			692, 782, 632, 736, 826, 766, 646, 736, 856, 946, 886, 852, 965, 929, 1058, 1103, 1222, 1312, 1202, 1292, 1083, 1172, 1262},
			screen3Y = {246, 331, 322, 427, 372, 442, 486, 516, 644, 740, 728, 287, 376, 376, 483, 613, 705, 
			187, 187, 237, 320, 376, 483, 523, 717, 287, 320, 523, 647, 665, 753, 761, 469, 475, 513, 573, 597, 584, 668, 686},
			
			screen4X = {134, 220, 345, 134, 260, 239, 320, 174, 137, 281, 465, 550, 435, 375, 413, 523, 426, 543, 
			674, 609, 809, 734, 704, 659, 1055, 945, 975, 901, 1017, 836, 952, 1038 ,1305, 1215, 1305, 1104, 1134, 1279, 1185, 1299},
			screen4Y = {137, 175, 196, 297, 273, 443, 587, 592, 765, 760, 116, 200, 236, 276, 437, 581, 755, 751, 
			137, 289, 270, 217, 297, 747, 143, 177, 297, 448, 452, 607, 611, 614, 116, 196, 276, 284, 456, 461, 619, 623},
			
			timePosition = new int[5], bulletPosition = new int[5];

	/**
	 * Only reads sizes and prepares values here; views are looked up in onStart and drawing starts
	 * from onResume.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Integer division of a long: a 64 MB heap gives 64, and a heap just under 29 MB gives 28,
		// which still counts as the low-memory case.
		heapSize = Runtime.getRuntime().maxMemory() / 1048576L;
		
		setContentView(R.layout.level_selection);
		
		setAdBanner();

		handler = new Handler();

		try {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);

			// Width and height are taken from MainMenu's static fields, so MainMenu must have set
			// them; the display metrics read above only supply dpi.
			screenHeight = MainMenu.screenHeight;
			screenWidth = MainMenu.screenWidth;
			dpi = metrics.density;
			
			// Height of one shutter half, so the initial shutter starts fully closed; for a 480
			// pixel high screen, 480 * 175 / 320 = 262, and the two halves overlap by 44 pixels.
			change1 = (screenHeight * 175 / 320);
		} catch (Exception e) {
		}
	}

	/**
	 * Called from onResume each time; placing the SurfaceView on top with a transparent format
	 * lets the drawn shutter, map and countdown cover the XML views while cleared pixels show
	 * them.
	 */
	private void createActivity() {
		try {
			surface = (SurfaceView) findViewById(R.id.surfaceView1);
			surface.setZOrderOnTop(true);
			holder = surface.getHolder();
			holder.setFormat(PixelFormat.TRANSPARENT); 
			surface.getHolder().addCallback(this);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Each time the window regains focus the music service is started again when sound is enabled;
	 * onPause stops it unless the activity is leaving for another of this app's screens.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			if (MainMenu.soundStatus){
				Intent in = new Intent(LevelSelect.this, MusicService.class);
				startService(in);
			}
			}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		destroy = false;
		
		// The map must exist before surfaceCreated, draw or the loaders synchronize on it, and a
		// map kept from an earlier resume is reused.
		if(bitmap == null)
			bitmap = new SparseArray<Bitmap>();
		
		createActivity();
		
		// A new thread is started on every resume, because a Thread cannot be restarted. The previous
		// one is stopped in surfaceDestroyed, or here when the surface was kept while paused.
		if (gameLoop != null) gameLoop.safeStop();
		gameLoop = new GameLoop();

		// A newly built Thread is never alive, so this always starts the new loop.
		if (gameLoop.isAlive() == false)
			gameLoop.start();
	}
	
	/**
	 * Back returns to MainMenu without any transition animation; the event is still passed on to
	 * the superclass and its result returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			
			// Tells onPause that the app is moving to another screen, so the music keeps playing.
			intentPassed = true;
			
			Intent intent = new Intent(getApplicationContext(), MainMenu.class);
			startActivity(intent);
			overridePendingTransition(0,0);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs on every pause, including the one caused by starting MainMenu or SnipingActivity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		// After a tile has been pressed, any pause ends this activity instead of keeping it in the
		// back stack.
		if(finishable==true)
			finish();

		// Music stops only when the pause is not caused by this activity's own navigation, for
		// example when the user leaves the app.
		if (intentPassed == false) {
			
			Intent intent = new Intent(getApplicationContext(), MusicService.class);
			stopService(intent);
		}
		
		// Reset so a later pause from outside the app stops the music again.
		intentPassed = false;
	}

	/**
	 * Parses the level file, then copies the first 40 entries of each coordinate table from the parsed list. If an exception
	 * occurs, the copying stops and the remaining entries keep their current values.
	 */
	private void startParsing() {
		try {
			javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().parse(getAssets().open("levels.xml"), new MyXMLHandler());
			// Copied before the loop, so levelList is set even if the copying then fails;
			// levelSelectData reads it on tile release.
			levelList = MyXMLHandler.levelList;
			for(int i=0; i<40; i++){
				position[i] = levelList.position[i];
				screen1X[i] = levelList.screen1X[i];
				screen1Y[i] = levelList.screen1Y[i];
				screen2X[i] = levelList.screen2X[i];
				screen2Y[i] = levelList.screen2Y[i];
				screen3X[i] = levelList.screen3X[i];
				screen3Y[i] = levelList.screen3Y[i];
				screen4X[i] = levelList.screen4X[i];
				screen4Y[i] = levelList.screen4Y[i];
			}
		} catch (Exception e) {
		}

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getApplicationContext());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Flurry treats a restart within 60 seconds as the same session.
		FlurryAgent.setContinueSessionMillis(60000);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
		
		try {
			background = (FrameLayout) findViewById(R.id.levelSelectBg);
			screen = (LinearLayout)findViewById(R.id.linearLayout77);
			level1 = (LinearLayout) findViewById(R.id.LinearLayout09);
			image1 = (ImageView) findViewById(R.id.imageView1);
			level2 = (LinearLayout) findViewById(R.id.LinearLayout10);
			image2 = (ImageView) findViewById(R.id.imageView2);
			level3 = (LinearLayout) findViewById(R.id.LinearLayout08);
			image3 = (ImageView) findViewById(R.id.imageView3);
			level4 = (LinearLayout) findViewById(R.id.LinearLayout07);
			image4 = (ImageView) findViewById(R.id.imageView4);
			level5 = (LinearLayout) findViewById(R.id.LinearLayout06);
			image5 = (ImageView) findViewById(R.id.imageView5);
			level6 = (LinearLayout) findViewById(R.id.linearLayout6);
			image6 = (ImageView) findViewById(R.id.imageView6);
			level7 = (LinearLayout) findViewById(R.id.linearLayout7);
			image7 = (ImageView) findViewById(R.id.imageView7);
			level8 = (LinearLayout) findViewById(R.id.linearLayout8);
			image8 = (ImageView) findViewById(R.id.imageView8);
			level9 = (LinearLayout) findViewById(R.id.linearLayout9);
			image9 = (ImageView) findViewById(R.id.imageView9);
			level10 = (LinearLayout) findViewById(R.id.linearLayout10);
			image10 = (ImageView) findViewById(R.id.imageView10);
			
			shutterXML1 = (LinearLayout)findViewById(R.id.linearLayout79);
			shutterXML2 = (LinearLayout)findViewById(R.id.linearLayout83);

			// At 500 ms, tile 1 gets the open background and every other tile the locked one; the
			// 600 ms post below then switches unlocked tiles back.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(heapSize > 28){
						level1.setBackgroundResource(R.drawable.leval_bg_retina);
						level1.setBackgroundResource(R.drawable.leval_bg_retina);
						level2.setBackgroundResource(R.drawable.level_lock_retina);
						level3.setBackgroundResource(R.drawable.level_lock_retina);
						level4.setBackgroundResource(R.drawable.level_lock_retina);
						level5.setBackgroundResource(R.drawable.level_lock_retina);
						level6.setBackgroundResource(R.drawable.level_lock_retina);
						level7.setBackgroundResource(R.drawable.level_lock_retina);
						level8.setBackgroundResource(R.drawable.level_lock_retina);
						level9.setBackgroundResource(R.drawable.level_lock_retina);
						level10.setBackgroundResource(R.drawable.level_lock_retina);
					}
					else{
						level1.setBackgroundResource(R.drawable.leval_bg);
						level2.setBackgroundResource(R.drawable.level_lock);
						level3.setBackgroundResource(R.drawable.level_lock);
						level4.setBackgroundResource(R.drawable.level_lock);
						level5.setBackgroundResource(R.drawable.level_lock);
						level6.setBackgroundResource(R.drawable.level_lock);
						level7.setBackgroundResource(R.drawable.level_lock);
						level8.setBackgroundResource(R.drawable.level_lock);
						level9.setBackgroundResource(R.drawable.level_lock);
						level10.setBackgroundResource(R.drawable.level_lock);
					}
				}
			}, 500);
			
			// At 800 ms the screen background is set; if decoding the retina image throws an Error
			// such as running out of memory, the background is cleared and the smaller image is
			// set instead.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						if(heapSize > 28){
							background.setBackgroundResource(R.drawable.select_levels_bg_retina);
						}
						else{
							background.setBackgroundResource(R.drawable.select_levels_bg);
						}
					}catch(java.lang.Error e){
						background.setBackgroundResource(0);
						background.setBackgroundResource(R.drawable.select_levels_bg);
					}
					// Parsing runs 200 ms later, about one second after onStart; setting
					// bitmapLoaded afterwards is what lets doDraw begin opening the shutter.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startParsing();
							bitmapLoaded = true;
						}
					}, 200);
				}
			}, 800);
			
		} catch (Exception e) {
		} catch (java.lang.Error e) {
			e.printStackTrace();
		}

		try {
			// Runs at 600 ms, after the 500 ms post has locked tiles 2 to 10, so it must stay
			// later than that post or the unlocked tiles would be locked again. With
			// levelCompleted = 3, tiles 2, 3 and 4 get the open background and their images are
			// shown.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (levelCompleted + 1 >= 2) {
						if(heapSize <= 28)
							level2.setBackgroundResource(R.drawable.leval_bg);
						else
							level2.setBackgroundResource(R.drawable.leval_bg_retina);
						image2.setVisibility(View.VISIBLE);
					}
					if (levelCompleted + 1 >= 3) {
						if(heapSize <= 28)
							level3.setBackgroundResource(R.drawable.leval_bg);
						else
							level3.setBackgroundResource(R.drawable.leval_bg_retina);
						image3.setVisibility(View.VISIBLE);
					}
					if (levelCompleted + 1 >= 4) {
						if(heapSize <= 28)
							level4.setBackgroundResource(R.drawable.leval_bg);
						else
							level4.setBackgroundResource(R.drawable.leval_bg_retina);
						image4.setVisibility(View.VISIBLE);
					}
					if (levelCompleted + 1 >= 5) {
						if(heapSize <= 28)
							level5.setBackgroundResource(R.drawable.leval_bg);
						else
							level5.setBackgroundResource(R.drawable.leval_bg_retina);
						image5.setVisibility(View.VISIBLE);
					}
					if (levelCompleted + 1 >= 6) {
						if(heapSize <= 28)
							level6.setBackgroundResource(R.drawable.leval_bg);
						else
							level6.setBackgroundResource(R.drawable.leval_bg_retina);
						image6.setVisibility(View.VISIBLE);
					}
					if (levelCompleted + 1 >= 7) {
						if(heapSize <= 28)
							level7.setBackgroundResource(R.drawable.leval_bg);
						else
							level7.setBackgroundResource(R.drawable.leval_bg_retina);
						image7.setVisibility(View.VISIBLE);
					}
					if (levelCompleted + 1 >= 8) {
						if(heapSize <= 28)
							level8.setBackgroundResource(R.drawable.leval_bg);
						else
							level8.setBackgroundResource(R.drawable.leval_bg_retina);
						image8.setVisibility(View.VISIBLE);
					}
					if (levelCompleted + 1 >= 9) {
						if(heapSize <= 28)
							level9.setBackgroundResource(R.drawable.leval_bg);
						else
							level9.setBackgroundResource(R.drawable.leval_bg_retina);
						image9.setVisibility(View.VISIBLE);
					}
					if (levelCompleted + 1 >= 10) {
						if(heapSize <= 28)
							level10.setBackgroundResource(R.drawable.leval_bg);
						else
							level10.setBackgroundResource(R.drawable.leval_bg_retina);
						image10.setVisibility(View.VISIBLE);
					}
				}
			}, 600);

		} catch (Exception e) {
		} catch (java.lang.Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes an asset at full size; on an IOException it prints the trace and returns null, and
	 * the close failure that follows a failed open is swallowed.
	 */
	private Bitmap getImageFromAsset(String imagePath) throws IOException {
		InputStream input = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 1;
		// Marks the pixel data as purgeable, a decode option Android later deprecated.
		opt.inPurgeable = true;
		Bitmap bitmapTempScaling = null;
		try {
			input = getApplicationContext().getAssets().open(imagePath);
			bitmapTempScaling = BitmapFactory.decodeStream(input, null, opt);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				input.close();
			} catch (Exception e) {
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
		// The map is replaced here, and the two shutter halves are decoded at 175/320 of the
		// screen height. The old map stays locked too, so a frame begun on it ends before the swap.
		synchronized (bitmap) {
		bitmap = new SparseArray<Bitmap>();
		synchronized (bitmap) {
		try {
			if(heapSize <= 28){
			bitmap.put(1, Bitmap.createScaledBitmap(
					getImageFromAsset("images/load_bottom.png"), screenWidth
							* 480 / 480, screenHeight * 175 / 320, false));
			bitmap.put(2, Bitmap.createScaledBitmap(
					getImageFromAsset("images/load_top.png"), screenWidth
							* 480 / 480, screenHeight * 175 / 320, false));
			}
			else{
				bitmap.put(1, Bitmap.createScaledBitmap(
						getImageFromAsset("images/load_bottom_retina.png"), screenWidth
								* 480 / 480, screenHeight * 175 / 320, false));
				bitmap.put(2, Bitmap.createScaledBitmap(
						getImageFromAsset("images/load_top_retina.png"), screenWidth
								* 480 / 480, screenHeight * 175 / 320, false));
			}
		} catch (IOException e) {

			e.printStackTrace();
		} catch (java.lang.Error e) {
			e.printStackTrace();
		}
		}
		}
		
		// View visibility may only change on the UI thread; hiding the two XML shutter halves
		// hands the shutter over to the drawn copy while gone is false.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shutterXML1.setVisibility(LinearLayout.GONE);
				shutterXML2.setVisibility(LinearLayout.GONE);
			}
		});
	}
	
	/**
	 * Preloads the map that doDraw shows when levelScreen is 1, under key 5. Called on the press
	 * of tiles 7 to 9.
	 */
	private void LoadScreen1() {
		synchronized (bitmap) {
		try {
			bitmap.put(5, Bitmap.createScaledBitmap(getImageFromAsset("images/building_night.jpg"), screenWidth * 480 / 480,
					screenHeight * 320 / 320, false));
		} 
		catch (Exception e) {
		} catch (java.lang.Error e) {
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Preloads the map for levelScreen 2 under key 3; called for tiles 1 to 3.
	 */
	private void LoadScreen2() {
		synchronized (bitmap) {
		try {
			bitmap.put(3, Bitmap.createScaledBitmap(getImageFromAsset("images/building.jpg"), screenWidth * 480 / 480,
					screenHeight * 320 / 320, false));
		} 
		catch (Exception e) {
		} catch (java.lang.Error e) {
			e.printStackTrace();
		}
		}
	}

	/**
	 * Preloads the map for levelScreen 3 under key 4; called for tiles 4 to 6.
	 */
	private void LoadScreen3() {
		synchronized (bitmap) {
		try {
			bitmap.put(4, Bitmap.createScaledBitmap(getImageFromAsset("images/cruise.jpg"), screenWidth * 480 / 480,
					screenHeight * 320 / 320, false));
		} 
		catch (Exception e) {
		} catch (java.lang.Error e) {
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Preloads the map for levelScreen 4 under key 6; called for tile 10. doDraw loads any missing
	 * map itself, so a screen number that differs from these pairings still draws.
	 */
	private void LoadScreen4() {
		synchronized (bitmap) {
		try {
			bitmap.put(6, Bitmap.createScaledBitmap(getImageFromAsset("images/airport.jpg"), screenWidth * 480 / 480,
					screenHeight * 320 / 320, false));
		} 
		catch (Exception e) {
		} catch (java.lang.Error e) {
			e.printStackTrace();
		}
		}
	}

	/**
	 * Loads the countdown images and target markers a tile needs once it is chosen. Sizes are
	 * fractions of a 480 by 320 base, so on an 800 by 480 screen a digit is 800 * 26 / 480 = 43 by
	 * 480 * 35 / 320 = 52 pixels.
	 */
	private void commonBitmap(){
		
		synchronized (bitmap) {
		try{
			if(heapSize <= 28){
				bitmap.put(7, Bitmap.createScaledBitmap(
						getImageFromAsset("images/one.png"), screenWidth
								* 26 / 480, screenHeight * 35 / 320, false));
				bitmap.put(8, Bitmap.createScaledBitmap(
						getImageFromAsset("images/two.png"), screenWidth
								* 26 / 480, screenHeight * 35 / 320, false));
				bitmap.put(9, Bitmap.createScaledBitmap(
						getImageFromAsset("images/three.png"), screenWidth
								* 26 / 480, screenHeight * 35 / 320, false));	
				bitmap.put(10, Bitmap.createScaledBitmap(
						getImageFromAsset("images/getReady.png"), screenWidth
								* 194 / 480, screenHeight * 43 / 320, false));
				// Markers use the 1440 by 960 base of the coordinate tables: 800 * 24 / 1440 = 13
				// by 480 * 25 / 960 = 12 pixels on an 800 by 480 screen.
				bitmap.put(11, Bitmap.createScaledBitmap(
						getImageFromAsset("images/target_1.png"), screenWidth
								* 24 / (480*3), screenHeight * 25 / (320*3), false));
				bitmap.put(12, Bitmap.createScaledBitmap(
						getImageFromAsset("images/target_2.png"), screenWidth
								* 24 / (480*3), screenHeight * 25 / (320*3), false));

			}else{
				bitmap.put(7, Bitmap.createScaledBitmap(
						getImageFromAsset("images/one_retina.png"), screenWidth
								* 26 / 480, screenHeight * 35 / 320, false));
				bitmap.put(8, Bitmap.createScaledBitmap(
						getImageFromAsset("images/two_retina.png"), screenWidth
								* 26 / 480, screenHeight * 35 / 320, false));
				bitmap.put(9, Bitmap.createScaledBitmap(
						getImageFromAsset("images/three_retina.png"), screenWidth
								* 26 / 480, screenHeight * 35 / 320, false));	
				bitmap.put(10, Bitmap.createScaledBitmap(
						getImageFromAsset("images/getReady_retina.png"), screenWidth
								* 194 / 480, screenHeight * 43 / 320, false));
				bitmap.put(11, Bitmap.createScaledBitmap(
						getImageFromAsset("images/target_1_retina.png"), screenWidth
								* 24 / (480*3), screenHeight * 25 / (320*3), false));
				bitmap.put(12, Bitmap.createScaledBitmap(
						getImageFromAsset("images/target_2_retina.png"), screenWidth
								* 24 / (480*3), screenHeight * 25 / (320*3), false));
				
			}
		}
		catch (Exception e) {
		} catch (java.lang.Error e) {
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Called from doDraw when the opening shutter has finished, so it runs on the GameLoop thread
	 * while draw holds the bitmap lock. The shutter halves recycled just before are decoded again
	 * because the closing animation after a selection needs them.
	 */
	private void ontouch() {

		try {
			if(heapSize <= 28){
				bitmap.put(1, Bitmap.createScaledBitmap(
						getImageFromAsset("images/load_bottom.png"), screenWidth
								* 480 / 480, screenHeight * 175 / 320, false));
				bitmap.put(2, Bitmap.createScaledBitmap(
						getImageFromAsset("images/load_top.png"), screenWidth
								* 480 / 480, screenHeight * 175 / 320, false));
			}
			else{
				bitmap.put(1, Bitmap.createScaledBitmap(
						getImageFromAsset("images/load_bottom_retina.png"), screenWidth
								* 480 / 480, screenHeight * 175 / 320, false));
				bitmap.put(2, Bitmap.createScaledBitmap(
						getImageFromAsset("images/load_top_retina.png"), screenWidth
								* 480 / 480, screenHeight * 175 / 320, false));
			}
		} catch (Exception e) {
		} catch (java.lang.Error e) {
			e.printStackTrace();
		}
		
		// Tiles only respond after the shutter has opened, because the listeners are attached
		// here. Each locked tile still returns true, so its touches are consumed and ignored.
		try {
			level1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Press gives feedback and logs the event; release commits the choice. Tile 1
					// loads its images on release, while the other tiles load them on press.
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						finishable = true;
						FlurryAgent.onEvent("FSAL1S Event");
						FlurryAgent.logEvent("FSAL1S Log", true);
						
						if(MainMenu.soundStatus)
							SoundManager.playSound(9, 1);
						
						if(heapSize <= 28)
							level1.setBackgroundResource(R.drawable.level_bg_1);
						else
							level1.setBackgroundResource(R.drawable.level_bg_1_retina);
					}
					// levelSelectData must run after level is set, since it indexes every table
					// with level - 1; shutter and oneShot then start the closing animation on the
					// next frame.
					if (action == MotionEvent.ACTION_UP) {

						level = 1;
						levelSelectData();
						shutter = true;
						oneShot = 1;

						if (MainMenu.soundStatus)
							SoundManager.playSound(8, 1);
						
						commonBitmap();
						LoadScreen2();
					}
					return true;
				}
			});

			level2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();

					// Checked on each event, so a tile that becomes unlocked needs no new
					// listener.
					if (levelCompleted + 1 >= 2) {

						if (action == MotionEvent.ACTION_DOWN) {
							finishable = true;
							FlurryAgent.onEvent("FSAL2S Event");
							FlurryAgent.logEvent("FSAL2S Log", true);
							
							if(MainMenu.soundStatus)
								SoundManager.playSound(9, 1);
							
							if(heapSize <= 28)
								level2.setBackgroundResource(R.drawable.level_bg_1);
							else
								level2.setBackgroundResource(R.drawable.level_bg_1_retina);
							
							commonBitmap();
							LoadScreen2();
						}
						if (action == MotionEvent.ACTION_UP) {

							level = 2;
							levelSelectData();
							shutter = true;
							oneShot = 1;

							if (MainMenu.soundStatus)
								SoundManager.playSound(8, 1);
						}
					}
					return true;
				}
			});

			level3.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (levelCompleted + 1 >= 3) {

						if (action == MotionEvent.ACTION_DOWN) {
							finishable = true;
							FlurryAgent.onEvent("FSAL3S Event");
							FlurryAgent.logEvent("FSAL3S Log", true);
							
							if(MainMenu.soundStatus)
								SoundManager.playSound(9, 1);
							
							if(heapSize <= 28)
								level3.setBackgroundResource(R.drawable.level_bg_1);
							else
								level3.setBackgroundResource(R.drawable.level_bg_1_retina);
							
							commonBitmap();
							LoadScreen2();
						}
						if (action == MotionEvent.ACTION_UP) {

							level = 3;
							levelSelectData();
							shutter = true;
							oneShot = 1;

							if (MainMenu.soundStatus)
								SoundManager.playSound(8, 1);
						}
					}
					return true;
				}
			});

			level4.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (levelCompleted + 1 >= 4) {

						if (action == MotionEvent.ACTION_DOWN) {
							finishable = true;
							FlurryAgent.onEvent("FSAL4S Event");
							FlurryAgent.logEvent("FSAL4S Log", true);
							
							if(MainMenu.soundStatus)
								SoundManager.playSound(9, 1);
							
							if(heapSize <= 28)
								level4.setBackgroundResource(R.drawable.level_bg_1);
							else
								level4.setBackgroundResource(R.drawable.level_bg_1_retina);
							commonBitmap();
							LoadScreen3();
						}
						if (action == MotionEvent.ACTION_UP) {

							level = 4;
							levelSelectData();
							shutter = true;
							oneShot = 1;

							if (MainMenu.soundStatus)
								SoundManager.playSound(8, 1);
						}
					}
					return true;
				}
			});

			level5.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (levelCompleted + 1 >= 5) {

						if (action == MotionEvent.ACTION_DOWN) {
							finishable = true;
							FlurryAgent.onEvent("FSAL5S Event");
							FlurryAgent.logEvent("FSAL5S Log", true);
							
							if(MainMenu.soundStatus)
								SoundManager.playSound(9, 1);
							
							if(heapSize <= 28)
								level5.setBackgroundResource(R.drawable.level_bg_1);
							else
								level5.setBackgroundResource(R.drawable.level_bg_1_retina);
							
							commonBitmap();
							LoadScreen3();
						}
						if (action == MotionEvent.ACTION_UP) {

							level = 5;
							levelSelectData();
							shutter = true;
							oneShot = 1;

							if (MainMenu.soundStatus)
								SoundManager.playSound(8, 1);
						}
					}
					return true;
				}
			});

			level6.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (levelCompleted + 1 >= 6) {

						if (action == MotionEvent.ACTION_DOWN) {
							finishable = true;
							FlurryAgent.onEvent("FSAL6S Event");
							FlurryAgent.logEvent("FSAL6S Log", true);
							
							if(MainMenu.soundStatus)
								SoundManager.playSound(9, 1);
							
							if(heapSize <= 28)
								level6.setBackgroundResource(R.drawable.level_bg_1);
							else
								level6.setBackgroundResource(R.drawable.level_bg_1_retina);
							
							commonBitmap();
							LoadScreen3();
						}
						if (action == MotionEvent.ACTION_UP) {

							level = 6;
							levelSelectData();
							shutter = true;
							oneShot = 1;

							if (MainMenu.soundStatus)
								SoundManager.playSound(8, 1);
						}
					}
					return true;
				}
			});

			level7.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (levelCompleted + 1 >= 7) {

						if (action == MotionEvent.ACTION_DOWN) {
							finishable = true;

							FlurryAgent.onEvent("FSAL7S Event");
							FlurryAgent.logEvent("FSAL7S Log", true);
							
							if(MainMenu.soundStatus)
								SoundManager.playSound(9, 1);
							
							if(heapSize <= 28)
								level7.setBackgroundResource(R.drawable.level_bg_1);
							else
								level7.setBackgroundResource(R.drawable.level_bg_1_retina);
							commonBitmap();
							LoadScreen1();
						}

						if (action == MotionEvent.ACTION_UP) {

							level = 7;
							levelSelectData();
							shutter = true;
							oneShot = 1;

							if (MainMenu.soundStatus)
								SoundManager.playSound(8, 1);
						}
					}
					return true;
				}
			});

			level8.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (levelCompleted + 1 >= 8) {

						if (action == MotionEvent.ACTION_DOWN) {
							finishable = true;
							
							FlurryAgent.onEvent("FSAL8S Event");
							FlurryAgent.logEvent("FSAL8S Log", true);
							
							if(MainMenu.soundStatus)
								SoundManager.playSound(9, 1);
							
							if(heapSize <= 28)
								level8.setBackgroundResource(R.drawable.level_bg_1);
							else
								level8.setBackgroundResource(R.drawable.level_bg_1_retina);
							commonBitmap();
							LoadScreen1();
						}
						if (action == MotionEvent.ACTION_UP) {

							level = 8;
							levelSelectData();
							shutter = true;
							oneShot = 1;

							if (MainMenu.soundStatus)
								SoundManager.playSound(8, 1);
						}
					}
					return true;
				}
			});

			level9.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (levelCompleted + 1 >= 9) {

						if (action == MotionEvent.ACTION_DOWN) {
							finishable = true;
							
							FlurryAgent.onEvent("FSAL9S Event");
							FlurryAgent.logEvent("FSAL9S Log", true);
							
							if(MainMenu.soundStatus)
								SoundManager.playSound(9, 1);
							
							if(heapSize <= 28)
								level9.setBackgroundResource(R.drawable.level_bg_1);
							else
								level9.setBackgroundResource(R.drawable.level_bg_1_retina);
							commonBitmap();
							LoadScreen1();
						}
						if (action == MotionEvent.ACTION_UP) {

							level = 9;
							levelSelectData();
							shutter = true;
							oneShot = 1;

							if (MainMenu.soundStatus)
								SoundManager.playSound(8, 1);
						}
					}
					return true;
				}
			});

			level10.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (levelCompleted + 1 >= 10) {

						if (action == MotionEvent.ACTION_DOWN) {
							finishable = true;
							FlurryAgent.onEvent("FSAL10S Event");
							FlurryAgent.logEvent("FSAL10S Log", true);
							
							if(MainMenu.soundStatus)
								SoundManager.playSound(9, 1);
							
							if(heapSize <= 28)
								level10.setBackgroundResource(R.drawable.level_bg_1);
							else
								level10.setBackgroundResource(R.drawable.level_bg_1_retina);
							commonBitmap();
							LoadScreen4();
						}
						if (action == MotionEvent.ACTION_UP) {

							level = 10;
							levelSelectData();
							shutter = true;
							oneShot = 1;

							if (MainMenu.soundStatus)
								SoundManager.playSound(8, 1);
						}
					}
					return true;
				}
			});
		} catch (Exception e) {
		} catch (java.lang.Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Started one second after the post made when the countdown ends, so SnipingActivity starts
	 * about 1.5 seconds after get ready has faded.
	 */
	private void intentPass(){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Keeps the music running through the onPause that follows, and finish removes
				// this screen from the back stack.
				intentPassed = true;
				Intent intent = new Intent(getApplicationContext(), SnipingActivity.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		}, 1000);
	}

	/**
	 * Called by GameLoop for every frame. lockCanvas returns null while the surface is not ready,
	 * and such frames are skipped.
	 */
	private void draw() {
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas();
			if (canvas != null && destroy == false) {
				// Holding the map lock while drawing keeps the preloaders and surfaceDestroyed
				// from changing or recycling bitmaps mid-frame.
				synchronized (bitmap) {
				doDraw(canvas);
				}
			}
		} catch (Exception e) {
		} finally {
			// The canvas is posted even if doDraw threw, because a locked canvas left unposted
			// would make later lockCanvas calls fail.
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Draws one frame in layers: the opening shutter, then after a selection the map with its
	 * targets, the countdown and the shutter halves on top.
	 */
	private void doDraw(Canvas canvas) {
		// Clearing to transparent each frame lets the XML views show wherever nothing is drawn.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// bitmapLoaded is set about one second after onStart, once levels.xml is parsed; oneTime
		// keeps this from restarting the animation later.
		if(bitmapLoaded == true && oneTime == true){
			shutterUp = true;
			oneTime = false;
		}
		
		// Opening shutter: slide both halves away once the level data is loaded
		if(oneShot1 == 1 && shutterUp == true && upward1 == 1){
			// Each frame pulls the halves back 17 pixels; from 262 on a 480 pixel screen, 16
			// frames bring change1 to -10, and the next frame finishes, about half a second at 30
			// frames per second.
			if (change1 > 0) {
				change1 -= 17;
			} else {
				oneShot1 = 0;
				upward1 = 0;
				shutterUp = false;
				gone = true;
				
				// Once change1 is at or below 0 both halves are fully off screen, so they are
				// recycled here; ontouch then decodes them again and attaches the tile listeners.
				try {
					if(bitmap.get(1)!=null){
						bitmap.get(1).recycle();
						bitmap.delete(1);
					}
					if(bitmap.get(2)!=null){
						bitmap.get(2).recycle();
						bitmap.delete(2);
					}	
					
					ontouch();
				} catch (Exception e) {
				}
			}
		}		

		if (shutter) {
			
			// Listeners are removed each frame of the sequence so no second tile can be chosen
			// while it runs.
			if (oneShot == 1) {

					level1.setOnTouchListener(null);
					level2.setOnTouchListener(null);
					level3.setOnTouchListener(null);
					level4.setOnTouchListener(null);
					level5.setOnTouchListener(null);
					level6.setOnTouchListener(null);
					level7.setOnTouchListener(null);
					level8.setOnTouchListener(null);
					level9.setOnTouchListener(null);
					level10.setOnTouchListener(null);
					
					if (downward == 1) {
						// The halves close by 17 pixels per frame until change passes half the
						// screen: on a 480 pixel screen, 15 frames reach 255, which is past 240.
						if (change <= screenHeight / 2) {
							change = change + 17;
						}
						else {
							
							// Snapping to the full half height makes the halves overlap just as in
							// the initial closed shutter, 262 pixels for a 480 pixel screen.
							change = (screenHeight * 175 / 320);
							
							// After 100 ms the map is enabled behind the closed shutter and the
							// upward phase begins; the handler was created on the UI thread in
							// onCreate, so this runnable runs there.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									downward = 0;
									upward = 1;
									
									map = true;

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The map now covers the screen behind the shutter, so
											// the XML backgrounds are dropped to free their
											// memory.
											background.setBackgroundResource(0);
											level1.setBackgroundResource(0);
											level2.setBackgroundResource(0);
											level3.setBackgroundResource(0);
											level4.setBackgroundResource(0);
											level5.setBackgroundResource(0);
											level6.setBackgroundResource(0);
											level7.setBackgroundResource(0);
											level8.setBackgroundResource(0);
											level9.setBackgroundResource(0);
											level10.setBackgroundResource(0);
										}
									});
								}
							},100);
						}
					}

					// Opens the halves again by 17 pixels per frame, showing the map; at 0 the
					// countdown starts and the shutter bitmaps are recycled.
					if (upward == 1) {
						if (change > 0) {
							change = change - 17;
						} else {
							change = 0;
							oneShot = 0;
							upward = 0;
							downward = 1;
							countdown = true;

							if (bitmap.get(1) != null) {
								bitmap.get(1).recycle();
								bitmap.delete(1);
							}

							if (bitmap.get(2) != null) {
								bitmap.get(2).recycle();
								bitmap.delete(2);
							}
						}
					}
			}
			
			// levelScreen[level - 1] picks one of four maps, 1 to 4, stored under keys 5, 3, 4 and
			// 6; a level whose screen is another value draws no map.
			if(map == true){
				
					if(levelScreen[level-1] == 2){
						
						if(bitmap.get(3)!=null)
							canvas.drawBitmap(bitmap.get(3), 0, 0, null);
						else {
							try {
								bitmap.put(3, Bitmap.createScaledBitmap(getImageFromAsset("images/building.jpg"), screenWidth * 480 / 480,
										screenHeight * 320 / 320, false));
							} catch (IOException e) {
								e.printStackTrace();
							} catch (java.lang.Error e) {
								e.printStackTrace();
							}
							if (bitmap.get(3) != null)
								canvas.drawBitmap(bitmap.get(3), 0, 0, null);
						}

						// The first levelEnemy entries of position name the target slots; even
						// indices use the marker under key 11 and odd ones the marker under key
						// 12.
						for (int i = 0; i < levelEnemy[level - 1]; i++) {
							// Coordinates are scaled from the 1440 by 960 base: screen2X[0] = 274
							// on an 800 pixel wide screen gives 274 * 800 / 1440 = 152.
							if (i%2 == 0) 
							{
								if (bitmap.get(11) != null)
									canvas.drawBitmap(bitmap.get(11), screen2X[position[i]] * screenWidth / (480*3), screen2Y[position[i]] * screenHeight / (320*3), null);
								else {
									try {
										if(heapSize <= 28)
											bitmap.put(11, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_1.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
										else
											bitmap.put(11, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_1_retina.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
									} 
									catch (IOException e) {
										e.printStackTrace();
									} catch (java.lang.Error e) {
										e.printStackTrace();
									}
									if (bitmap.get(11) != null)
										canvas.drawBitmap(bitmap.get(11), screen2X[position[i]] * screenWidth / (480*3), screen2Y[position[i]] * screenHeight / (320*3), null);
								}
							} 
							else 
							{
								if (bitmap.get(12) != null) 
									canvas.drawBitmap(bitmap.get(12), screen2X[position[i]] * screenWidth / (480*3), screen2Y[position[i]] * screenHeight / (320*3), null);
								else {
									try {
										if(heapSize <= 28)
											bitmap.put(12, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_2.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
										else
											bitmap.put(12, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_2_retina.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
									} 
									catch (IOException e) {
										e.printStackTrace();
									} catch (java.lang.Error e) {
										e.printStackTrace();
									}
									if (bitmap.get(12) != null)
										canvas.drawBitmap(bitmap.get(12), screen2X[position[i]] * screenWidth / (480*3), screen2Y[position[i]] * screenHeight / (320*3), null);
								}
							}
						}

					}
					
					if(levelScreen[level-1]==3){
					
						if(bitmap.get(4)!=null)
							canvas.drawBitmap(bitmap.get(4), 0, 0, null);
						else
						{
							try {
								bitmap.put(4, Bitmap.createScaledBitmap(getImageFromAsset("images/cruise.jpg"), screenWidth * 480 / 480,
										screenHeight * 320 / 320, false));
							} catch (IOException e) {
								e.printStackTrace();
							} catch (java.lang.Error e) {
								e.printStackTrace();
							}
							if (bitmap.get(4) != null)
								canvas.drawBitmap(bitmap.get(4), 0, 0, null);
						}
						
						for (int i = 0; i < levelEnemy[level - 1]; i++) {
							if (i%2 == 0) 
							{
								if (bitmap.get(11) != null)
									canvas.drawBitmap(bitmap.get(11), screen3X[position[i]] * screenWidth / (480*3), screen3Y[position[i]] * screenHeight / (320*3), null);
								else {
									try {
										if(heapSize <= 28)
											bitmap.put(11, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_1.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
										else
											bitmap.put(11, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_1_retina.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
									} 
									catch (IOException e) {
										e.printStackTrace();
									} catch (java.lang.Error e) {
										e.printStackTrace();
									}
									if (bitmap.get(11) != null)
										canvas.drawBitmap(bitmap.get(11), screen3X[position[i]] * screenWidth / (480*3), screen3Y[position[i]] * screenHeight / (320*3), null);
								}
							} 
							else 
							{
								if (bitmap.get(12) != null) 
									canvas.drawBitmap(bitmap.get(12), screen3X[position[i]] * screenWidth / (480*3), screen3Y[position[i]] * screenHeight / (320*3), null);
								else {
									try {
										if(heapSize <= 28)
											bitmap.put(12, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_2.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
										else
											bitmap.put(12, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_2_retina.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
									} 
									catch (IOException e) {
										e.printStackTrace();
									} catch (java.lang.Error e) {
										e.printStackTrace();
									}
									if (bitmap.get(12) != null)
										canvas.drawBitmap(bitmap.get(12), screen3X[position[i]] * screenWidth / (480*3), screen3Y[position[i]] * screenHeight / (320*3), null);
								}
							}
						}

					}
					
					if(levelScreen[level-1]==1){
						
						if(bitmap.get(5)!=null)
							canvas.drawBitmap(bitmap.get(5), 0, 0, null);
						else
						{
							try {
								bitmap.put(5, Bitmap.createScaledBitmap(getImageFromAsset("images/building_night.jpg"), screenWidth * 480 / 480,
										screenHeight * 320 / 320, false));
							} catch (IOException e) {
								e.printStackTrace();
							} catch (java.lang.Error e) {
								e.printStackTrace();
							}
							if (bitmap.get(5) != null)
								canvas.drawBitmap(bitmap.get(5), 0, 0, null);
						}
						
						for (int i = 0; i < levelEnemy[level - 1]; i++) {
							if (i%2 == 0) 
							{
								if (bitmap.get(11) != null)
									canvas.drawBitmap(bitmap.get(11), screen1X[position[i]] * screenWidth / (480*3), screen1Y[position[i]] * screenHeight / (320*3), null);
								else {
									try {
										if(heapSize <= 28)
											bitmap.put(11, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_1.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
										else
											bitmap.put(11, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_1_retina.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
									} 
									catch (IOException e) {
										e.printStackTrace();
									} catch (java.lang.Error e) {
										e.printStackTrace();
									}
									if (bitmap.get(11) != null)
										canvas.drawBitmap(bitmap.get(11), screen1X[position[i]] * screenWidth / (480*3), screen1Y[position[i]] * screenHeight / (320*3), null);
								}
							} 
							else 
							{
								if (bitmap.get(12) != null) 
									canvas.drawBitmap(bitmap.get(12), screen1X[position[i]] * screenWidth / (480*3), screen1Y[position[i]] * screenHeight / (320*3), null);
								else {
									try {
										if(heapSize <= 28)
											bitmap.put(12, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_2.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
										else
											bitmap.put(12, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_2_retina.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
									} 
									catch (IOException e) {
										e.printStackTrace();
									} catch (java.lang.Error e) {
										e.printStackTrace();
									}
									if (bitmap.get(12) != null)
										canvas.drawBitmap(bitmap.get(12), screen1X[position[i]] * screenWidth / (480*3), screen1Y[position[i]] * screenHeight / (320*3), null);
								}
							}
						}

					}
					
					if(levelScreen[level-1] == 4){
						
						if(bitmap.get(6)!=null)
							canvas.drawBitmap(bitmap.get(6), 0, 0, null);
						else
						{
							try {
								bitmap.put(6, Bitmap.createScaledBitmap(getImageFromAsset("images/airport.jpg"), screenWidth * 480 / 480,
										screenHeight * 320 / 320, false));
							} catch (IOException e) {
								e.printStackTrace();
							} catch (java.lang.Error e) {
								e.printStackTrace();
							}
							if (bitmap.get(6) != null)
								canvas.drawBitmap(bitmap.get(6), 0, 0, null);
						}
						
						for (int i = 0; i < levelEnemy[level - 1]; i++) {
							if (i%2 == 0) 
							{
								if (bitmap.get(11) != null)
									canvas.drawBitmap(bitmap.get(11), screen4X[position[i]] * screenWidth / (480*3), screen4Y[position[i]] * screenHeight / (320*3), null);
								else {
									try {
										if(heapSize <= 28)
											bitmap.put(11, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_1.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
										else
											bitmap.put(11, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_1_retina.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
									} 
									catch (IOException e) {
										e.printStackTrace();
									} catch (java.lang.Error e) {
										e.printStackTrace();
									}
									if (bitmap.get(11) != null)
										canvas.drawBitmap(bitmap.get(11), screen4X[position[i]] * screenWidth / (480*3), screen4Y[position[i]] * screenHeight / (320*3), null);
								}
							} 
							else 
							{
								if (bitmap.get(12) != null) 
									canvas.drawBitmap(bitmap.get(12), screen4X[position[i]] * screenWidth / (480*3), screen4Y[position[i]] * screenHeight / (320*3), null);
								else {
									try {
										if(heapSize <= 28)
											bitmap.put(12, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_2.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
										else
											bitmap.put(12, Bitmap.createScaledBitmap(
													getImageFromAsset("images/target_2_retina.png"), screenWidth
															* 24 / (480*3), screenHeight * 25 / (320*3), false));
									} 
									catch (IOException e) {
										e.printStackTrace();
									} catch (java.lang.Error e) {
										e.printStackTrace();
									}
									if (bitmap.get(12) != null)
										canvas.drawBitmap(bitmap.get(12), screen4X[position[i]] * screenWidth / (480*3), screen4Y[position[i]] * screenHeight / (320*3), null);
								}
							}
						}
					}
			}
			
			// "3, 2, 1, get ready" countdown before the level starts
			if (countdown == true) {
				
				// The paint takes the alpha from before this frame's decrease, so the first frame
				// of each image is fully opaque.
				paint.setAlpha(alfa);
				
				// From 255 in steps of 10, alfa reaches -5 after 26 frames, which moves to the
				// next image; each image therefore lasts about 0.87 s at 30 frames per second.
				if(alfa > 0)
					alfa=alfa-10;
			
				if(alfa<0 && next > -1){
					next--;
					scale = 0;
					alfa = 255;
				}
				
				// next reaches -1 after get ready has faded; intentSend makes sure the launch is
				// posted only once even though frames keep coming.
				if(next == -1 && intentSend==true){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							intentPass();
						}
					}, 500);
					intentSend = false;
				}
					
				if(bitmap.get(9)!=null){
					
					// The digit matrix is built from the image under key 9 and reused for keys 7
					// and 8, which are decoded at the same size.
					matrix.setScale(scale, scale, bitmap.get(9).getWidth() / 2, bitmap.get(9).getHeight() / 2);
					matrix.postTranslate(screenWidth / 2 - bitmap.get(9).getWidth() / 2, screenHeight / 2 - bitmap.get(9).getHeight() / 2);
						
				}
				else
				{
					try {
						if(heapSize <= 28)
							bitmap.put(9, Bitmap.createScaledBitmap(
									getImageFromAsset("images/three.png"), screenWidth
											* 26 / 480, screenHeight * 35 / 320, false));
						else
							bitmap.put(9, Bitmap.createScaledBitmap(
									getImageFromAsset("images/three_retina.png"), screenWidth
											* 26 / 480, screenHeight * 35 / 320, false));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (java.lang.Error e) {
						e.printStackTrace();
					}
					
					matrix.setScale(scale, scale, bitmap.get(9).getWidth() / 2, bitmap.get(9).getHeight() / 2);
					matrix.postTranslate(screenWidth / 2 - bitmap.get(9).getWidth() / 2, screenHeight / 2 - bitmap.get(9).getHeight() / 2);
				}
				
				if(bitmap.get(10)!=null){
					matrix1.setScale(scale, scale, bitmap.get(10).getWidth() / 2, bitmap.get(10).getHeight() / 2);
					matrix1.postTranslate(screenWidth / 2 - bitmap.get(10).getWidth() / 2, screenHeight / 2 - bitmap.get(10).getHeight() / 2);
				}
				else
				{
					try {
						if(heapSize <= 28)
							bitmap.put(10, Bitmap.createScaledBitmap(
									getImageFromAsset("images/getReady.png"), screenWidth
											* 194 / 480, screenHeight * 43 / 320, false));
						else
							bitmap.put(10, Bitmap.createScaledBitmap(
									getImageFromAsset("images/getReady_retina.png"), screenWidth
											* 194 / 480, screenHeight * 43 / 320, false));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (java.lang.Error e) {
						e.printStackTrace();
					}
					
					matrix1.setScale(scale, scale, bitmap.get(10).getWidth() / 2, bitmap.get(10).getHeight() / 2);
					matrix1.postTranslate(screenWidth / 2 - bitmap.get(10).getWidth() / 2, screenHeight / 2 - bitmap.get(10).getHeight() / 2);
				}
				
				// Steps 3, 2 and 1 draw the digits under keys 9, 8 and 7, step 0 draws get ready,
				// and step -1 draws nothing.
				if(next == 3){
					if(bitmap.get(9)!=null)
						canvas.drawBitmap(bitmap.get(9), matrix, paint);
					else
					{
						try {
							if(heapSize <= 28)
								bitmap.put(9, Bitmap.createScaledBitmap(
										getImageFromAsset("images/three.png"), screenWidth
												* 26 / 480, screenHeight * 35 / 320, false));
							else
								bitmap.put(9, Bitmap.createScaledBitmap(
										getImageFromAsset("images/three_retina.png"), screenWidth
												* 26 / 480, screenHeight * 35 / 320, false));
						} catch (IOException e) {
							e.printStackTrace();
						} catch (java.lang.Error e) {
							e.printStackTrace();
						}
						if(bitmap.get(9)!=null)
							canvas.drawBitmap(bitmap.get(9), matrix, paint);
					}
				}
				
				if(next == 2){
					if(bitmap.get(8)!=null)
						canvas.drawBitmap(bitmap.get(8), matrix, paint);
					else
					{
						try {
							if(heapSize <= 28)
								bitmap.put(8, Bitmap.createScaledBitmap(
										getImageFromAsset("images/two.png"), screenWidth
												* 26 / 480, screenHeight * 35 / 320, false));
							else
								bitmap.put(8, Bitmap.createScaledBitmap(
										getImageFromAsset("images/two_retina.png"), screenWidth
												* 26 / 480, screenHeight * 35 / 320, false));
						} catch (IOException e) {
							e.printStackTrace();
						} catch (java.lang.Error e) {
							e.printStackTrace();
						}
						if(bitmap.get(8)!=null)
							canvas.drawBitmap(bitmap.get(8), matrix, paint);
					}
				}
				
				if(next == 1){
					if(bitmap.get(7)!=null)
						canvas.drawBitmap(bitmap.get(7), matrix, paint);
					else
					{
						try {
							if(heapSize <= 28)
								bitmap.put(7, Bitmap.createScaledBitmap(
										getImageFromAsset("images/one.png"), screenWidth
												* 26 / 480, screenHeight * 35 / 320, false));
							else
								bitmap.put(7, Bitmap.createScaledBitmap(
										getImageFromAsset("images/one_retina.png"), screenWidth
												* 26 / 480, screenHeight * 35 / 320, false));
						} catch (IOException e) {
							e.printStackTrace();
						} catch (java.lang.Error e) {
							e.printStackTrace();
						}
						if(bitmap.get(7)!=null)
							canvas.drawBitmap(bitmap.get(7), matrix, paint);
					}
				}
				
				if(next == 0){
					if(bitmap.get(10)!=null)
						canvas.drawBitmap(bitmap.get(10), matrix1, paint);
					
					else
					{
						try {
							if(heapSize <= 28)
								bitmap.put(10, Bitmap.createScaledBitmap(
										getImageFromAsset("images/getReady.png"), screenWidth
												* 194 / 480, screenHeight * 43 / 320, false));
							else
								bitmap.put(10, Bitmap.createScaledBitmap(
										getImageFromAsset("images/getReady_retina.png"), screenWidth
												* 194 / 480, screenHeight * 43 / 320, false));
						} catch (IOException e) {
							e.printStackTrace();
						} catch (java.lang.Error e) {
							e.printStackTrace();
						}
						if(bitmap.get(10)!=null)
							canvas.drawBitmap(bitmap.get(10), matrix1, paint);
					}
				}
				
				// Grows the image from nothing to full size over about five frames while it fades.
				if(scale<1)
					scale+=0.2f;
			}

			// The bottom half's top edge sits at screenHeight - change and the top half's bottom
			// edge at change, so change = 0 hides both and the full half height closes them.
			if (bitmap.get(1) != null)
				canvas.drawBitmap(bitmap.get(1), 0, (screenHeight - change), null);
			else {
				try {
					if(heapSize <= 28)
						bitmap.put(1, Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_bottom.png"), screenWidth
										* 480 / 480, screenHeight * 175 / 320, false));
					else
						bitmap.put(1, Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_bottom_retina.png"), screenWidth
										* 480 / 480, screenHeight * 175 / 320, false));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (java.lang.Error e) {
					e.printStackTrace();
				}
				if (bitmap.get(1) != null)
					canvas.drawBitmap(bitmap.get(1), 0, (screenHeight - change),
							null);
			}

			if (bitmap.get(2) != null)
				canvas.drawBitmap(bitmap.get(2), 0, 0 - bitmap.get(2)
						.getHeight() + change, null);
			else {
				try {
					if(heapSize <= 28)
						bitmap.put(2, Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_top.png"), screenWidth
										* 480 / 480, screenHeight * 175 / 320, false));
					else
						bitmap.put(2, Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_top_retina.png"), screenWidth
										* 480 / 480, screenHeight * 175 / 320, false));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (java.lang.Error e) {
					e.printStackTrace();
				}
				if (bitmap.get(2) != null)
					canvas.drawBitmap(bitmap.get(2), 0,
							0 - bitmap.get(2).getHeight() + change, null);
			}
		}
		
		// Draws the initial closed or opening shutter until the opening finishes; it uses change1,
		// separate from change, which belongs to the selection sequence.
		if(gone==false){
			
			if (bitmap.get(1) != null)
				canvas.drawBitmap(bitmap.get(1), 0, (screenHeight - change1), null);
			else {
				try {
					if(heapSize <= 28)
						bitmap.put(1, Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_bottom.png"), screenWidth
										* 480 / 480, screenHeight * 175 / 320, false));
					else
						bitmap.put(1, Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_bottom_retina.png"), screenWidth
										* 480 / 480, screenHeight * 175 / 320, false));
						if (bitmap.get(1) != null)
							canvas.drawBitmap(bitmap.get(1), 0, (screenHeight - change1),
									null);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (java.lang.Error e) {
					e.printStackTrace();
				}
			}
	
			if (bitmap.get(2) != null)
				canvas.drawBitmap(bitmap.get(2), 0, 0 - bitmap.get(2)
						.getHeight() + change1, null);
			else {
				try {
					if(heapSize <= 28)	
						bitmap.put(2, Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_top.png"), screenWidth
										* 480 / 480, screenHeight * 175 / 320, false));
					else
						bitmap.put(2, Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_top_retina.png"), screenWidth
										* 480 / 480, screenHeight * 175 / 320, false));
					if (bitmap.get(2) != null)
						canvas.drawBitmap(bitmap.get(2), 0,
								0 - bitmap.get(2).getHeight() + change1, null);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (java.lang.Error e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		destroy = true;
		// The draw thread is stopped before any bitmap is recycled, so that no frame draws a
		// recycled bitmap. destroy keeps later frames from drawing, and the lock below waits for a
		// frame still in progress.
		gameLoop.safeStop();

		synchronized (bitmap) {
		try {
			// Keys 1 to 19 cover every key this class stores, which runs from 1 to 12; recycling
			// frees the pixel memory at once instead of waiting for garbage collection.
			for (int i = 1; i < 20; i++) {
				if (bitmap.get(i) != null) {
					bitmap.get(i).recycle();
					bitmap.delete(i);
				}
			}
			bitmap.clear();
		} catch (Exception e) {
		} catch (java.lang.Error e) {
			e.printStackTrace();
		}
		}
	}

	/**
	 * destroy stops any later frame; the recycle is posted 50 ms later and takes the map lock so
	 * it cannot run during a frame. After surfaceDestroyed has already cleared the map it finds
	 * nothing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		destroy = true;
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (bitmap) {
				for (int i = 1; i < 20; i++) {
					if (bitmap.get(i) != null) {
						bitmap.get(i).recycle();
						bitmap.delete(i);
					}
				}
				bitmap.clear();
				}
			}
		}, 50);

		// Detaching background callbacks and removing all child views drops the references the
		// view tree holds to its drawables.
		unbindDrawables(findViewById(R.id.levelSelectBg));
		System.gc();
	}
 
	/**
	 * Walks the tree depth first, unbinding each child's background before the children are
	 * removed from their parent. Only backgrounds are unbound, not ImageView content.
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
	
	private class GameLoop extends Thread {

		/**
		 * volatile so that safeStop, called from the UI thread, is seen by the loop on this
		 * thread.
		 */
		private volatile boolean running = true;
		static final long FPS = 30;

		@Override
		public void run() {
			
			Looper.prepare();
			
			// 1000 / 30 gives 33 ms per frame in integer arithmetic.
			long ticksPS = 1000 / FPS;
			long startTime;
			long sleepTime;
			while (running) {
				startTime = System.currentTimeMillis();
				draw();
				// A frame that took 10 ms sleeps 23 ms; one that took 33 ms or more still sleeps
				// 30 ms, the FPS constant, so the UI thread always gets time between frames.
				sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
				try {
					if (sleepTime > 0)
						sleep(sleepTime);
					else
						sleep(FPS);
				} catch (Exception e) {
					// safeStop's interrupt lands here when the thread is asleep; an interrupt
					// during a frame ends the loop through the cleared flag instead.
					running = false;
				}
			}
		}
		
		public void safeStop() {
			running = false;
			interrupt();
		}
	}
	
	/**
	 * Replaces whatever the ad container holds with one banner and requests a single ad; failures,
	 * including Errors, are only printed and the screen carries on without it.
	 */
	public void setAdBanner()
	{
		try {
			LinearLayout linearAds = (LinearLayout) findViewById(R.id.linearLayout17);
			linearAds.removeAllViews();
			AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			adView.setBackgroundResource(R.drawable.banner);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
			linearAds.addView(adView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		catch (java.lang.Error e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs levelList set by startParsing and level set to the chosen level; it fills the
	 * per-level tables, copies this level's values into the static fields and reorders position
	 * for the target layout.
	 */
	public static void levelSelectData(){
		
		levelId		 = new int[levelList.getId().size()];
		levelEnemy 	 = new int[levelList.getEnemy().size()];
		levelBullet  = new int[levelList.getBullets().size()];
		levelScreen  = new int[levelList.getScreen().size()];
		levelTimePower = new int[levelList.getTimePower().size()];
		levelBulletPower = new int[levelList.getBulletPower().size()];

		
		// Every list is assumed to hold getTotal() numeric strings; a non-numeric entry makes
		// parseInt throw a NumberFormatException.
		for (int i = 0; i < levelList.getTotal(); i++) {
			levelId[i]			= Integer.parseInt(levelList.getId().get(i));
			levelEnemy[i] 		= Integer.parseInt(levelList.getEnemy().get(i));
			levelBullet[i] 		= Integer.parseInt(levelList.getBullets().get(i));
			levelScreen[i] 		= Integer.parseInt(levelList.getScreen().get(i));	
			levelTimePower[i] 	= Integer.parseInt(levelList.getTimePower().get(i));
			levelBulletPower[i] = Integer.parseInt(levelList.getBulletPower().get(i));

		}
		
		// level counts from 1, so level 1 reads index 0.
		bullets 	= levelBullet[level - 1];
		enemies 	= levelEnemy[level - 1];
		timePower 	= levelTimePower[level - 1];
		bulletPower = levelBulletPower[level - 1];
		
		int enemyIndex=0;
		
		// The 40 slots are split into five blocks of eight consecutive position entries, each
		// shuffled, so targets are spread across the five groups instead of clustering.
		ArrayList<Integer> block1 = new ArrayList<Integer>();
		ArrayList<Integer> block2 = new ArrayList<Integer>();
		ArrayList<Integer> block3 = new ArrayList<Integer>();
		ArrayList<Integer> block4 = new ArrayList<Integer>();
		ArrayList<Integer> block5 = new ArrayList<Integer>();

		// The blocks read position as it stands, which is the order startParsing copied from
		// levels.xml as long as no earlier selection has rewritten it since.
		for(int c=0; c<8; c++)
			block1.add(position[c]);

		for(int c=8; c<16; c++)
			block2.add(position[c]);
		
		for(int c=16; c<24; c++)
			block3.add(position[c]);

		for(int c=24; c<32; c++)
			block4.add(position[c]);
		
		for(int c=32; c<40; c++)
			block5.add(position[c]);

		Collections.shuffle(block1);
		Collections.shuffle(block2);
		Collections.shuffle(block3);
		Collections.shuffle(block4);
		Collections.shuffle(block5);
	
		// Take one shuffled slot from each of the five blocks per round
		float n = (float) Math.ceil(levelEnemy[level - 1]/5f);
		// One round per five targets, rounded up: 12 enemies give ceil(2.4) = 3 rounds, which
		// write position[0] to position[14].
		int k = (int)n;
		for(int i=0; i<k; i++){
			// The four j++ steps inside plus the loop's own make j reach 5 after one pass, so each
			// round writes exactly one slot from each block, in block order 1 to 5. Since a block
			// holds eight slots, at most eight rounds fit, which limits a level to 40 enemies.
			for(int j=0; j<5;j++){
					position[enemyIndex] = block1.get(i);
					j++;
					enemyIndex++;
					position[enemyIndex] = block2.get(i);
					j++;
					enemyIndex++; 
					position[enemyIndex] = block3.get(i);
					j++;
					enemyIndex++;
					position[enemyIndex] = block4.get(i);
					j++;
					enemyIndex++;
					position[enemyIndex] = block5.get(i);
					enemyIndex++;
				}
			}
			
			// Any nonzero timePower fills all five timePosition entries with the seventh shuffled
			// slot, index 6, of each block in turn. Those slots are not used for targets while
			// there are at most six rounds, that is at most 30 enemies.
			if(timePower!=0){
				int 	timePowera = 1,
						timePowerb = 0,
						timePowerc = 0,
						timePowerd = 0,
						timePowere = 0,
				i=0;
				if(timePowera==1){
					 timePosition[i] = block1.get(6);
					i++;
					timePowerb = 1;
				}
				if(timePowerb==1){
					 timePosition[i] =  block2.get(6);
					i++;
					timePowerc = 1;
				}
				if(timePowerc==1){
					 timePosition[i] =  block3.get(6);
					i++;
					timePowerd = 1;
				}
				if(timePowerd==1){
					 timePosition[i] =  block4.get(6);
					i++;
					timePowere = 1;
				}
				if(timePowere==1){
					 timePosition[i] =  block5.get(6);
				}
			}
			
			// Same pattern with each block's eighth slot, index 7, so the bullet slots never
			// coincide with the time slots and stay free of targets up to seven rounds, 35
			// enemies.
			if(bulletPower!=0){
				int bulletPowera = 1,
					bulletPowerb = 0,
					bulletPowerc = 0,
					bulletPowerd = 0,
					bulletPowere = 0,
				i=0;
				if(bulletPowera==1){
					 bulletPosition[i] = block1.get(7);
					i++;
					bulletPowerb = 1;
				}
				if(bulletPowerb==1){
					 bulletPosition[i] =  block2.get(7);
					i++;
					bulletPowerc = 1;
				}
				if(bulletPowerc==1){
					 bulletPosition[i] =  block3.get(7);
					i++;
					bulletPowerd = 1;
				}
				if(bulletPowerd==1){
					 bulletPosition[i] =  block4.get(7);
					i++;
					bulletPowere = 1;
				}
				if(bulletPowere==1){
					 bulletPosition[i] =  block5.get(7);
				}
			}
	}
}
