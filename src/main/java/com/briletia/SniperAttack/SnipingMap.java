/*
 * Moves a map image in response to tilt-style acceleration and keeps it partly on screen. Callers
 * set the acceleration with setAccel and the screen size with setScreenSize, then call
 * updatePhysics repeatedly. Each update uses the wall-clock time since the previous call to
 * integrate acceleration into velocity, and velocity into the map offset. It then clamps the
 * offset and publishes it in mapPixelX and mapPixelY.
 */
package com.briletia.SniperAttack;

public class SnipingMap {
    private int mapWidth;
    private int mapHeight;
    private int screenWidth;
    private int screenHeight;
    private float accelX,accelY;
    public float mapPixelX,mapPixelY;
    private float velocityX,velocityY;
    private final float pixelsPerMeter = 50;
    private volatile long lastTimeMs = -1;
    
    
    int stop;
	public SnipingMap(int mapPixelWidth, int mapPixelHeight) {
        mapWidth = mapPixelWidth;
        mapHeight = mapPixelHeight;
	}
    public void setAccel(float x, float y) {
       accelX = x;
       accelY = y;
    }
    public void setScreenSize(int pixelWidth, int pixelHeight) {
        screenWidth = pixelWidth;
        screenHeight = pixelHeight;
    }
    /**
     * The first call only records the time and leaves the offset unchanged. Example: with an
     * elapsed time of 20 ms and accelX of 2, velocity grows by 20*2/1000*50 = 2.
     */
    public void updatePhysics() {
        final float lScreenWidth = screenWidth;
        final float lScreenHeight = screenHeight;
        float lmapX = mapPixelX;
        float lmapY = mapPixelY;                       
        float lVelocityX = velocityX;
        float lVelocityY = velocityY;
		float lAccelX = accelX;
		// The Y axis is inverted and biased by +3, so a zero input still pulls the map along Y.
		float lAccelY = -(accelY)+3;
		final long curTime = System.currentTimeMillis();
		if (lastTimeMs < 0){
			lastTimeMs = curTime;
		}
		else{
			final long elapsedMs = curTime - lastTimeMs;
			lastTimeMs = curTime;
			// When stop is nonzero, velocity and position are frozen, but the clamps below still
			// run.
			if(stop==0)
			{
				
			
			lVelocityX += (elapsedMs * lAccelX / 1000.0f)*pixelsPerMeter;
			lVelocityY += (elapsedMs * lAccelY / 1000.0f)*pixelsPerMeter;
			
			lmapX += (elapsedMs * lVelocityX / 1000.0f)*pixelsPerMeter;
			lmapY += (elapsedMs * lVelocityY / 1000.0f)*pixelsPerMeter;
			}
			// Keep the map within an eighth of the screen vertically and a quarter horizontally
			if(lmapY<0-mapHeight+lScreenHeight-(lScreenHeight/8))
			{
				lmapY = 0-mapHeight+lScreenHeight-(lScreenHeight/8);
			}
			 if( lmapY > 0+(lScreenHeight/8)){
					 
					lmapY = 0+(lScreenHeight/8);
			 } 
			 if( lmapX < 0-mapWidth+lScreenWidth-(lScreenWidth/4)){
					 
					lmapX = 0-mapWidth+lScreenWidth-(lScreenWidth/4);
			 } 
			 if( lmapX > 0+(lScreenWidth/4)){
					 
					lmapX = 0+(lScreenWidth/4);
			 } 
			mapPixelX = lmapX;
			mapPixelY = lmapY;  
		}
    }
	
   
}
