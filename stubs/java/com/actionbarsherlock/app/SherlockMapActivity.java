// Stand-in for ActionBarSherlock's SherlockMapActivity (its maps plugin is not served): a MapActivity that hands the action bar to the real ActionBarSherlock.
package com.actionbarsherlock.app;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.MapActivity;

/**
 * Unlike ActionBarSherlock's own class, this stub forwards no lifecycle callbacks or options-menu
 * preparation to the wrapped ActionBarSherlock.
 */
public abstract class SherlockMapActivity extends MapActivity implements ActionBarSherlock.OnCreateOptionsMenuListener, ActionBarSherlock.OnOptionsItemSelectedListener {

	private ActionBarSherlock sherlock;

	protected final ActionBarSherlock getSherlock() {
		if (sherlock == null)
			sherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
		return sherlock;
	}

	public void requestWindowFeature(long featureId) {
		getSherlock().requestFeature((int) featureId);
	}

	@Override
	public void setContentView(int layoutResId) {
		getSherlock().setContentView(layoutResId);
	}

	public MenuInflater getSupportMenuInflater() {
		return getSherlock().getMenuInflater();
	}

	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		getSherlock().setProgressBarIndeterminateVisibility(visible);
	}

	@Override
	public void invalidateOptionsMenu() {
		getSherlock().dispatchInvalidateOptionsMenu();
	}

	@Override
	public final boolean onCreateOptionsMenu(android.view.Menu menu) {
		return getSherlock().dispatchCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
		return getSherlock().dispatchOptionsItemSelected(item);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
