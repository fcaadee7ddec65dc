/*
 * Wraps a single static SoundPool that maps small integer indices to loaded sound IDs. initSounds
 * must run first, because every other method uses the pool, map and context it creates. loadSounds
 * fills indices 1 to 9 from fixed asset files, while addSound maps any resource. playSound looks
 * an index up and plays it at the current music-stream level. getInstance returns a lazily created
 * object, although all state and methods are static.
 */
package com.briletia.SniperAttack;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class SoundManager 
{
	/**
	 * Set to 1 by loadSounds and to 0 by unload; it reads 1 even if some assets failed to load.
	 */
	static int loaded=0;
	private static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static AudioManager  mAudioManager;
	private static Context mContext;
	private static SoundManager _instance;
	private SoundManager()
	{	
	}
	public static synchronized SoundManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new SoundManager();
		}
		return _instance;
	}
	public static void initSounds(Context theContext)
	{ 
		mContext = theContext;
		// Allows up to 10 simultaneous streams on the music stream, with a sample-rate quality of
		// 0.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	public static void addSound(int Index,int SoundID)
	{
		// The pool ID returned by load is stored under Index, and a repeated Index replaces the
		// earlier mapping without unloading it.
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}  
	public static void loadSounds()
	{
		  AssetFileDescriptor afd = null;		
		  // Each asset gets its own try block, so a missing file only leaves its index unmapped
		  // and the rest still load.
		  try {
			  afd = mContext.getAssets().openFd("sounds/buttonTapSound.mp3");
			  mSoundPoolMap.put(9, mSoundPool.load(afd, 1));
			  afd.close();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
		  try {
			  afd = mContext.getAssets().openFd("sounds/Door.mp3");
			  mSoundPoolMap.put(8, mSoundPool.load(afd, 1));
			  afd.close();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
		  

		try {
			afd = mContext.getAssets().openFd("sounds/gunDisplaySound.mp3");
			mSoundPoolMap.put(3, mSoundPool.load(afd, 1));
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			afd = mContext.getAssets().openFd("sounds/beep.mp3");
			mSoundPoolMap.put(1, mSoundPool.load(afd, 1));
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			afd = mContext.getAssets().openFd("sounds/chainGun.mp3");
			mSoundPoolMap.put(2, mSoundPool.load(afd, 1));
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			afd = mContext.getAssets().openFd("sounds/killSound.mp3");
			mSoundPoolMap.put(4, mSoundPool.load(afd, 1));
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			afd = mContext.getAssets().openFd("sounds/reloadSound.mp3");
			mSoundPoolMap.put(5, mSoundPool.load(afd, 1));
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			afd = mContext.getAssets().openFd("sounds/shootSound.mp3");
			mSoundPoolMap.put(6, mSoundPool.load(afd, 1));
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			afd = mContext.getAssets().openFd("sounds/victory.mp3");
			mSoundPoolMap.put(7, mSoundPool.load(afd, 1));
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		loaded=1;
	}
	/**
	 * Priority is 1 and loop is 0, so the sound plays once, and speed is the playback rate. An
	 * unmapped index makes get return null, and the resulting exception is swallowed, so nothing
	 * plays.
	 */
	public static void playSound(int index, float speed)
	{
		try
		{float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, speed);}
		catch(Exception e){}
	}
	/**
	 * The id is a SoundPool stream ID returned by play, not a map index.
	 */
	public static void stopSound(int id){
		mSoundPool.stop(id);
	}
	/**
	 * Frees the sample for index but keeps its map entry. It also clears the singleton and the
	 * loaded flag, so a later getInstance creates a fresh object.
	 */
	public static void unload(int index)
	{
		mSoundPool.unload(mSoundPoolMap.get(index));
		mAudioManager.unloadSoundEffects();
		_instance = null; 
		loaded = 0;
	}
}
