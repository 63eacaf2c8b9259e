/*
 * Answers device and build questions: Android API level checks against Build.VERSION.SDK_INT,
 * whether given packages are installed, and build flavour flags computed from fixed string
 * comparisons. Every package check funnels through hasPackage(Context, String), and the
 * context-free variant uses the global context from G, reporting false when none is available. The
 * class also holds mutable static switches that other code can set.
 */
package com.zenlebex.youjia.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import zenlebex.G;

public class VersionUtils {
	
	public static boolean has360() {
		return hasPackage("com.qihoo360.mobilesafe");
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasJinshan() {
		return hasPackage("com.ijinshan.mguard");
	}

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasLBE() {
		return hasPackage("com.lbe.security");
	}

	public static boolean hasQQpimsecure() {
		return hasPackage("com.tencent.qqpimsecure");
	}

	public static boolean hasFroyo() {
		// Can use static final constants like FROYO, declared in later versions
		// of the OS since they are inlined at compile time. This is guaranteed behavior.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasIceCreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static AlertDialog.Builder builder(Activity context) {
		// On Ice Cream Sandwich and later the dialog uses the Holo light theme; the two-argument
		// constructor needs API 11, which the TargetApi annotation covers.
		if (hasIceCreamSandwich()) {
			return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);		
		} else {
			return new AlertDialog.Builder(context);
		}
	}

	public static boolean hasPackage(Context context, String packageName) {
		boolean appInstalled = false;  
		try {  
		    // getApplicationInfo throws when the package is not installed, so reaching the next
		    // line means it exists; any exception yields false.
		    context.getPackageManager().getApplicationInfo(packageName, 0);  
		    appInstalled = true;  
		} catch(Exception e) {  
		    appInstalled = false;  
		}  
		return appInstalled; 
	}
	
	public static boolean hasPackage(String packageName) {
		Context context = G.ctxOrNull();
		// Without an application context no lookup is possible, so the answer is false.
		if (context == null) return false;
		return hasPackage(context, packageName);
	}

	/** 是否是专用版 */
	public static boolean IS_FOR_DEMO = false;

	/** 是否开启消息中心 */
	public static boolean ENABLE_MESSAGE_CENTER = true;

  public static boolean IS_NNEZ;
  public static final boolean IS_YUNS;

  static {
    // Both operands are fixed literals, so these flags and the isEAP, isExp, isGA and isVIP
    // results are the same on every run.
    IS_NNEZ = "nnez".equalsIgnoreCase("zskb");
    IS_YUNS = "yuns".equalsIgnoreCase("zenlebex");
  }

  public static boolean isEAP() {
    return isExp() || "zskb".equals("eap");
  }

  public static boolean isExp() {
    return "zskb".equals("exp");
  }

  public static boolean isGA() {
    return "zenlebexGa".equalsIgnoreCase("zenlebexGa");
  }

  /* VIP edition */

  public static boolean isVIP() {
    return "zenlebexVip".equalsIgnoreCase("zenlebexGa");
  }


  private static boolean sIsFromMain = false;

  public static void setIsFromMain(boolean isFromMain) {
    sIsFromMain = isFromMain;
  }

  /* MIUI */
	private static boolean sIsMIUIV5Checked = false;
	private static boolean sIsMIUIV5 = false;

	private static boolean sIsSmartBarChecked = false;
	private static boolean sHasSmartBar = false;
}
