/*
 * Shows a list of apps fetched as a JSON array from the server named in the "server" preference,
 * and opens an app's Play store page when its row is tapped. onCreate wires the close button and
 * the row click, checks for an active network, then fetches on a plain thread with 10-second
 * connect and read timeouts. The parsed array, or null on any failure, is posted through handler
 * to showApps on the main thread. showApps then either shows the no-internet text or sets an
 * adapter over the array, with icons loaded by MaImageLoader. Close and Back both lead to
 * MainMenu.
 */
package com.briletia.SniperAttack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The more-apps screen: the maker's apps from the server's list, each opening its store page.
 */
public class Example extends Activity {
	ListView list;
	TextView noInternet;
	/**
	 * Set only by showApps on the main thread; the row click and the adapter both read it.
	 */
	JSONArray apps;
	MaImageLoader imageLoader;
	/**
	 * Created while the activity is constructed on the main thread, so its posts run on the main
	 * looper.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_apps);
		list = (ListView) findViewById(R.id.ListViewId);
		noInternet = (TextView) findViewById(R.id.textNoInternet);
		imageLoader = new MaImageLoader(this);
		findViewById(R.id.btnMoreAppsClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backToMenu();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
						+ ((JSONObject) apps.get(position)).get("Download_Link").toString().trim())));
			}
		});
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no connected network the text shows and no fetch starts, so the list never gets an
		// adapter.
		if (network == null || !network.isConnected()) {
			noInternet.setVisibility(View.VISIBLE);
			return;
		}
		final String url = PreferenceManager.getDefaultSharedPreferences(this).getString("server", "http://203.0.113.10")
				+ "/kindle_fl/sniper-android.json";
		new Thread() {
			public void run() {
				JSONArray result = null;
				try {
					HttpClient client = new DefaultHttpClient();
					HttpParams httpParams = client.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);
					// Any failure leaves result null: a timeout, a status of 300 or above from
					// BasicResponseHandler, unparsable JSON, or a top-level value that is not an
					// array and fails the cast.
					result = (JSONArray) new JSONParser().parse(client.execute(new HttpGet(url), new BasicResponseHandler()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A final copy, so the posted Runnable can capture it.
				final JSONArray loaded = result;
				handler.post(new Runnable() {
					public void run() {
						showApps(loaded);
					}
				});
			}
		}.start();
	}

	private void showApps(JSONArray loaded) {
		// A null result from the fetch takes the same path as having no network.
		if (loaded == null) {
			noInternet.setVisibility(View.VISIBLE);
			return;
		}
		apps = loaded;
		noInternet.setVisibility(View.GONE);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return apps.size();
			}

			public Object getItem(int position) {
				return apps.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				// Only a null view is inflated; a reused row has every field set again, so it
				// never shows the previous app's text.
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.listitem, parent, false);
				JSONObject app = (JSONObject) apps.get(position);
				// String.valueOf turns a missing key into the text "null" instead of throwing.
				imageLoader.DisplayImage(String.valueOf(app.get("App_Icon")), (ImageView) view.findViewById(R.id.avatar));
				((TextView) view.findViewById(R.id.username)).setText(String.valueOf(app.get("App_Name")));
				((TextView) view.findViewById(R.id.message)).setText(String.valueOf(app.get("App_Desc")));
				return view;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * MainMenu starts with no transition animation and this screen finishes, so Back from the menu
	 * does not come here.
	 */
	private void backToMenu() {
		startActivity(new Intent(getApplicationContext(), MainMenu.class));
		overridePendingTransition(0, 0);
		finish();
	}
}
