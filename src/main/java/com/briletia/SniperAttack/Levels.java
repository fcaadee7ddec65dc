/*
 * Holds level data: four fixed pairs of X and Y integer arrays, one pair per screen, plus string
 * lists filled one entry at a time through the set methods. Each of the eight arrays has 40
 * entries, so entry i of a screen's X array pairs with entry i of its Y array, and position lists
 * the indices 0 to 39. Only setTotal replaces a value; the other setters append.
 */
package com.briletia.SniperAttack;

import java.util.ArrayList;

public class Levels {
	/**
	 * Paired by index with screen1Y.
	 */
	int[] screen1X={133,173,299,133,351,273,173,325,381,459,
			560,487,435,534,586,
			407,823,643,797,770,612,718,664,744,
			1068,906,984,854,932,
			1047,880,958,1265,1125,1308,1229,
			1151,1282,1125,1229};
	
	int[] screen1Y={177,260,344,449,524,614,710,794,
			129,189,325,668,428,535,805,
			278,136,177,286,570,445,420,625,780,
			184,228,348,438,528,
			609,648,768,
			129,328,268,418,508,628,718,778};
	
	int[] screen2X={274,354,139,274,179,314,139,314,474,530,
			474,394,570,474,394,570,
			690,610,738,690,778,650,738,650,
			915,1035,858,995,915,1035,858,955,
			1286,1207,1115,1287,1155,1207,1115,1247};
			
		
	int[] screen2Y={235,335,385,435,535,585,635,785,
			235,335,435,535,535,635,685,685,
			235,385,385,635,535,485,735,785,
			334,384,635,484,534,584,435,734,
			235,335,434,535,534,635,684,785};
			
	
	int[] screen3X={345,135,254,125,335,214,305,155,
			258,165,326,
			524,466,586,556,446,455,
			692,
			782,632,736,826,766,646,736,856,
			946,886,852,965,929,1058,1103,1222,1312,1202,
			1292,1083,1172,1262};
		
	int[] screen3Y={246,331,322,427,372,442,486,516,
			644,740,728,
			287,376,376,483,613,705,
			187,
			187,237,320,376,483,523,
			717,287,320,523,647,665,753,761,
			469,475,513,573,597,584,668,686};
			
	
	int	[] screen4X={134,220,345,134,260,239,320,174,
			137,281,
			465,550,435,375,
			413,523,426,
			543,674,609,
			809,734,704,659,
			1055,945,975,
			901,1017,836,952,1038,
			1305,1215,1305,1104,1134,1279,
			1185,1299};
	
	int[] screen4Y={137,175,196,297,273,443,587,592,
			765,760,
			116,200,236,
			276,
			437,581,755,
			751,137,
			289,270,217,
			297,747,
			143,177,297,
			448,452,607,611,
			614,116,196,276,
			284,456,461,619,623};
			


	/**
	 * Indices 0 to 39, one for each entry of every screen array.
	 */
	int[] position = new int[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,
			25,26,27,28,29,30,31,32,33,34,35,36,37,38,39};
	private ArrayList<String> id;
	private ArrayList<String> enemy;
	private ArrayList<String> bullets;
	private ArrayList<String> screen;
	private ArrayList<String> timePower;
	private ArrayList<String> bulletPower;
	private int total;
	
	/**
	 * All lists start empty, and total starts at 0.
	 */
	public Levels(){
		id = new ArrayList<String>();
		enemy = new ArrayList<String>();
		bullets = new ArrayList<String>();
		screen = new ArrayList<String>();
		timePower = new ArrayList<String>();
		bulletPower = new ArrayList<String>();
	}

	/**
	 * Returns the live list, so later appends are visible to the caller, and changes the caller
	 * makes are seen here.
	 */
	public ArrayList<String> getBulletPower() {
		return bulletPower;
	}

	/**
	 * Appends rather than replaces; calling it twice adds two entries.
	 */
	public void setBulletPower(String bullet) {
		bulletPower.add(bullet);
	}

	public ArrayList<String> getTimePower() {
		return timePower;
	}

	public void setTimePower(String timePow) {
		timePower.add(timePow);
	}

	public ArrayList<String> getScreen() {
		return screen;
	}

	public void setScreen(String screen) {
		this.screen.add(screen);
	}

	public ArrayList<String> getBullets() {
		return bullets;
	}

	public void setBullets(String bullet) {
		bullets.add(bullet);
	}

	public ArrayList<String> getId() {
		return id;
	}

	public void setId(String id) {
		this.id.add(id);
	}

	public ArrayList<String> getEnemy() {
		return enemy;
	}

	public void setEnemy(String ene) {
		enemy.add(ene);
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	
}
