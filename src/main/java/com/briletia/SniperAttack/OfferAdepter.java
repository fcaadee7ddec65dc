/*
 * Builds a list adapter of app offers from a JSON array text, where each offer has an app id,
 * name, description, icon, store id and a reward power with a quantity. The constructor parses the
 * response and reads the app ids stored one per line in the private file offernames.txt into
 * chkOffer. It then fills parallel lists with unviewed offers first and viewed ones after. getView
 * binds a row from those lists by position and attaches a click handler. While
 * Splash.chkOfferClick is below 3 and the offer is unflagged, a click marks it viewed, appends its
 * id to the file, adds its quantity to a BOUGHT_ preference and opens the store page.
 */
package com.briletia.SniperAttack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class OfferAdepter extends BaseAdapter{
	/**
	 * The seven lists are parallel, so index i in each describes the same offer; every add or
	 * clear must touch all of them, and getCount uses the size of title.
	 */
	private List<Integer> app_id=new ArrayList<Integer>();
	private List<String> title=new ArrayList<String>();
	private List<String> discription=new ArrayList<String>();
	private List<String> icon=new ArrayList<String>();
	private List<Integer> powerId=new ArrayList<Integer>();
	private List<Integer> powerQty=new ArrayList<Integer>();
	private List<String> downloadLink=new ArrayList<String>();
	public Activity context;
	public LayoutInflater inflater; 
	public MaImageLoader imageLoader; 
	
	/**
	 * One flag per JSON entry, indexed by App_ID minus one, where 1 means viewed; because it is
	 * sized by the entry count, ids must run from 1 to that count, so with 5 entries id 5 uses
	 * slot 4.
	 */
	private int[] chkOffer;
	public OfferAdepter(Activity context, String response) {
		 this.context=context;
		 inflater = ( LayoutInflater )context.
                 getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		 
		 List<Integer> app_id_org=new ArrayList<Integer>();
		 List<String> title_org=new ArrayList<String>();
		 List<String> discription_org=new ArrayList<String>();
		 List<String> icon_org=new ArrayList<String>();
		 List<Integer> powerId_org=new ArrayList<Integer>();
		 List<Integer> powerQty_org=new ArrayList<Integer>();
		 List<String> downloadLink_org=new ArrayList<String>();

		 JSONArray arr=null;
		 JSONParser parser=new JSONParser();
		 // kept across entries: a failed parse reuses the previous entry's value
		 int power_id=0;
		 int power_qty=0;
		 try{
			 // The cast expects the top-level JSON value to be an array; if parsing or the cast
			 // fails, arr and chkOffer stay null.
			 arr=(JSONArray)parser.parse(response);
			 chkOffer=new int[arr.size()];
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 
		 // mark offers already viewed, as stored in offernames.txt
		 DataInputStream in = null;
		 try{
				FileInputStream fis = context.openFileInput("offernames.txt");
			    in = new DataInputStream(fis);
			    BufferedReader br = new BufferedReader(new InputStreamReader(in));
			    String strLine;
			    
			    while ((strLine = br.readLine()) != null)   {
			    	// Each stored line is an app id, so a line "3" sets chkOffer[2]; if the file
			    	// does not exist yet, openFileInput throws and all flags stay 0, and a line
			    	// that fails to parse stops reading the remaining lines.
			    	chkOffer[Integer.parseInt(strLine)-1]=1;
			        System.out.println("strLine:::::::::::::::::::::::::::::::::::::::::::::::::::"+strLine);
			    }
	    }catch (Exception e){
	    	e.printStackTrace();
	    }finally{
	    	try{
	    		if(in!=null) in.close();
	    	}catch (Exception e){}
	    }
		 
		  try{
			  for(Object data:arr)
				{
				  
				  // These defaults stand when a key is missing or unparseable: get returns null,
				  // toString then throws, and the catch keeps id 0 or the literal text "null".
				  int id=0; 
				  String name="null";
				  String desc="null";
				  String img="null";
				  String url="null";
				  
				  try{
					  id=Integer.parseInt(((JSONObject) data).get("App_ID").toString());
				  }catch (Exception e) {
					  e.printStackTrace();
				  }
				  
				  try{
					  name=((JSONObject) data).get("App_Name").toString();
				  }catch (Exception e) {
					  e.printStackTrace();
				  }
				
				  try{
					  desc=((JSONObject) data).get("App_Desc").toString();
					}catch (Exception e) {
					    e.printStackTrace();
					}
				  
				  try{
					  img=((JSONObject) data).get("App_Icon").toString();
					}catch (Exception e) {
					    e.printStackTrace();
					}
				  
				  try{
					  url=((JSONObject) data).get("Download_Link").toString();
					}catch (Exception e) {
					    e.printStackTrace();
					}
				  
				  try{
					  power_id=Integer.parseInt(((JSONObject) data).get("PowerId").toString());
				  }catch (Exception e) {
					  e.printStackTrace();
				  }
				  
				  try{
					  power_qty=Integer.parseInt(((JSONObject) data).get("PowerQty").toString());
				  }catch (Exception e) {
					  e.printStackTrace();
				  }
				  
				  
				  // An id outside 1 to the entry count throws here; the outer catch takes it, so
				  // that entry and every later one are left out of the lists.
				  if(chkOffer[id-1]==1)
				  {
					  app_id_org.add(id);
					  title_org.add(name);
					  discription_org.add(desc);
					  icon_org.add(img);
					  downloadLink_org.add(url);
					  powerId_org.add(power_id);
					  powerQty_org.add(power_qty);
				  }else{
					  app_id.add(id);
					  title.add(name);
					  discription.add(desc);
					  icon.add(img);
					  downloadLink.add(url);
					  powerId.add(power_id);
					  powerQty.add(power_qty);  
				  }
				  // A new loader is made for each entry and only the last one is kept; getView
				  // uses it to fetch icons, and it is null if the array is empty.
				  imageLoader=new MaImageLoader(context);
				  Thread.sleep(30);
				}
	
				  // viewed offers go to the end of the list
				  for(int i=0;i<app_id_org.size();i++)
				  {
					  // Viewed offers keep their JSON order behind the unviewed ones, so ids 1, 2,
					  // 3 with only 2 viewed end up ordered 1, 3, 2.
					  app_id.add(app_id_org.get(i));
					  title.add(title_org.get(i));
					  discription.add(discription_org.get(i));
					  icon.add(icon_org.get(i));
					  downloadLink.add(downloadLink_org.get(i));
					  powerId.add(powerId_org.get(i));
					  powerQty.add(powerQty_org.get(i));
				  }
				  
				  app_id_org.clear();
				  title_org.clear();
				  discription_org.clear();
				  icon_org.clear();
				  downloadLink_org.clear();
				  powerId_org.clear();
				  powerQty_org.clear();
				  System.gc();

			  }catch(Exception e)
		  {
			  e.printStackTrace();
		  }
	}
	

	@Override
	public int getCount() {
		// Row count follows title, which grows in step with the other lists.
		return title.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new row is inflated and styled only once; a recycled row already carries its holder in
		// its tag, so the sizing and fonts below are skipped for it.
		ViewHolder holder=null;
		if(view==null)
		{
			holder=new ViewHolder();
			
			view = inflater.inflate(R.layout.offeradepter, null);
			holder.lmain=(LinearLayout)view.findViewById(R.id.lmain);
			
			try{
	            // The retina background is picked only when Splash reports a heap over 28 and both
	            // screen-to-dpi ratios reach 320 and 480; any Error thrown while loading it is
	            // swallowed, leaving the row without a background.
	            if(Splash.heapSize>28.0 && Splash.screenHeight/Splash.dpi >= 320 && Splash.screenWidth/Splash.dpi >= 480){
	                holder.lmain.setBackgroundResource(R.drawable.listing_retina);
	            }else{
	                holder.lmain.setBackgroundResource(R.drawable.listing);
	            }
	        }catch(Error e){
	               
	        }

			// Sizes scale against a 320-pixel-high baseline, so on a 640-pixel screen the row is
			// 160 high and the logo square is 120.
			holder.lmain.getLayoutParams().height = (Splash.screenHeight*80/320);
			holder.imgViewLogo = (ImageView) view.findViewById(R.id.imageViewLogo);
			holder.text = (TextView) view.findViewById(R.id.textView1);
			holder.powerLogo = (ImageView) view.findViewById(R.id.imageView1);
			holder.txtViewTitle = (TextView) view.findViewById(R.id.title);
			holder.txtViewDescription = (TextView) view.findViewById(R.id.desc);
			holder.txtReward = (TextView) view.findViewById(R.id.power);
			holder.imgViewLogo.getLayoutParams().height=holder.imgViewLogo.getLayoutParams().width = (Splash.screenHeight*60/320);
			Typeface font = Typeface.createFromAsset(context.getAssets(), "Helvetica.ttf");
			holder.txtViewTitle.setTypeface(font);
			holder.txtReward.setTypeface(font);
			// Text sizes scale with the width-to-dpi ratio over 320, so a ratio of 640 gives sizes
			// 26 for the reward, 20 for the title and 14 for the description.
			holder.txtReward.setTextSize(13.0f*(Splash.screenWidth/Splash.dpi)/320.0f);
			holder.txtViewTitle.setTextSize(10.0f*(Splash.screenWidth/Splash.dpi)/320.0f);
			holder.txtViewDescription.setTextSize(7.0f*(Splash.screenWidth/Splash.dpi)/320.0f);
			LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        // The left margin puts the text at 323/480 of screen width, which is 323 px on a
	        // 480-px-wide screen.
	        textParam.setMargins((Splash.screenWidth*323)/480,(Splash.screenHeight*5)/320, 0, 0);
	        holder.text.setTextSize(12.0f*(Splash.screenWidth/Splash.dpi)/480.0f);
	        holder.text.setGravity(Gravity.CENTER);
	        holder.text.setLayoutParams(textParam);
			

			
			view.setTag(holder);
		}
		
		try{
			// The holder is read back from the tag for fresh and recycled rows alike, so the
			// binding below works the same for both.
			holder=(ViewHolder)view.getTag();
			try{
				imageLoader.DisplayImage(icon.get(position),holder.imgViewLogo);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			holder.txtViewTitle.setText(title.get(position).trim());
			holder.txtViewDescription.setText(discription.get(position).trim());
			// Only power ids 1 to 6 set a label and icon; any other id leaves whatever text and
			// icon a recycled row showed before.
			if(powerId.get(position)==1)
			{
				holder.txtReward.setText( " "+String.valueOf(powerQty.get(position))+" Time Power");
				holder.powerLogo.setBackgroundResource(R.drawable.ic_time);
			}
			if(powerId.get(position)==2)
			{
				holder.txtReward.setText( " "+String.valueOf(powerQty.get(position))+" Bullets");
				holder.powerLogo.setBackgroundResource(R.drawable.ic_bullet);
			}
			if(powerId.get(position)==3)
			{
				holder.txtReward.setText( " "+String.valueOf(powerQty.get(position))+" Larger Scope");
				holder.powerLogo.setBackgroundResource(R.drawable.ic_zoom);
			}
			if(powerId.get(position)==4)
			{
				holder.txtReward.setText( " "+String.valueOf(powerQty.get(position))+" Night Vision");
				holder.powerLogo.setBackgroundResource(R.drawable.ic_night);
			}
			if(powerId.get(position)==5)
			{
				holder.txtReward.setText( " "+String.valueOf(powerQty.get(position))+" Full View");
				holder.powerLogo.setBackgroundResource(R.drawable.ic_whole);
			}
			if(powerId.get(position)==6)
			{
				holder.txtReward.setText( " "+String.valueOf(powerQty.get(position))+" Locate Enemy");
				holder.powerLogo.setBackgroundResource(R.drawable.ic_locate);
			}
			
			// viewed offers are shown faded
			if(chkOffer[app_id.get(position)-1]==1)
    	    {
				// fillAfter keeps the row at half opacity after the animation ends.
				holder.alphaAnimation= new AlphaAnimation(0.0f, 0.5f);
        	    holder.alphaAnimation.setFillAfter(true);
        	    holder.lmain.startAnimation(holder.alphaAnimation);
    	    }else{

				// A 1.0-to-1.0 animation is still run so that a recycled row that was faded
				// returns to full opacity.
				holder.alphaAnimation= new AlphaAnimation(1.0f, 1.0f);
				holder.alphaAnimation.setFillAfter(true);
				holder.lmain.startAnimation(holder.alphaAnimation);
    	    }
			
			// The listener is replaced on every bind and captures this bind's position, so it
			// always acts on the offer currently shown.
			holder.lmain.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The reward path needs both a click count below 3 and an unviewed offer; the
					// count is saved under chkOfferClick so it outlasts this screen.
					if(Splash.chkOfferClick<3 && chkOffer[app_id.get(position)-1]==0)
				    {
						Splash.chkOfferClick=Splash.chkOfferClick+1;
				    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				    	settings.edit().putInt("chkOfferClick",Splash.chkOfferClick).commit();
				    	// The flag is set in memory at once, so a repeated tap takes the else
				    	// branch; the file append runs 100 ms later on this thread's handler.
				    	chkOffer[app_id.get(position)-1]=1;
				    	new Handler().postDelayed(new Runnable() {
			        	   public void run() {
			     				try{
			     					File f=new File(context.getFilesDir()+File.separator+"offernames.txt");
			            			// Appending one id per line keeps the same format the
			            			// constructor reads back.
			            			BufferedWriter output = new BufferedWriter(new FileWriter(f,true));
			            			output.write(app_id.get(position).toString());
			            			output.newLine();
			            			output.flush();
			            			output.close();
			        		    }catch (Exception e){}
			     		   }
			        		 }, 100 );
				    	
				        SharedPreferences tmp_settings = PreferenceManager.getDefaultSharedPreferences(context);
				          SharedPreferences.Editor data = tmp_settings.edit();
				          // The quantity is added to the stored total for that power, so
				          // BOUGHT_BULLET at 10 plus an offer of 5 becomes 15; all of these edits
				          // are committed together below.
				          if(powerId.get(position)==1)
				          {
				        	  int time=tmp_settings.getInt("BOUGHT_TIME", 0);
				        	  data.putInt("BOUGHT_TIME",powerQty.get(position)+time);
				          }
				          if(powerId.get(position)==2)
				          {
				        	  int bullet=tmp_settings.getInt("BOUGHT_BULLET", 0);
				        	  data.putInt("BOUGHT_BULLET",powerQty.get(position)+bullet);
				          }
				          if(powerId.get(position)==3)
				          {
				        	  int zoom=tmp_settings.getInt("BOUGHT_ZOOM", 0);
				        	  data.putInt("BOUGHT_ZOOM", powerQty.get(position)+zoom);
				          }
				          if(powerId.get(position)==4)
				          {
				        	  int night=tmp_settings.getInt("BOUGHT_NIGHT", 0);
				        	  data.putInt("BOUGHT_NIGHT",powerQty.get(position)+night);
				          }
						  if(powerId.get(position)==5)
						  {
							  int whole=tmp_settings.getInt("BOUGHT_WHOLE", 0);
				        	  data.putInt("BOUGHT_WHOLE",powerQty.get(position)+whole);				          
						  }
						  if(powerId.get(position)==6)
						  {
							  int locate=tmp_settings.getInt("BOUGHT_LOCATE", 0);
				        	  data.putInt("BOUGHT_LOCATE",powerQty.get(position)+locate);				          
						  }
				          data.commit();
				          
				          // The store page opens 500 ms after the reward is saved, using the
				          // trimmed downloadLink as the app id in the details URL.
				          new Handler().postDelayed(new Runnable() {
				        	   public void run() {
		           					context.startActivity(new Intent(Intent.ACTION_VIEW, 
	           				            Uri.parse("https://play.google.com/store/apps/details?id="+downloadLink.get(position).trim())));
				        	   }
				          }, 500 );
				          
				          
				    }else{
				    	// A viewed offer just reopens its store page with no reward; an unviewed
				    	// offer reached after the count hits 3 gets only the limit dialog.
				    	if(chkOffer[app_id.get(position)-1]==1)
				    	{
	           				context.startActivity(new Intent(Intent.ACTION_VIEW, 
	        				            Uri.parse("https://play.google.com/store/apps/details?id="+downloadLink.get(position).trim())));
				    	}else{
				    		 AlertDialog.Builder builder = new AlertDialog.Builder(context);  
									builder.setMessage(
										"You've Reached Your Daily Limit for Viewing App Profiles. Please Come Back Tomorrow to View More App Profiles & Earn Free Powers.")
									  .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
											 dialog.dismiss();
											}
											});
									
									AlertDialog alert = builder.create();
									alert.show();	
				    	}
				    }
				}
			});
			
			
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e)
		{
			e.printStackTrace();
		}
		return view;
	}
	/**
	 * Empties all seven lists so that getCount returns 0, and drops the context and inflater;
	 * chkOffer and imageLoader are left as they are.
	 */
	public void clearData()
	{
		try{
			
			app_id.clear();
			title.clear();
			discription.clear();
			icon.clear();
			powerId.clear();
			powerQty.clear();
			downloadLink.clear();
			
			context=null;
			inflater=null;
			System.gc();
		}catch(Exception e){}
	}
	/**
	 * Holds a row's views once they are found, so that rebinding a recycled row skips
	 * findViewById.
	 */
	public static class ViewHolder {
		Button btnView;
		TextView text;
		TextView txtReward;
		ImageView imgViewLogo;
		ImageView powerLogo;
		LinearLayout lmain;
		TextView txtViewTitle;
		AlphaAnimation alphaAnimation;
		TextView txtViewDescription;
	}

}
