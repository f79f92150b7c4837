/*
 * Holds process-wide static flags and a run counter kept in the default shared preferences under
 * prfRunCount. OnStart installs a custom uncaught-exception handler once per process, guarded by a
 * static flag. isSecondRun only reads the counter. WriteRunCount increments it at most once per
 * process and reports whether an earlier run had been recorded.
 */
package melmevio.lwp.lighthousetrueweather;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class App extends Application
{
	public static boolean onStartRuunedinThisApp = false;
	
	public static void OnStart(Context ctx)
	{	
		if (onStartRuunedinThisApp == false) {
			
			try {
				Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(ctx.getApplicationContext()));
			} catch (Exception e) {
				;
			};
			
			if (isSecondRun(ctx)) {
				
			};
			
			onStartRuunedinThisApp = true;
		}
	}

	public static boolean isSecondRun(Context ctx) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		int runcount = sharedPref.getInt("prfRunCount", 0);
		return (runcount>0);
	}

	public static boolean wasWriteCount = false;
	public static boolean WriteRunCount(Context ctx) {
		if (!wasWriteCount) {

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
			int runcount = sharedPref.getInt("prfRunCount", 0);


			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("prfRunCount", runcount+1); 
			editor.commit(); 

			wasWriteCount = true;

			// Returns the count read before the increment: the very first call sees 0 and returns
			// false, while later processes see 1 or more and return true.
			return (runcount>0);
		};

		return false;
	};
	
	public static boolean ReloadPrefs = false;
};
