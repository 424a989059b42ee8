/*
 * Logs the user in through two requests. loginWithDefaults first posts fixed app credentials to
 * get a session id, stores it as sid and enables the login button; if remembering is on and both
 * saved fields are non-blank, it also fills the form and calls login. login posts the account,
 * password and that sid. On success it stores the returned name and opens HistoryActivity, and any
 * other outcome sends an analytics event, shows a toast and re-enables the button. The button
 * handler saves preferences before calling login, and the reset menu item repeats the session
 * step.
 */
package tw.com.zalvonor.bikerker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class LoginActivity extends BaseActivity {

	private AQuery ajax;

	EditText accountInput;
	EditText passwordInput;
	CheckBox rememberBox;
	Button loginButton;
	/**
	 * Session id from loginWithDefaults, null after that request fails; it is sent with each login
	 * and also stored in preferences for HistoryActivity.
	 */
	String sid;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_login);

		// The indicator stays on until the session request started by loginWithDefaults returns.
		setSupportProgressBarIndeterminateVisibility(true);

		accountInput = (EditText) findViewById(R.id.account);
		passwordInput = (EditText) findViewById(R.id.password);
		rememberBox = (CheckBox) findViewById(R.id.remember);
		loginButton = (Button) findViewById(R.id.login_button);

		ajax = new AQuery(this);
		loginWithDefaults();
		loginButton.setOnClickListener(new View.OnClickListener() {

			public void onClick (View v) {
				setSupportProgressBarIndeterminateVisibility(true);
				String account = accountInput.getText().toString();
				String passwd = passwordInput.getText().toString();
				// A blank account or password stops here and turns the indicator back off, since
				// no request is sent.
				if (StringUtil.isBlank(account) || StringUtil.isBlank(passwd)) {
					Toast.makeText(LoginActivity.this, getString(R.string.toast_empty_input), Toast.LENGTH_SHORT).show();
					setSupportProgressBarIndeterminateVisibility(false);
					return;
				}
				// Preferences are written before the request, so the account is saved even if the
				// login then fails.
				SharedPreferences.Editor editor = Utils.getEditor(LoginActivity.this);
				editor.putString("account", account);
				// Only a checked box stores the password; unchecking it removes any saved one.
				if (rememberBox.isChecked()) {
					editor.putBoolean("remember", true);
					editor.putString("password", passwd);
				} else {
					editor.putBoolean("remember", false);
					editor.remove("password");
				}
				editor.commit();
				login(account, passwd);
			}
		});
	}

	// obtains a session id with the app account, then logs in with the remembered credentials if any
	private void loginWithDefaults () {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("account", "YOUR_APP_ACCOUNT");
		args.put("passwd", "YOUR_APP_PASSWORD");
		ajax.ajax(getString(R.string.defaultUrl), args, JSONArray.class, new AjaxCallback<JSONArray>() {

			public final void callback (String url, JSONArray json, AjaxStatus status) {
				setSupportProgressBarIndeterminateVisibility(false);
				try {
					// The session id is the retVal of the first array element. A null or malformed
					// response goes to the catches below, which clear sid and show the failure
					// toast.
					sid = json.getJSONObject(0).getString("retVal");
					Utils.putString(LoginActivity.this, "sid", sid);
					loginButton.setEnabled(true);
					SharedPreferences preferences = Utils.getPreferences(LoginActivity.this);
					// remember defaults to true, so a first run with nothing saved reaches the
					// blank check and returns without logging in.
					boolean remember = preferences.getBoolean("remember", true);
					if (remember) {
						String account = preferences.getString("account", null);
						String password = preferences.getString("password", null);
						if (StringUtil.isBlank(account) || StringUtil.isBlank(password)) return;
						accountInput.setText(account);
						passwordInput.setText(password);
						login(account, password);
					} else {
						// The checkbox is unchecked only when remembering was stored as false.
						rememberBox.setChecked(false);
					}
				} catch (JSONException e) {
					sid = null;
					Toast.makeText(LoginActivity.this, getString(R.string.toast_login_fail), Toast.LENGTH_SHORT).show();
				} catch (NullPointerException e) {
					sid = null;
					Toast.makeText(LoginActivity.this, getString(R.string.toast_login_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Disables the button while the request runs. Each handled failure re-enables it, and success
	 * leaves it disabled as HistoryActivity starts.
	 */
	final void login (String account, String passwd) {
		loginButton.setEnabled(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("phone", account);
		args.put("passwd", passwd);
		// sid is sent as is, including null when the session step failed.
		args.put("sid", sid);
		ajax.ajax(getString(R.string.loginUrl), args, JSONArray.class, new AjaxCallback<JSONArray>() {

			public final void callback (String url, JSONArray json, AjaxStatus status) {
				setSupportProgressBarIndeterminateVisibility(false);
				try {
					JSONObject data = json.getJSONObject(0);
					int code = data.getInt("retCode");
					if (code == 1) {
						JSONObject retVal = data.getJSONObject("retVal");
						// Only the cn field of retVal is kept, stored under name.
						Utils.putString(LoginActivity.this, "name", retVal.getString("cn"));
						startActivity(new Intent(LoginActivity.this, HistoryActivity.class));
					} else {
						EasyTracker easyTracker = EasyTracker.getInstance(LoginActivity.this);
						// The same event, toast and re-enable run for a code other than 1, for
						// malformed JSON and for a null response.
						easyTracker.send(MapBuilder.createEvent("login", "login_fail", "", 0l).build());
						Toast.makeText(LoginActivity.this, getString(R.string.toast_error_input), Toast.LENGTH_SHORT).show();
						loginButton.setEnabled(true);
					}
				} catch (JSONException e) {
					EasyTracker easyTracker = EasyTracker.getInstance(LoginActivity.this);
					easyTracker.send(MapBuilder.createEvent("login", "login_fail", "", 0l).build());
					Toast.makeText(LoginActivity.this, getString(R.string.toast_error_input), Toast.LENGTH_SHORT).show();
					loginButton.setEnabled(true);
				} catch (NullPointerException e) {
					EasyTracker easyTracker = EasyTracker.getInstance(LoginActivity.this);
					easyTracker.send(MapBuilder.createEvent("login", "login_fail", "", 0l).build());
					Toast.makeText(LoginActivity.this, getString(R.string.toast_error_input), Toast.LENGTH_SHORT).show();
					loginButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getSupportMenuInflater().inflate(R.menu.login, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
		case R.id.reset:
			// Requests a new session, which can also start the automatic login again when
			// credentials are remembered.
			loginWithDefaults();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
