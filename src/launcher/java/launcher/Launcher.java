/*
 * The host's part of a start, under Robolectric (the app's host here): it starts the listings
 * site's stand-in (stubs/listings) on this machine and points the JVM's HTTP proxy at it, launches
 * the manifest's launcher activity, lets its start-up work finish, then prints what the screen
 * shows and the app's log. Run it with the README's start command.
 */
package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import listings.ListingsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private static HttpServer site;

	/** Starts the listings site's stand-in once, and sends the app's HTTP requests to it. */
	public static synchronized HttpServer startSite() throws Exception {
		if (site == null) {
			site = ListingsSite.start(0, Paths.get("stubs", "listings", "listings.txt"));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		}
		return site;
	}

	/** Runs the UI thread's queue until done holds, for at most 20 seconds. */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean())
				return true;
		}
		return false;
	}

	/** Waits until the latest dialog (the app's "Loading" progress dialog) is gone. */
	public static boolean awaitDialog() throws InterruptedException {
		return await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
	}

	@Test
	public void start() throws Exception {
		startSite();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, intent).setup().get();
		awaitDialog();
		System.out.println("== Screen: " + main.getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("== Log");
		String tag = app.getPackageName().substring(app.getPackageName().lastIndexOf('.') + 1);
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.tag.startsWith(tag))
				System.out.println(item.tag + ": " + item.msg);
		site.stop(0);
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String what = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : v instanceof ImageView && ((ImageView) v).getDrawable() != null ? " (image)" : "";
		if (!id.isEmpty() || !what.isEmpty())
			System.out.println(indent + v.getClass().getSimpleName() + id + what + (v.isEnabled() ? "" : " (disabled)"));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
