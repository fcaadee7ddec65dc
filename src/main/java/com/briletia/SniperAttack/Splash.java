/*
 * Shows the splash screen for six seconds and then opens MainMenu, doing one-time setup on the
 * way. onStart counts launches in preferences, starts the ChartBooster session, fetches in-app
 * prices on a background task when online, picks a splash image by heap and screen size, and loads
 * saved settings and sounds. Results are kept in static fields shared with other screens. onPause
 * cancels the pending menu launch and finishes the activity, so the splash never comes back. The
 * spot task fills the static banner fields from a separate endpoint.
 */
package com.briletia.SniperAttack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Splash extends Activity implements SurfaceHolder.Callback{
	/**
	 * Defaults to on and is replaced by the saved "sound" preference the first time onStart runs
	 * in the process.
	 */
	public static boolean soundStatus=true;
	/**
	 * Statics live as long as the process, so this flag makes onStart read the saved settings only
	 * once.
	 */
	static boolean start=true;

	static int levelCompleted=0;
	
	
	/**
	 * Set from display metrics in onStart. surfaceChanged later overwrites screenHeight and
	 * screenWidth with the surface size.
	 */
	static float dpi = 0;
	static int screenHeight = 0, screenWidth = 0;
	
	/**
	 * Maximum heap in whole megabytes, set in onStart and used to choose the splash image.
	 */
	static double heapSize=0;
	
	static boolean civilianDialog=true;

	
	/**
	 * Each screen array has 40 entries, the same count as position.
	 */
	static int[] screen1X =	{133 ,173  ,299 ,133  ,351 ,273  ,173 ,325  ,	381 ,459  ,560 ,487  ,435 ,534  ,586 ,407  , 823 ,643  ,797 ,770  ,612 ,718  ,664 ,744  , 1068 ,906  ,984 ,854  ,932 ,1047  ,880 ,958  , 1265 ,1125  ,1308 ,1229  ,1151 ,1282  ,1125 ,1229};	
	static int[] screen1Y =	{177 ,260  ,344 ,449  ,524 ,614  ,710 ,794  , 129 ,189  ,325 ,668  ,428 ,535  ,805 ,278  , 136 ,177  ,286 ,570  ,445 ,420  ,625 ,780  , 184 ,228  ,348 ,438  ,528 ,609  ,648 ,768  , 129 ,328  ,268 ,418  ,508 ,628  ,718 ,778};	
	static int[] screen2X =	{274 ,354  ,139 ,274  ,179 ,314  ,139 ,314  , 474 ,530  ,474 ,394  ,570 ,474  ,394 ,570  , 690 ,610  ,738 ,690  ,778 ,650  ,738 ,650  , 915 ,1035  ,858 ,995  ,915 ,1035  ,858 ,955  , 1286 ,1207  ,1115 ,1287  ,1155 ,1207  ,1115 ,1247};	
	static int[] screen2Y =	{235 ,335  ,385 ,435  ,535 ,585  ,635 ,785  , 235 ,335  ,435 ,535  ,535 ,635  ,685 ,685  , 235 ,385  ,385 ,635  ,535 ,485  ,735 ,785  , 334 ,384  ,635 ,484  ,534 ,584  ,435 ,734  , 235 ,335  ,434 ,535  ,534 ,635  ,684 ,785};	
	static int[] screen3X =	{345 ,135  ,254 ,125  ,335 ,214  ,305 ,155  , 258 ,165  ,326 ,524  ,466 ,586  ,556 ,446  , 455 ,692  ,782 ,632  ,736 ,826  ,766 ,646  , 736 ,856  ,946 ,886  ,852 ,965  ,929 ,1058  , 1103 ,1222  ,1312 ,1202  ,1292 ,1083  ,1172 ,1262};	
	static int[] screen3Y =	{246 ,331  ,322 ,427  ,372 ,442  ,486 ,516  , 644 ,740  ,728 ,287  ,376 ,376  ,483 ,613  , 705 ,187  ,187 ,237  ,320 ,376  ,483 ,523  , 717 ,287  ,320 ,523  ,647 ,665  ,753 ,761  , 469 ,475  ,513 ,573  ,597 ,584  ,668 ,686};	
	static int[] screen4X =	{134 ,220  ,345 ,134  ,260 ,239  ,320 ,174  , 137 ,281  ,465 ,550  ,435 ,375  ,413 ,523  , 426 ,543  ,674 ,609  ,809 ,734  ,704 ,659  , 1055 ,945  ,975 ,901  ,1017 ,836  ,952 ,1038  , 1305 ,1215  ,1305 ,1104  ,1134 ,1279  ,1185 ,1299};
	static int[] screen4Y =	{137 ,175  ,196 ,297  ,273 ,443  ,587 ,592  , 765 ,760  ,116 ,200  ,236 ,276  ,437 ,581  , 755 ,751  ,137 ,289  ,270 ,217  ,297 ,747  , 143 ,177  ,297 ,448  ,452 ,607  ,611 ,614  , 116 ,196  ,276 ,284  ,456 ,461  ,619 ,623};
	static int[] screen5X =	{258 ,330  ,176 ,283  ,334 ,242  ,332 ,247  , 575 ,495  ,561 ,399  ,422 ,437  ,567 ,477  , 699 ,939  ,777 ,726  ,708 ,768  ,715 ,695  , 1013 ,885  ,949 ,1009  ,922 ,870  ,974 ,1002  , 1173 ,1118  ,1248 ,1185  ,1085 ,1191  ,1292 ,1242};
	static int[] screen5Y =	{775 ,702  ,583 ,524  ,401 ,331  ,261 ,189  , 800 ,706  ,617 ,584  ,496 ,391  ,371 ,246  , 797 ,692  ,693 ,641  ,501 ,402  ,314 ,149  , 767 ,702  ,616 ,560  ,366 ,333  ,301 ,152  , 709 ,641  ,624 ,571  ,373 ,309  ,301 ,193};
	static int[] screen6X =	{192 ,311  ,170 ,264  ,163 ,320  ,155 ,318  , 398 ,477  ,558 ,437  ,405 ,550  ,382 ,483  , 805 ,744  ,798 ,639  ,710 ,614  ,626 ,814  , 889 ,1035  ,917 ,973  ,885 ,1040  ,958 ,992  , 1196 ,1099  ,1262 ,1155  ,1247 ,1116  ,1237 ,1109};
	static int[] screen6Y =	{298 ,355  ,450 ,475  ,564 ,584  ,752 ,801  , 252 ,317  ,376 ,468  ,580 ,643  ,710 ,767  , 246 ,375  ,434 ,464  ,575 ,611  ,734 ,735  , 284 ,318  ,377 ,468  ,547 ,582  ,646 ,768  , 259 ,353  ,391 ,475  ,590 ,619  ,751 ,800};
	
	static Activity splashActivity;
	
	/**
	 * Holds the indexes 0 to 39, one for each entry of the screen arrays.
	 */
	static int[] position = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39};
	static int[] timePosition = new int[5];
	static int[] bulletPosition = new int[5];
	static int[] civilianPosition = new int[5];
	
	
	static int level=0,bulletPower=0,timePower=0,bullets=0,civilian=0,enemies=0;
	
	static int[] levelBulletPower;
	static int[] levelTimePower;
	static int[] levelBullet;
	static int[] levelCivilian;
	static int[] levelEnemy;
	
	static int[] levelId;
	static int[] levelScreen;
	static Levels levelList=null;
	
	
	static ChartBooster cb;
	LinearLayout spleshBack;
	Handler handler;
	Runnable showMenu;
	static int chkOfferClick=0;
	/**
	 * Each onStart appends nine empty strings to both lists. getJSONData then inserts server
	 * values ahead of them.
	 */
	static ArrayList<String> price = new ArrayList<String>();
	static ArrayList<String> promo_text = new ArrayList<String>();
	
	// spot AD
		static Drawable FULLADIMG; 
		static String FULLADSTR;
		static String FULLADAPPNAME;
		/**
		 * Stays 8 unless a banner response gives a parsable app.repeatCount.
		 */
		static int FULLADCOUNT=8;	
		static boolean moreApBool = true;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ChartBooster object is created here so the onStart, onResume, onPause and onStop
		// hooks can all use it.
		cb=new ChartBooster(this);
		setContentView(R.layout.splash_screen);
		splashActivity=this;	
	}
	static int chartCount = 0;
	static boolean shown = false;
	static boolean moreapps = false;

	protected void onStart() 
	{
		super.onStart();
		spleshBack = (LinearLayout)findViewById(R.id.splash);
		SharedPreferences sharedAdsRate = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editorAdsRate=sharedAdsRate.edit();
		// Counts splash launches. A first install reads 0 and stores 1.
		int noOFSplashAd = sharedAdsRate.getInt("AdsRate", 0);
		noOFSplashAd++;
		editorAdsRate.putInt("AdsRate", noOFSplashAd);
		editorAdsRate.commit();
		cb.start(this);
		cb.cache("SA_More_Apps");
		cb.cache("SA_4thEV_LevelCompl_Fail");
		
		
		// Prices are fetched only with a connected network. Otherwise the lists keep their empty
		// placeholders.
		if(checkInternetConnection())//Get the price from server.
		{
			loadPrices lprice = new loadPrices();
			lprice.execute("");
		}
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		dpi=metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		    // whole megabytes of the maximum heap
		    heapSize= Runtime.getRuntime().maxMemory()/1048576;
		    
		    
		try
		{
			// The large image needs more than 28 MB of heap and at least 480x320 dp. Example:
			// 960x640 pixels at density 2.0 is 480x320 dp, which passes.
			if(heapSize>28 && screenHeight/dpi>=320 && screenWidth/dpi>=480)
			{
			    try {
					spleshBack.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/splash_retina.png"))); 
				} 
			    catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				try {
					spleshBack.setBackgroundDrawable(new BitmapDrawable(getImageFromAsset("images/splash.png"))); 
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			    
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e){
			
		}
		
		SurfaceView surface = (SurfaceView)findViewById(R.id.surfaceView1);
		// The surface is drawn on top with a transparent format, and registering the callback lets
		// surfaceChanged update the screen size.
		surface.setZOrderOnTop(true);
		surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
		surface.getHolder().addCallback(this);
		// Nine placeholders make indexes 0 to 8 readable before, or without, a server response.
		price.add("");
		price.add("");
		price.add("");
		price.add("");
		price.add("");
		price.add("");
		price.add("");
		price.add("");
		price.add("");
		
		promo_text.add("");
		promo_text.add("");
		promo_text.add("");
		promo_text.add("");
		promo_text.add("");
		promo_text.add("");
		promo_text.add("");
		promo_text.add("");
		promo_text.add("");
		
		if(start)
		{
			SharedPreferences sharedData = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			soundStatus=sharedData.getBoolean("sound",true);
			LevelSelect.levelCompleted=sharedData.getInt("levelAccom",0);
			start=false;
		}
		
		// Sounds are initialised only while SoundManager does not report loaded as 1, so returning
		// to the splash does not reload them.
		if(SoundManager.loaded!=1)
		{
			SoundManager soundManager = SoundManager.getInstance();
			soundManager.initSounds(getApplicationContext());
			soundManager.loadSounds();
		}
		
		handler = new Handler();
        // The Runnable is kept in showMenu so onPause can remove it before the 6000 ms delay ends.
        handler.postDelayed(showMenu = new Runnable() 
        {
			@Override
			public void run() 
			{
				startActivity(new Intent(getApplicationContext(),MainMenu.class));
	    		// Passing 0, 0 turns off the transition animation into the menu.
	    		overridePendingTransition(0, 0);
			}
		}, 6000);
	}

	protected void onResume()
	{
		super.onResume();
		cb.resume(this);
	}
	
	protected void onStop() 
	{
		super.onStop();
		cb.stop(this);
	}
	
	protected void onPause() 
	{
		super.onPause();
		cb.pause(this);
		// Starting MainMenu also pauses this activity. Removing the callback and finishing means
		// leaving early skips the menu launch, and the splash is never returned to.
		handler.removeCallbacks(showMenu);
		finish();
	}
	
		
    protected void onDestroy() 
    {
		super.onDestroy();
		// Dropping the background here lets the large splash bitmap be released with the activity.
		spleshBack.setBackgroundDrawable(null);  
		unbindDrawables(findViewById(R.id.splash));
	}

	/**
	 * Walks the view tree depth first and clears drawable callbacks so drawables do not keep views
	 * alive. Children are handled before removeAllViews detaches them.
	 */
	private void unbindDrawables(View view) 
	{
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	            unbindViewReferences(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}

	private static void unbindViewReferences(View view) 
	{
	    // Each reset is wrapped because some views reject listeners. For example, AdapterView
	    // throws on setOnClickListener.
	    try {
	        view.setOnClickListener(null);
	    } catch (Throwable t) {
	    //do nothing
	    }
	    try {
	        view.setOnTouchListener(null);
	    } catch (Throwable t) {
	    //do nothing
	    }
	    Drawable d = view.getBackground();

	    if (d != null) {
	        d.setCallback(null);
	    }
	    if(view instanceof ImageView){
	        ImageView iv = (ImageView) view;
	        d = iv.getDrawable();
	        if(d!= null)
	            d.setCallback(null);
	        iv.setImageDrawable(null);
	        iv.setBackgroundDrawable(null);
	    }
	}
		

	/**
	 * Runs getJSONData off the UI thread. Any exception is swallowed, and nothing is done with the
	 * result.
	 */
	class loadPrices extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			try
			{
				getJSONData(null);
			}
			catch(Exception e)
			{
			}
			return null;
		}
		@Override
	    protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
		}


	}

	public void getJSONData(String jsonResponse) 
	{
		// The base address comes from the "server" preference, with a built-in default, and the
		// fixed path and query are appended.
		String searchUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("server", "http://203.0.113.10") + "/inapp-android/script-app-inapps.php?aid=10004";
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		// The 5000 ms connect and read timeouts keep the background task from blocking for long on
		// a slow server.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		try
		{

			HttpGet httpGet = new HttpGet(searchUrl);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			jsonResponse = httpClient.execute(httpGet, responseHandler);
		}
		catch(ConnectTimeoutException e)
		{
			// A timeout clears the response. Other failures keep the argument, which is null when
			// called from loadPrices, so parsing is skipped.
			jsonResponse = null;
			e.printStackTrace();
		}
		catch(Exception e)
		{
		}
		if (jsonResponse != null)
		{
			JSONArray data = null;
			JSONParser parser = new JSONParser();
			try 
			{
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				// If parsing fails or "data" is missing, data stays null. The loop below then
				// throws, the outer catch takes it, and both lists stay unchanged.
				data = (JSONArray)jsonObject.get("data");
			}
			catch (Exception e) 
			{
				Log.v("TEST", "Exception: " + e.getMessage());
			}
			
			String str_price = "null",str_promotional="null";
			int count=0;
			try
			{
				for(Object obj : data)	
				{
					try
					{
						// A missing key gives null from get, and toString then throws. The entry
						// is then stored as the text "null".
						str_price = ((JSONObject) obj).get("inAppPrice").toString();
					}
					catch(NullPointerException e)
					{
						str_price = "null";
					}
					
					
					try
					{
						str_promotional = ((JSONObject) obj).get("inAppPromoText").toString();
					}
					catch(NullPointerException e)
					{
						str_promotional = "null";
					}
					
					// add(count, ...) inserts rather than replaces. Two server items with nine
					// placeholders give [p0, p1, "", ...], eleven entries.
					promo_text.add(count,str_promotional);
					price.add(count,str_price);
					count++;
				}
			}
			catch(Exception e)
			{
			}
		}
	}

	
	/**
	 * Loads the full-page banner into the static FULLAD fields off the UI thread, and only when
	 * online.
	 */
	class spot extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... params) {
			if(checkInternetConnection())
			{	
				fullPageBannerAD();
			}
			return null;
		}
		 @Override
		    protected void onPostExecute(String result) {
		        super.onPostExecute(result);

		    }
	}
	
	/**
	 * True only when there is an active network that also reports itself connected.
	 */
	public boolean checkInternetConnection() {//Checking the Internet Availability.
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
	
	public void surfaceCreated(SurfaceHolder holder) 
	{
		
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The surface size replaces the display metrics values from onStart and may be smaller
		// when system bars take space.
		screenHeight=height;
		screenWidth=width;
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	/**
	 * Decodes an asset with RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
	 * Returns null if the open fails, and the close in finally ignores the null stream.
	 */
	private Bitmap getImageFromAsset(String strName) throws IOException {
		AssetManager assetManager = getApplicationContext().getAssets();

		InputStream istr = null;
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 1;
		opt.inDither = false;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inTempStorage = new byte[16 * 1024];
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			istr = assetManager.open(strName);
			bitmap = BitmapFactory.decodeStream(istr, null, opt);
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try{
				istr.close();
			}
			catch(Exception e){
				
			}
		}
		return bitmap;
	}
	
	
	// for spot art AD
		public static void fullPageBannerAD(){
				
				// The banner request uses 10-second timeouts. Any failure leaves bannerResponse
				// null, and then nothing is parsed or changed.
				String bannerResponse=null;
				try {
					String adUrl = "http://203.0.113.10/spot-ad-andr/script-ad-banners.php?aid=10003";
					HttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParam = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParam, 10000);
					HttpConnectionParams.setSoTimeout(httpParam, 10000);
					HttpGet httpGet = new HttpGet(adUrl);
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					bannerResponse = httpClient.execute(httpGet,responseHandler);
				}
				catch(Exception e)
				{
					bannerResponse = null;
					e.printStackTrace();
				}
				
				JSONArray bannerArr = null;
				JSONParser bannerParser = new JSONParser();
				
				if(bannerResponse != null)
				{
					try 
					{
						JSONObject jsonObject = (JSONObject) bannerParser.parse(bannerResponse);
						Object banners = jsonObject.get("data");
						
						Object appObject = jsonObject.get("app");//fullscreen count
						// repeatCount is read before bannerArr is set. If it is missing or not a
						// number, bannerArr stays null and no banner fields change.
						FULLADCOUNT = Integer.parseInt(((JSONObject) appObject).get("repeatCount").toString());
						bannerArr = (JSONArray) banners;
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					
					JSONObject item = null;
					String imgUrl = null;
					try
					{
						// Every pass overwrites the same statics, so only the last banner is kept.
						// With three banners, the third one's link, image and name remain.
						for(Object obj : bannerArr)
						{
							try{
								FULLADSTR = ((JSONObject)obj).get("linkurl").toString();
							}
							catch(Exception e){
								FULLADSTR = null;
								e.printStackTrace();
							}
							try{
								imgUrl = ((JSONObject)obj).get("imageurl").toString();
							}
							catch(Exception e){
								imgUrl = null;
								e.printStackTrace();
							}
							try{
								item = (JSONObject) obj;
								FULLADAPPNAME =  item.get("name").toString();
							}
							catch(Exception e){
								FULLADAPPNAME = "";
								e.printStackTrace();
							}
							
		
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}				
		
		            InputStream is = null;
		            try 
		            {
			            // If no image URL was found, new URL(null) throws MalformedURLException
			            // and FULLADIMG keeps its previous value.
			            URL url = new URL(imgUrl);
			            is = (InputStream) url.getContent();
			            FULLADIMG= Drawable.createFromStream(is, "spot_icon");
		            }
		            catch(MalformedURLException e){
		                e.printStackTrace();
		            }
		            catch(IOException io){
		                io.printStackTrace();
		                }           
		            finally{
		                try{
		                    if(is != null) is.close();
		                }
		                catch(Exception e){}
		            }
					
					// Asks for a collection after the image download so its temporary buffers can
					// be reclaimed.
					System.gc();
				
			}
	    	}	
}
