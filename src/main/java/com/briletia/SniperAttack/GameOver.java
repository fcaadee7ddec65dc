/*
 * Shows the end-of-level results (score, accuracy and time from the launching intent) and lets the
 * player share the score or leave for the menu or level select. A transparent SurfaceView sits
 * above the layout, and a GameLoop thread calls draw about 30 times a second to paint the share
 * icons and a two-part shutter whose opening is set by change1. The shutter starts closed, opens
 * once the 2000 ms runnable from onStart sets shutterUp, and closes again after a button is
 * released, before the next activity starts. The bitmap SparseArray is the image cache shared by
 * the UI thread and the loop, and both lock on it. intentPassed tells onPause that leaving is
 * intended, so it does not stop the music service.
 */
package com.briletia.SniperAttack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

/**
 * Implementing SurfaceHolder.Callback lets surfaceCreated preload the cached images and lets
 * surfaceDestroyed stop the loop before the cache is emptied.
 */
public class GameOver extends Activity implements SurfaceHolder.Callback {

	ImageView menu, playAgain;
	TextView scoareBoard, AccuracyBoard, TimeBoard;
	FrameLayout background;

	int screenHeight;
	int screenWidth;

	/**
	 * Set by the delayed runnable in onStart; doDraw waits for it before raising the shutter, then
	 * clears it.
	 */
	boolean shutterUp = false;
	/**
	 * True once the shutter is fully open, so doDraw stops painting the halves; the button
	 * handlers reset it so the halves are drawn again while closing.
	 */
	boolean gone = false;
	boolean intentPassed = false;
	/**
	 * Cleared on the first button release so a second press cannot start another exit.
	 */
	boolean anyOne = true;
	/**
	 * Set in onDestroy so draw stops calling doDraw while teardown runs.
	 */
	boolean destroy = false;

	int score;
	int time;
	/**
	 * Maximum heap in MB; every asset choice compares it with 28.
	 */
	double heapSize;
	float accuracy;
	/**
	 * oneShot and downward drive the closing phase; oneShot1, downward1 and upward1 drive the
	 * opening phases; change1 is how far, in pixels, each shutter half reaches into the screen.
	 */
	int oneShot = 0, downward = 1;
	int oneShot1 = 1, downward1 = 1, upward1 = 0, change1 = 0;

	private SurfaceView surface;
	/**
	 * Cache keys: 1 bottom half, 2 top half, 3 pressed menu button, 4 pressed play-again button, 5
	 * Facebook, 6 Twitter, 7 e-mail icon.
	 */
	SparseArray<Bitmap> bitmap;
	private SurfaceHolder holder;

	private GameLoop gameLoop;

	static SharedPreferences prefs;

	Handler mFacebookHandler = new Handler();

	private final Handler mTwitterHandler = new Handler();

	/**
	 * Posted to mTwitterHandler after a tweet is sent; its body is empty, so nothing visible
	 * happens then.
	 */
	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
		}
	};

	float scale = 0, dpi;

	int alfa = 255, next = 3;

	Matrix matrix = new Matrix(), matrix1 = new Matrix();

	Paint paint = new Paint();

	Handler handler;

	final Runnable mUpdateFacebookNotification = new Runnable() {
		public void run() {
		}
	};

	FacebookConnector1 facebookConnector;

	/**
	 * Seconds part of the shown time, zero-padded to two digits.
	 */
	String strSec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("FSAL" + LevelSelect.level + "F Event");
		FlurryAgent.logEvent("FSAL" + LevelSelect.level + "F Log", true);
		// Maximum heap in MB; decides between normal and retina assets
		heapSize = Runtime.getRuntime().maxMemory() / (1048576L);
		setContentView(R.layout.new_game_over);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		facebookConnector = new FacebookConnector1(
				"YOUR_FACEBOOK_APP_ID",GameOver.this,
				getApplicationContext(), new String[] { "publish_stream" });
		menu = (ImageView) findViewById(R.id.ImageView2);
		playAgain = (ImageView) findViewById(R.id.ImageView1);
		scoareBoard = (TextView) findViewById(R.id.textView1);
		AccuracyBoard = (TextView) findViewById(R.id.textView3);
		TimeBoard = (TextView) findViewById(R.id.textView2);
		background = (FrameLayout) this.findViewById(R.id.gameOver);
		// Accuracy falls back to 45 when the extra is missing; score and time fall back to 0.
		accuracy = getIntent().getFloatExtra("Accuracy", 45);
		score = getIntent().getIntExtra("Score", 0);
		time = getIntent().getIntExtra("Time", 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards activity results to the Facebook client, which is how the login started by
		// facebookConnector.login completes.
		facebookConnector.getFacebook().authorizeCallback(requestCode,
				resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		destroy = false;
		// The cache survives pause and resume; it is only created the first time.
		if (bitmap == null)
			bitmap = new SparseArray<Bitmap>();
		surface = (SurfaceView) findViewById(R.id.surfaceGameOver);
		// On top and with a transparent format, the surface covers the layout, but pixels cleared
		// in doDraw let the views show through.
		surface.setZOrderOnTop(true);
		holder = surface.getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		surface.getHolder().addCallback(this);

		// A finished Thread cannot be restarted, so the old loop is stopped and joined before a
		// new one starts, keeping two loops from drawing at once.
		if (gameLoop != null)
			gameLoop.safeStop();
		gameLoop = new GameLoop();
		if (!gameLoop.isAlive())
			gameLoop.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getApplicationContext());
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.setContinueSessionMillis(60000);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
		handler = new Handler();
		// After 2000 ms this plays sound 8 and sets shutterUp, which starts the opening phase in
		// doDraw.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (MainMenu.soundStatus == true)
					SoundManager.playSound(8, 1);
				shutterUp = true;
			}
		}, 2000);
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getApplicationContext().getSystemService(
				WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		// Screen size comes from MainMenu's static fields; the metrics here only supply dpi.
		screenHeight = MainMenu.screenHeight;
		screenWidth = MainMenu.screenWidth;
		dpi = metrics.density;
		Typeface font = Typeface.createFromAsset(getAssets(),
				"Helvetica.ttf");
		scoareBoard.setTypeface(font);
		// Text size follows screen height: 600 px gives 50, 320 px gives 16000 / 600 = 26.
		scoareBoard.setTextSize(screenHeight * 50 / 600);
		scoareBoard.setTextColor(Color.rgb(255, 255, 255));
		AccuracyBoard.setTypeface(font);
		AccuracyBoard.setTextSize(screenHeight * 50 / 600);
		AccuracyBoard.setTextColor(Color.rgb(255, 255, 255));
		TimeBoard.setTypeface(font);
		TimeBoard.setTextSize(screenHeight * 50 / 600);
		TimeBoard.setTextColor(Color.rgb(255, 255, 255));

		// Minutes and seconds, as the level's timer shows them: time 75 shows "01:15".
		if (time % 60 < 10) {
			strSec = "0" + Integer.toString(time % 60);
		} else {
			strSec = Integer.toString(time % 60);
		}
		// Runs at 1800 ms, before the shutter starts opening at 2000 ms, so images and texts
		// change while hidden behind the closed shutter.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				try {
					if (heapSize > 28) {
						playAgain
								.setImageResource(R.drawable.play_again_btn_retina);
						menu.setImageResource(R.drawable.menu_btn_retina);
					} else {
						playAgain.setImageResource(R.drawable.play_again_btn);
						menu.setImageResource(R.drawable.menu_btn);
					}
				} catch (Error error) {
				}
				try {
					if (heapSize > 28) {
						background
								.setBackgroundResource(R.drawable.mission_failed_bg_retina);
					} else {
						background
								.setBackgroundResource(R.drawable.mission_failed_bg);
					}
				} catch (Error e) {
					try {
						background
								.setBackgroundResource(R.drawable.mission_failed_bg);
					} catch (Error e2) {
					}
				}
				scoareBoard.setText(Integer.toString(score));
				AccuracyBoard.setText(Integer.toString((int) accuracy) + "%");
				TimeBoard.setText("0" + time / 60 + ":" + strSec);

			}
		}, 1800);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Music restarts each time the window regains focus while sound is on.
		if (hasFocus && MainMenu.soundStatus)
			startService(new Intent(this, MusicService.class));
		// Hit boxes match doDraw's icon placement: 40/480 of the width by 40/320 of the height, at
		// x 10, 50 and 90 and y 100 on a 480x320 grid. On 800x480 the Facebook box is x 16..82, y
		// 150..210 and Twitter starts at x 83.
		surface.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Facebook icon
					if (event.getX() >= (screenWidth * 10 / 480)
							&& event.getX() <= (screenWidth * 10 / 480) + (screenWidth * 40 / 480)
							&& event.getY() >= (screenHeight * 100 / 320)
							&& event.getY() <= (screenHeight * 100 / 320)
									+ (screenHeight * 40 / 320)) {

						if (MainMenu.soundStatus == true)
							SoundManager.playSound(9, 1);
						// Without an active connected network, dialog 0 reports the error instead.
						if (checkInternetConnection() == true) {
							try {
								// Music stops before leaving, and intentPassed keeps the coming
								// onPause from treating this as a plain pause.
								stopService(new Intent(
										getApplicationContext(),
										MusicService.class));
								intentPassed = true;
								// Logs out the Facebook session first, then posts through
								// postMessageOnFacebook, which posts at once only if the session
								// is valid and otherwise logs in.
								clearCredentialsOnFacebook();
								postMessageOnFacebook();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Removing the surface listener ignores later icon taps on this screen
							// after one share attempt.
							surface.setOnTouchListener(null);
						}

						else {
							showDialog(0);
						}
					}

					// Twitter icon
					if (event.getX() >= (screenWidth * 50 / 480)
							&& event.getX() <= ((screenWidth * 40 / 480) + (screenWidth * 50 / 480))
							&& event.getY() >= (screenHeight * 100 / 320)
							&& event.getY() <= ((screenHeight
									* 100 / 320) + (screenHeight * 40 / 320))) {
						if (MainMenu.soundStatus)
							SoundManager.playSound(9, 1);
						if (checkInternetConnection() == true) {
							try {
								stopService(new Intent(
										getApplicationContext(),
										MusicService.class));

								intentPassed = true;
								// Removes the stored OAuth tokens from the default preferences,
								// the same ones isAuthenticated reads below. When not
								// authenticated, the message goes to PrepareRequestTokenActivity
								// as the "tweet_msg" extra.
								clearCredentials();
								if (TwitterUtils.isAuthenticated(prefs)) {
									sendTweet();
								} else {
									intentPassed = true;
									Intent i = new Intent(
											getApplicationContext(),
											PrepareRequestTokenActivity.class);
									i.putExtra("tweet_msg",
											getTweetMsg());
									startActivity(i);
								}

								surface.setOnTouchListener(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						else {
							showDialog(0);
						}

					}

					// E-mail icon
					if (event.getX() >= (screenWidth * 90 / 480)
							&& event.getX() <= (screenWidth * 90 / 480) + (screenWidth * 40 / 480)
							&& event.getY() >= (screenHeight * 100 / 320)
							&& event.getY() <= (screenHeight * 100 / 320)
									+ (screenHeight * 40 / 320)) {

						if (MainMenu.soundStatus)
							SoundManager.playSound(9, 1);
						if (checkInternetConnection() == true) {
							stopService(new Intent(getApplicationContext(),
									MusicService.class));
							intentPassed = true;
							try {
								// The body passes through Html.fromHtml so the mail app gets
								// styled text with a link; the chooser lets the user pick the mail
								// client.
								Intent i = new Intent(Intent.ACTION_SEND);
								i.setType("text/html");
								i.putExtra(android.content.Intent.EXTRA_EMAIL,
										new String[] {});
								String Body = "I just scored "
										+ score
										+ " points in Sniper Attack by Example Games, on my Android Device. Beat That! Get it now from the Android Market!\" <a href=\" http://download.example/sniper"
										+ "\">Sniper Attack - Kill or Be Killed, Get It Now!</a></body></html> ";
								i.setType("text/html");
								i.putExtra(Intent.EXTRA_SUBJECT,
										"Sniper Attack - Thought You Would Like It!");
								i.putExtra(Intent.EXTRA_TEXT,
										Html.fromHtml(Body));
								startActivity(Intent.createChooser(i, "Email:"));

								i.putExtra(Intent.EXTRA_SUBJECT, "Subject");
								i.putExtra(Intent.EXTRA_TEXT,
										Html.toHtml(new SpannableString(Body)));
							}

							catch (android.content.ActivityNotFoundException ex) {
								Toast.makeText(getApplicationContext(),
										"There are no email clients installed.",
										Toast.LENGTH_SHORT).show();
							}

						}

						else {
							showDialog(0);
						}
					}
				}
				return true;
			}
		});
		// Each touch event decodes and scales the pressed image into key 3 while holding the cache
		// lock, so the draw loop cannot read the array at the same time.
		menu.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				synchronized (bitmap) {
				try {
					if (heapSize <= 28)
						bitmap.put(3, Bitmap.createScaledBitmap(
								getImageFromAsset("images/menu_btn_1.png"), (screenWidth * 130 / 480),
								(screenHeight * 50 / 320), false));
					else
						bitmap.put(3, Bitmap.createScaledBitmap(
								getImageFromAsset("images/menu_btn_1_retina.png"),
								(screenWidth * 130 / 480), (screenHeight * 50 / 320), false));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Error e) {
				}

				int action = event.getAction();
				if (anyOne) {
					// Press shows the pressed image and unhooks the play-again button, so only one
					// button can act.
					if (action == MotionEvent.ACTION_DOWN) {
						if (bitmap.get(3) != null)
							menu.setImageBitmap(bitmap.get(3));
						if(MainMenu.soundStatus==true)
							SoundManager.playSound(9, 1);
						playAgain.setOnTouchListener(null);
					}

					// Release starts the closing phase from change1 = 0. At 17 px per frame on a
					// 480-high screen it passes 240 after 15 frames, about half a second, so the
					// shutter is closed before the 1000 ms navigation runs.
					if (action == MotionEvent.ACTION_UP) {
						change1 = 0;
						oneShot = 1;
						if(MainMenu.soundStatus==true)
							SoundManager.playSound(8, 1);
						gone = false;
						anyOne = false;
						handler.postDelayed(new Runnable() {
							public void run() {
								intentPassed = true;
								finish();
								startActivity(new Intent(
										getApplicationContext(), MainMenu.class));
								overridePendingTransition(0, 0);

							}
						}, 1000);

					}
				}
				return true;
				}
			}

		});
		// Mirrors the menu handler with key 4 and a 206/480-wide image, but leads to LevelSelect.
		playAgain.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				synchronized (bitmap) {
				try {
					if (heapSize <= 28)
						bitmap.put(4, Bitmap.createScaledBitmap(
								getImageFromAsset("images/play_again_btn_1.png"), (screenWidth * 206 / 480),
								(screenHeight * 50 / 320), false));
					else
						bitmap.put(4, Bitmap.createScaledBitmap(
								getImageFromAsset("images/play_again_btn_1_retina.png"),
								(screenWidth * 206 / 480), (screenHeight * 50 / 320), false));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				int action = event.getAction();
				if (anyOne) {
					if (action == MotionEvent.ACTION_DOWN) {
						if (bitmap.get(4) != null)
							playAgain.setImageBitmap(bitmap.get(4));
						if(MainMenu.soundStatus==true)
							SoundManager.playSound(9, 1);
						menu.setOnTouchListener(null);
					}

					if (action == MotionEvent.ACTION_UP) {
						change1 = 0;
						oneShot = 1;
						if(MainMenu.soundStatus==true)
							SoundManager.playSound(8, 1);
						gone = false;
						anyOne = false;
						handler.postDelayed(new Runnable() {
							public void run() {
								intentPassed = true;
								finish();
								startActivity(new Intent(
										getApplicationContext(),
										LevelSelect.class));
								overridePendingTransition(0, 0);

							}
						}, 1000);
					}
				}
				return true;
				}
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to MainMenu and finishes this activity, then still passes the event to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intentPassed = true;
			startActivity(new Intent(getApplicationContext(), MainMenu.class));
			overridePendingTransition(0, 0);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		switch (id) {
		case (0):
			dialog = new AlertDialog.Builder(GameOver.this)
					.setTitle("Connection Error!!")
					.setMessage(
							" There is a problem connecting to the internet.")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									if (MainMenu.soundStatus == true)
										SoundManager.playSound(9, 1);
								}
							}).create();
			return dialog;
		}
		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Music stops on a pause unless a share or navigation set intentPassed; the flag is reset
		// so the next pause is judged afresh.
		if (intentPassed == false)
			stopService(new Intent(this, MusicService.class));
		intentPassed = false;
	}

	/**
	 * lockCanvas can return null while the surface is not ready, and that frame is skipped. The
	 * finally block posts any locked canvas even if drawing throws, so the surface is never left
	 * locked.
	 */
	private void draw() {
		Canvas c = null;
		try {
			c = holder.lockCanvas();
			if (c != null && !destroy)
				synchronized (bitmap) {
					doDraw(c);
				}
		} catch (Exception e) {
			return;
		} finally {
			if (c != null)
				holder.unlockCanvasAndPost(c);
		}
	}

	private void doDraw(Canvas c) {
		// Clearing to transparent each frame removes the previous shutter position.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Shutter closes before leaving the screen
		if (oneShot == 1 && downward == 1) {
			// Closing adds 17 px per frame until half the height is passed.
			if (change1 < screenHeight / 2)
				change1 += 17;
			else {
				// Snaps to 175/320 of the height, the height of each half. The top half then
				// covers 0..h and the bottom half H-h..H, overlapping by 30/320 of the height: on
				// 320 px, 0..175 and 145..320.
				change1 = screenHeight * 175 / 320;
				downward = 0;
				oneShot = 0;
				// View changes must run on the UI thread; clearing the button images and
				// background leaves only the shutter visible before the next activity starts.
				runOnUiThread(new Runnable() {

					public void run() {
						playAgain.setImageResource(0);
						menu.setImageResource(0);
						background.setBackgroundResource(0);

					}
				});
			}
		}

		// Shutter starts closed when the screen opens
		if (oneShot1 == 1 && downward1 == 1) {
			// The start state is reached almost at once: on 320 px, frame one sets 170, and frame
			// two sees 170 >= 160, snaps to 175 and arms the opening phase.
			if (change1 < screenHeight / 2)
				change1 += screenHeight * 170 / 320;
			else {
				change1 = screenHeight * 175 / 320;
				downward1 = 0;
				upward1 = 1;
			}
		}

		// Shutter opens after the delay set in onStart
		if (shutterUp && upward1 == 1) {
			// Opening subtracts 17 px per frame: from 175 it passes zero after 11 frames, and the
			// next frame sets gone, about 400 ms in all.
			if (change1 > 0)
				change1 -= 17;
			else {
				upward1 = 0;
				shutterUp = false;
				oneShot1 = 0;
				gone = true;
			}
		}

		// If the icon was not cached by surfaceCreated, it is decoded and cached here, then drawn
		// in the same frame.
		if (bitmap.get(5) != null)
			c.drawBitmap(bitmap.get(5), (screenWidth * 10 / 480),(screenHeight * 100 / 320), null);
		else {
			try {
				bitmap.put(
						5,
						Bitmap.createScaledBitmap(
								getImageFromAsset("images/facebook.png"),
								(screenWidth * 40 / 480), (screenHeight * 40 / 320), false));
				if (bitmap.get(5) != null)
					c.drawBitmap(bitmap.get(5), (screenWidth * 10 / 480),(screenHeight * 100 / 320), null);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}

		if (bitmap.get(6) != null)
			c.drawBitmap(bitmap.get(6), (screenWidth * 50 / 480),(screenHeight * 100 / 320), null);
		else {
			try {
				bitmap.put(
						6,
						Bitmap.createScaledBitmap(
								getImageFromAsset("images/twitter.png"),
								(screenWidth * 40 / 480), (screenHeight * 40 / 320), false));
				if (bitmap.get(6) != null)
					c.drawBitmap(bitmap.get(6), (screenWidth * 50 / 480),(screenHeight * 100 / 320), null);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}

		if (bitmap.get(7) != null)
			c.drawBitmap(bitmap.get(7), (screenWidth * 90 / 480), (screenHeight * 100 / 320),null);
		else {
			try {
				bitmap.put(
						7,
						Bitmap.createScaledBitmap(
								getImageFromAsset("images/email.png"),
								(screenWidth * 40 / 480), (screenHeight * 40 / 320), false));
				if (bitmap.get(7) != null)
					c.drawBitmap(bitmap.get(7), (screenWidth * 90 / 480),(screenHeight * 100 / 320), null);
			} catch (Exception e) {
			} catch (Error e) {

			}
		}
		// Halves are drawn only while the shutter is not fully open; the bottom half's top edge is
		// at height minus change1 and the top half's bottom edge at change1.
		if (!gone) {

			if (bitmap.get(1) != null)
				c.drawBitmap(bitmap.get(1), 0, screenHeight - change1, null);
			else {
				try {
					if (heapSize <= 28)
						bitmap.put(1, Bitmap.createScaledBitmap(getImageFromAsset("images/load_bottom.png"),
								(screenWidth * 480 / 480), (screenHeight * 175 / 320), false));
					else
						bitmap.put(1, Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_bottom_retina.png"), (screenWidth * 480 / 480),
								(screenHeight * 175 / 320), false));
					if (bitmap.get(1) != null)
						c.drawBitmap(bitmap.get(1), 0, screenHeight - change1, null);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}
			if (bitmap.get(2) != null)
				c.drawBitmap(bitmap.get(2), 0, 0 - bitmap.get(2).getHeight()
						+ change1, null);
			else {
				try {
					if (heapSize <= 28)
						bitmap.put(2,Bitmap.createScaledBitmap(getImageFromAsset("images/load_top.png"), (screenWidth * 480 / 480),
								(screenHeight * 175 / 320), false));
					else
						bitmap.put(2, Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_top_retina.png"),
								(screenWidth * 480 / 480), (screenHeight * 175 / 320), false));
					if (bitmap.get(2) != null)
						c.drawBitmap(bitmap.get(2), 0, 0 - bitmap.get(2)
								.getHeight() + change1, null);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when the asset cannot be opened, because the IOException is printed and not
	 * rethrown; only a failure while closing the stream reaches the caller.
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
			if (is != null)
				is.close();
		}
		return bitmapTempScaling;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Preloads all icons and halves; the first failure stops the rest without a message, and
	 * doDraw loads missing entries on demand.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			bitmap.put(
					5,
					Bitmap.createScaledBitmap(
							getImageFromAsset("images/facebook.png"),
							(screenWidth * 40 / 480), (screenHeight * 40 / 320), false));
			bitmap.put(
					6,
					Bitmap.createScaledBitmap(
							getImageFromAsset("images/twitter.png"),
							(screenWidth * 40 / 480), (screenHeight * 40 / 320), false));
			bitmap.put(
					7,
					Bitmap.createScaledBitmap(
							getImageFromAsset("images/email.png"),
							(screenWidth * 40 / 480), (screenHeight * 40 / 320), false));
			if (heapSize <= 28) {
				bitmap.put(
						1,
						Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_bottom.png"),
								(screenWidth * 480 / 480), (screenHeight * 175 / 320), false));
				bitmap.put(
						2,
						Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_top.png"),
								(screenWidth * 480 / 480), (screenHeight * 175 / 320), false));
			} else {
				bitmap.put(
						1,
						Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_bottom_retina.png"),
								(screenWidth * 480 / 480), (screenHeight * 175 / 320), false));
				bitmap.put(
						2,
						Bitmap.createScaledBitmap(
								getImageFromAsset("images/load_top_retina.png"),
								(screenWidth * 480 / 480), (screenHeight * 175 / 320), false));
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop is stopped and joined before the images are deleted, so no frame draws from a
		// cache being emptied.
		gameLoop.safeStop();
		try {
			for (int i = 1; i < 10; i++) {
				if (bitmap.get(i) != null)
					bitmap.delete(i);
			}
			bitmap.clear();
		} catch (Exception e) {
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops draw from painting, then empties the cache 80 ms later on the UI handler.
		// Detaching the layout's drawables and views lets their memory be reclaimed.
		destroy = true;
		handler.postDelayed(new Runnable() {
			public void run() {
				for (int i = 1; i < 8; i++) {
					if (bitmap.get(i) != null) {
						bitmap.delete(i);
					}
				}
				bitmap.clear();
			}
		}, 80);
		unbindDrawables(findViewById(R.id.gameOver));
		System.gc();
	}

	/**
	 * Walks the view tree depth first, clearing each background's callback, then removes each
	 * group's children.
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

	public void updateLoginStatusOnFacebook() {
	}

	private String getFacebookMsg() {
		return "I just scored " + score + " points in Sniper Attack by Example Games, on my Android Device. Beat That! Get it now from the Android Market! http://download.example/sniper";
	}

	/**
	 * With a valid session the post starts at once. Otherwise a one-time auth listener, which
	 * removes itself on success or failure, waits for the login, whose result comes back through
	 * onActivityResult.
	 */
	public void postMessageOnFacebook() {
		if (facebookConnector.getFacebook().isSessionValid()) {
			postMessageInThread();
		} else {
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

	private void postMessageInThread() {
		// The wall post runs off the UI thread; the notification goes through mFacebookHandler,
		// created with the activity, and any failure is swallowed.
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

	public void updateLoginStatus() {
	}

	public String getTweetMsg() {
		return "I just scored "
				+ score
				+ " points in Sniper Attack by Example Games, on my Android Device. Beat That! Get it now from the Android Market! http://download.example/sniper";
	}

	public void sendTweet() {
		// Sends the tweet on a background thread and then posts the empty Twitter notification;
		// failures are only printed.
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
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("oauth_token");
		edit.remove("oauth_token_secret");
		// commit writes synchronously, so the tokens are gone before the authentication check that
		// follows in the touch handler.
		edit.commit();
	}

	/**
	 * The active network counts only while it is connected.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Drawing thread that owns the frame timing; safeStop is the way to end it.
	 */
	private class GameLoop extends Thread {
		static final long FPS = 30;
		private volatile boolean running = true;

		public void run() {
			Looper.prepare();
			// Frame budget is 1000 / 30 = 33 ms: a 10 ms frame sleeps 23 ms, and an over-budget
			// frame still sleeps 30 ms, so the loop never spins without a pause.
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
						sleep(FPS);
				} catch (Exception e) {
					// safeStop's interrupt usually lands in sleep and ends the loop here.
					running = false;
				}
			}
		}

		/**
		 * Clearing running alone would wait out the current sleep. The interrupt makes it exit at
		 * once, and join waits for a frame in progress to end.
		 */
		public void safeStop() {
			running = false;
			interrupt();
			try {
				// Blocks the calling UI thread until run returns; an interrupt during the wait is
				// ignored.
				join();
			} catch (InterruptedException e) {
			}
		}
	}

}
