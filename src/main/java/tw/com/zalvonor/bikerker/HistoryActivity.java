/*
 * Shows a ride history screen. On creation it asks the server for the account's cards, using the
 * stored account and session id, and fills a spinner with them. Each spinner selection asks for
 * that card's records through one shared callback, which inflates a numbered row per matching ride
 * into the card container. The card adapter exists only after the card response succeeds, so a
 * selection before then clears the container and stops. Both callbacks switch the progress
 * indicator and toggle between no_data_container and no_data on empty or failed results.
 */
package tw.com.zalvonor.bikerker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class HistoryActivity extends BaseActivity {

	List<HistoryEntry> entries = new ArrayList<HistoryEntry>();
	AQuery ajax;
	/**
	 * Assigned in onCreate after the spinner listener is registered; the listener reads it only
	 * once an adapter exists, which happens after this field is set.
	 */
	AjaxCallback<JSONObject> ajaxCallback;
	ViewGroup cardContainer;
	Spinner cardSpinner;
	/**
	 * Stays null until the card list request succeeds, which is what the selection listener checks
	 * for.
	 */
	ArrayAdapter cardAdapter;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_history);

		cardContainer = (ViewGroup) findViewById(R.id.cards);
		cardSpinner = (Spinner) findViewById(R.id.card_spinner);
		cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
				// Old rows are cleared first so switching cards never leaves the previous card's
				// rides showing, even if the new request fails.
				cardContainer.removeAllViews();
				if (cardAdapter == null) return;
				// Items are the EasyCard instances added by the card callback; the request is
				// keyed by the card id, not the displayed number.
				String cid = ((EasyCard) cardAdapter.getItem(position)).cardId;
				SharedPreferences preferences = Utils.getPreferences(HistoryActivity.this);
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("cid", cid);
				args.put("sid", preferences.getString("sid", null));
				setSupportProgressBarIndeterminateVisibility(true);
				// The response arrives in ajaxCallback, which turns the progress indicator off
				// again.
				ajax.ajax(getString(R.string.goodUrl), args, JSONObject.class, ajaxCallback);
			}

			public void onNothingSelected (AdapterView<?> parent) {
			}
		});

		ajax = new AQuery(this);
		ajaxCallback = new AjaxCallback<JSONObject>() {

			public final void callback (String url, JSONObject json, AjaxStatus status) {
				try {
					// A null json throws NullPointerException here, which the catch below handles
					// the same way as malformed JSON.
					int code = json.getInt("retCode");
					if (code == 1) {
						JSONArray data = json.getJSONArray("retVal");
						// Counts only rows actually added, for the sequence numbers and the empty
						// check after the loop.
						int counter = 0;
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						for (int i = 0; i < data.length(); i++) {
							JSONObject node = data.getJSONObject(i);
							// Only records whose mtyp is 2 become rows; skipped records do not
							// advance the numbering.
							if (node.getInt("mtyp") != 2) continue;
							// rsna and rdat fill the station_from text, while sna and tdat fill
							// station_to, each through the same station format resource.
							String oStation = getString(R.string.station,
							                            node.getString("rsna"),
							                            formatDate(node.getString("rdat")));
							String nStation = getString(R.string.station,
							                            node.getString("sna"),
							                            formatDate(node.getString("tdat")));
							// bike number is hexadecimal, ride time is given in seconds
							String bike = getString(R.string.bike_info,
							                        Integer.parseInt(node.getString("bno"), 16),
							                        Integer.parseInt(node.getString("rsec")) / 60,
							                        node.getString("ramt"));
							// A blank start string ends the loop, so any later records are not
							// shown.
							if (StringUtil.isBlank(oStation)) {
								break;
							}
							// The row is inflated with a null parent, so addView gives it the
							// container's default layout params.
							View view = inflater.inflate(R.layout.ride_summery, null);
							((TextView) view.findViewById(R.id.seq)).setText(String.valueOf(++counter));
							((TextView) view.findViewById(R.id.station_from)).setText(Html.fromHtml(oStation));
							((TextView) view.findViewById(R.id.station_to)).setText(Html.fromHtml(nStation));
							((TextView) view.findViewById(R.id.bike_info)).setText(Html.fromHtml(bike));
							cardContainer.addView(view);
						}
						// No rows hides the list area and shows the no_data message; otherwise it
						// does the reverse.
						if (counter == 0) {
							findViewById(R.id.no_data_container).setVisibility(View.GONE);
							findViewById(R.id.no_data).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.no_data_container).setVisibility(View.VISIBLE);
							findViewById(R.id.no_data).setVisibility(View.GONE);
						}
					} else if (code == 0) {
						// retCode 0 shows the no-data state, and codes other than 0 or 1 leave
						// both views as they were.
						findViewById(R.id.no_data_container).setVisibility(View.GONE);
						findViewById(R.id.no_data).setVisibility(View.VISIBLE);
					}
				} catch (JSONException | NullPointerException e) {
					findViewById(R.id.no_data_container).setVisibility(View.GONE);
					findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				}
				// Reached after success and after either caught failure.
				setSupportProgressBarIndeterminateVisibility(false);
			}
		};
		// Only the shared history callback carries this header; the card-list request below uses
		// its own callback without it.
		ajaxCallback.header("User-Agent", getString(R.string.useragent));

		setSupportProgressBarIndeterminateVisibility(true);
		SharedPreferences preferences = Utils.getPreferences(this);
		Map<String, Object> args = new HashMap<String, Object>();
		// The account and sid are read from preferences that LoginActivity writes, and are null if
		// it has not stored them.
		args.put("phone", preferences.getString("account", null));
		args.put("sid", preferences.getString("sid", null));
		ajax.ajax(getString(R.string.getCardUrl), args, JSONObject.class, new AjaxCallback<JSONObject>() {

			public final void callback (String url, JSONObject json, AjaxStatus status) {
				try {
					int code = json.getInt("retCode");
					if (code == 1) {
						// A new adapter is built for each successful response; setting it on the
						// spinner normally selects position 0, which starts the history request
						// for the first card.
						cardAdapter = new ArrayAdapter(HistoryActivity.this, android.R.layout.simple_spinner_dropdown_item);
						JSONArray data = json.getJSONArray("retVal");
						for (int i = 0; i < data.length(); i++) {
							JSONObject node = data.getJSONObject(i);
							String cardNo = node.getString("cno");
							String cardId = node.getString("cid");
							String cardType = node.getString("ctyp");
							cardAdapter.add(new EasyCard(HistoryActivity.this, cardNo, cardId, cardType));
						}
						cardSpinner.setAdapter(cardAdapter);
					}
				} catch (JSONException | NullPointerException e) {
					// A failed card list shows the no-data state, while a retCode other than 1
					// leaves the spinner empty and the views unchanged.
					findViewById(R.id.no_data_container).setVisibility(View.GONE);
					findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				}
				setSupportProgressBarIndeterminateVisibility(false);
			}
		});
	}

	/**
	 * Reparses a yyyyMMddHHmmss stamp and returns it as yyyy/MM/dd HH:mm:ss. Unparseable input
	 * returns an empty string.
	 */
	static String formatDate (String _date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
		Date date;
		String dateString = "";
		try {
			date = sdf.parse(_date);
			// Unlike the parser, the output format uses the default locale.
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			dateString = sdf.format(date);
		} catch (ParseException e) {
		}
		return dateString;
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getSupportMenuInflater().inflate(R.menu.history, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
		case R.id.clear_credential:
			// Removes the saved account, password and remember flag but keeps sid, then opens
			// MainActivity without finishing this activity.
			Utils.getEditor(this).remove("account").remove("password").remove("remember").commit();
			startActivity(new Intent(this, MainActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and finishes this activity
			// along with any others above it. Returning true consumes the key, so the default back
			// handling does not run.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Spinner item that pairs a card id with its display text. ArrayAdapter shows toString, so
	 * cards of type "1" get the easycard label in front of their number.
	 */
	static class EasyCard {
		private String cardNo;
		public String cardId;
		private String cardType;
		/**
		 * Kept only for string resource lookup in toString.
		 */
		private HistoryActivity activity;

		EasyCard (HistoryActivity activity, String cardNo, String cardId, String cardType) {
			this.activity = activity;
			this.cardNo = cardNo;
			this.cardId = cardId;
			this.cardType = cardType;
		}

		@Override
		public String toString () {
			if (cardType.equals("1")) {
				return activity.getString(R.string.easycard) + " " + cardNo;
			} else {
				return cardNo;
			}
		}
	}
}
