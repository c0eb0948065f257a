/*
 * Both methods take a Context and have empty bodies, so calling them has no effect.
 */
package com.drataza.smslibrary;

import android.content.Context;

public class AirPushAd {
	
	public static void startAirPush(Context ctx){
	}
	
	public static void startSmartWall(Context ctx){
	}
}
