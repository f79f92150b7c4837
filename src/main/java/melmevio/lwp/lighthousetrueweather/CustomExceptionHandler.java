package melmevio.lwp.lighthousetrueweather;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {


	private Thread.UncaughtExceptionHandler defaultUEH;
	private Context context;
	private String localPath="/mnt/sdcard/beauty/";

	public CustomExceptionHandler(Context ctx) 
	{
		// Creates the report directory up front; mkdirs also creates any missing parents.
		File f = new File(localPath);
		f.mkdir();
		f.mkdirs();

		context = ctx;
		// The handler in place at construction; every crash is passed on to it after the report is
		// written.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void uncaughtException(Thread t, Throwable e) {
		/* Now Lets create an actual report */
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();


		if (localPath != null) {
			writeToFile(stacktrace);
		} // end of if

		defaultUEH.uncaughtException(t, e);


	}

	public void writeToFile(String stacktrace) {


		try {
			CheckPath();

			// The file is named by the current date and FileWriter truncates, so a later crash
			// that day replaces the earlier report. Slashes of the locale's date format become dashes.
			String filename = DateFormat.getDateInstance().format(new Date()).replace('/', '-');
			BufferedWriter bos = new BufferedWriter(new FileWriter(
					localPath  + filename));


			bos.append(stacktrace);
			bos.flush();
			bos.close();
			Toast.makeText(this.context,stacktrace,Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void CheckPath() {
		File f = new File(this.localPath);
		f.mkdir();
		f.mkdirs();
	}	

}
