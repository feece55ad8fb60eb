package com.mimeren.TellyZap_Lite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** Base of the tests' stand-ins for the host's providers that Robolectric lacks: each gives its query. */
public abstract class QueryOnlyProvider extends ContentProvider {
	public boolean onCreate() { return true; }
	public String getType(Uri uri) { return null; }
	public Uri insert(Uri uri, ContentValues v) { return null; }
	public int delete(Uri uri, String s, String[] a) { return 0; }
	public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
