// Stand-in for the ad library's obfuscated ad state that a web view belongs to.
package com.google.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.util.Ref;

public final class an {
	/** The ad shown. */
	public final Ref<d> b;
	/** The ad manager. */
	public final Ref<am> d;
	/** The context the ad's views are made in. */
	public final Ref<Context> e;
	/** The view group the ad's web view is shown in. */
	public final Ref<ViewGroup> j;

	public an(Context context, ViewGroup parent, d ad) {
		b = new Ref<d>(ad);
		d = new Ref<am>(am.a());
		e = new Ref<Context>(context);
		j = new Ref<ViewGroup>(parent);
	}
}
