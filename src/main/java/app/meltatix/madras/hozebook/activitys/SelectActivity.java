/*
 * Runs a country, then state, then city picker whose levels all show in one RecyclerView through
 * the shared mainList that the adapter was built on. Countries come from the database; states and
 * cities come from the bundled iranCities.json asset, and only a country equal to the fixed name
 * checked in setCountry opens the state and city levels. Any other country shows a free-text panel
 * instead. The field type records the current level and decides what the search box filters and
 * where back goes. Each path ends by returning country, state and city extras with RESULT_OK.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.SelectCountryAdapter;
import app.meltatix.madras.hozebook.interfaces.SelectCountryListener;
import app.meltatix.madras.hozebook.models.CountryModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectActivity extends AppCompatActivity implements View.OnClickListener {

    ProgressDialog dialog;

    RelativeLayout mainParent, foreignStateParent;
    TextView submitText;
    EditText cityEdit;

    AppCompatImageView back;
    TextView title;

    RecyclerView countryRV;
    EditText text_search;

    SelectCountryAdapter countryAdapter;

    /**
     * Backing list handed to the adapter; every level change or filter clears and refills this
     * same instance, then calls notifyDataSetChanged, so it must never be reassigned.
     */
    List<CountryModel> mainList = new ArrayList<>();
    List<CountryModel> countryList = new ArrayList<>();
    List<CountryModel> tempCountryList = new ArrayList<>();

    List<CountryModel> stateList = new ArrayList<>();
    List<CountryModel> tempStateList = new ArrayList<>();

    List<CountryModel> cityList = new ArrayList<>();
    List<CountryModel> tempCityList = new ArrayList<>();

    String selectedCountry = "";
    String selectedState = "";
    String selectedCity = "";

    /**
     * Current level, one of "country", "state" or "city"; the search filter and backClicked both
     * switch on it.
     */
    String type = "country";

    boolean iranSelected = false;
    DatabaseManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        findViews();

        // Shows the progress dialog after 50 ms and calls init 100 ms after that, so the dialog is
        // on screen before the database read and adapter setup run on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(SelectActivity.this);
                dialog.setMessage(getResources().getString(R.string.progress_message));
                dialog.setCancelable(false);
                dialog.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                }, 100);
            }
        }, 50);
    }

    private void findViews() {
        mainParent = findViewById(R.id.mainParent);
        foreignStateParent = findViewById(R.id.foreignStateParent);
        submitText = findViewById(R.id.submitText);
        cityEdit = findViewById(R.id.cityEdit);
        back = findViewById(R.id.back);

        title = findViewById(R.id.title);
        countryRV = findViewById(R.id.countryRV);
        text_search = findViewById(R.id.text_search);
    }

    private void init() {
        db = new DatabaseManager(SelectActivity.this);

        // The adapter is built on mainList, so later list changes only need a notify call rather
        // than a new adapter.
        countryAdapter = new SelectCountryAdapter(SelectActivity.this, mainList, type);
        countryRV.setAdapter(countryAdapter);
        countryRV.setNestedScrollingEnabled(false);
        countryRV.setLayoutManager(new LinearLayoutManager(SelectActivity.this));

        countryGetData();

        // Assigns the adapter's static listener field; its three callbacks move the picker between
        // levels.
        SelectCountryAdapter.listener = new SelectCountryListener() {
            @Override
            public void setCountry(String country) {
                selectedCountry = country;

                // type is set to "state" before the search text is cleared, so any text-change
                // callback fired by setText("") filters at the new level.
                type = "state";

                if (selectedCountry.equals("ایران")) {
                    iranSelected = true;
                    mainParent.setVisibility(View.VISIBLE);
                    foreignStateParent.setVisibility(View.GONE);
                    title.setText(getResources().getString(R.string.choose_state));
                    text_search.setText("");

                    // Only this branch loads states; other countries switch to the panel with
                    // cityEdit and submitText, where the user types a city.
                    stateGetData();
                } else {
                    iranSelected = false;
                    mainParent.setVisibility(View.GONE);
                    foreignStateParent.setVisibility(View.VISIBLE);
                    title.setText(getResources().getString(R.string.choose_city));
                    text_search.setText("");
                }

                Tools.hideKeyboardFrom(SelectActivity.this, countryRV);
            }

            @Override
            public void setState(String state) {
                selectedState = state;

                title.setText(getResources().getString(R.string.choose_city));

                type = "city";
                text_search.setText("");

                // Loads only the cities of the state whose name equals the picked one exactly.
                cityGetData(selectedState);

                Tools.hideKeyboardFrom(SelectActivity.this, countryRV);
            }

            @Override
            public void setCity(String city) {
                selectedCity = city;
                Tools.hideKeyboardFrom(SelectActivity.this, countryRV);

                // Picking a city is the last step, so the result is returned and the activity
                // closes.
                setLocalAddress();
            }
        };

        setListeners();
    }

    private void setListeners() {
        back.setOnClickListener(this);
        submitText.setOnClickListener(this);

        text_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Keeps entries whose title or summary contains the query, ignoring case, at the
                // current level. For example, the query "te" keeps a title "Tehran". An empty
                // query keeps every entry, which restores the full list.
                switch (type) {
                    case "country":
                        tempCountryList.clear();

                        for (int i = 0; i < countryList.size(); i++) {
                            if (countryList.get(i).getTitle().toLowerCase().contains(sequence.toString().toLowerCase())
                                    || countryList.get(i).getSummary().toLowerCase().contains(sequence.toString().toLowerCase())) {
                                tempCountryList.add(countryList.get(i));
                            }
                        }

                        // Reassigning type in each case leaves it unchanged; the level only
                        // changes in the listener callbacks and backClicked.
                        type = "country";
                        mainList.clear();
                        mainList.addAll(tempCountryList);
                        break;
                    case "state":
                        tempStateList.clear();

                        for (int i = 0; i < stateList.size(); i++) {
                            if (stateList.get(i).getTitle().toLowerCase().contains(sequence.toString().toLowerCase())
                                    || stateList.get(i).getSummary().toLowerCase().contains(sequence.toString().toLowerCase())) {
                                tempStateList.add(stateList.get(i));
                            }
                        }

                        type = "state";
                        mainList.clear();
                        mainList.addAll(tempStateList);
                        break;
                    case "city":
                        tempCityList.clear();

                        for (int i = 0; i < cityList.size(); i++) {
                            if (cityList.get(i).getTitle().toLowerCase().contains(sequence.toString().toLowerCase())
                                    || cityList.get(i).getSummary().toLowerCase().contains(sequence.toString().toLowerCase())) {
                                tempCityList.add(cityList.get(i));
                            }
                        }

                        type = "city";
                        mainList.clear();
                        mainList.addAll(tempCityList);
                        break;
                }

                countryAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Runs once from init; the 500 ms delayed task then closes the dialog opened in onCreate.
     */
    private void countryGetData() {
        countryList.clear();

        countryList.addAll(db.readFromCountries());

        // Seeds the lists so the first screen shows every country before any search text is typed.
        tempCountryList.addAll(countryList);
        mainList.addAll(countryList);
        countryAdapter.notifyDataSetChanged();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.hide();
                        dialog.dismiss();
                    }
                }
            }
        }, 500);
    }

    /**
     * Parses the whole asset again on each call and builds one model per entry of the "states"
     * array, using its "name" and an empty summary. A JSONException is only logged, which leaves
     * the list unchanged.
     */
    private void stateGetData() {
        stateList.clear();

        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset());

            JSONArray array = jsonObject.getJSONArray("states");

            for (int i = 0; i < array.length(); i++) {
                CountryModel model = new CountryModel();
                model.setSummary("");
                model.setTitle(array.getJSONObject(i).getString("name"));
                stateList.add(model);
            }

            tempStateList.addAll(stateList);

            type = "state";
            mainList.clear();
            mainList.addAll(stateList);
            // Switches the adapter to the state level so its clicks report through setState.
            countryAdapter.changeType("state");
            countryAdapter.notifyDataSetChanged();

            countryRV.startAnimation(AnimationUtils.loadAnimation(SelectActivity.this, R.anim.fade_in_250));
        } catch (JSONException e) {
            Tools.log("TAG", "CATCH : " + e.toString());
        }
    }

    /**
     * Walks every state and adds the "cities" names of each state whose name matches. If no state
     * matches, cityList stays empty and the list shows nothing.
     */
    private void cityGetData(String name) {
        cityList.clear();

        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset());

            JSONArray array = jsonObject.getJSONArray("states");

            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getString("name").equals(name)) {
                    for (int j = 0; j < array.getJSONObject(i).getJSONArray("cities").length(); j++) {
                        CountryModel model = new CountryModel();
                        model.setTitle(array.getJSONObject(i).getJSONArray("cities").getJSONObject(j).getString("name"));
                        model.setSummary("");
                        cityList.add(model);
                    }
                }
            }

            tempCityList.addAll(cityList);

            type = "city";
            mainList.clear();
            mainList.addAll(cityList);
            countryAdapter.changeType("city");
            countryAdapter.notifyDataSetChanged();

            countryRV.startAnimation(AnimationUtils.loadAnimation(SelectActivity.this, R.anim.fade_in_250));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. It returns
     * null if opening or reading throws.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("iranCities.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Returns the three choices made in the list levels; the caller reads them under the keys
     * "country", "state" and "city".
     */
    private void setLocalAddress() {
        Intent intent = new Intent();
        intent.putExtra("country", selectedCountry);
        intent.putExtra("state", selectedState);
        intent.putExtra("city", selectedCity);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so view inflation in this activity goes through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            backClicked();
        } else if (v == submitText) {
            // Free-text path for countries other than the fixed one. The typed text is returned
            // under "state" and "city" is returned empty.
            Intent intent = new Intent();
            intent.putExtra("country", selectedCountry);
            intent.putExtra("state", cityEdit.getText().toString());
            intent.putExtra("city", "");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The system back button follows the same step-back logic as the on-screen back view.
     */
    @Override
    public void onBackPressed() {
        backClicked();
    }

    /**
     * Steps back one level: city goes to state, state goes to country, and country closes without
     * setting a result.
     */
    private void backClicked() {
        if (type.equals("city")) {
            selectedCity = "";
            type = "state";

            // The state list is only redrawn for the country that has states; otherwise only type
            // changes here.
            if (selectedCountry.equals("ایران")) {
                title.setText(getResources().getString(R.string.choose_state));
                text_search.setText("");
                type = "state";
                countryAdapter.changeType("state");
                mainList.clear();
                mainList.addAll(stateList);
                countryAdapter.notifyDataSetChanged();

                countryRV.startAnimation(AnimationUtils.loadAnimation(SelectActivity.this, R.anim.fade_in_250));
            }
        } else if (type.equals("state")) {
            // Leaving the state level also hides the free-text panel that setCountry showed for
            // other countries, and it clears the earlier state and city picks.
            mainParent.setVisibility(View.VISIBLE);
            foreignStateParent.setVisibility(View.GONE);
            iranSelected = false;

            selectedCity = "";
            selectedState = "";

            type = "country";
            countryAdapter.changeType("country");
            title.setText(getString(R.string.choose_country));

            type = "country";
            mainList.clear();
            mainList.addAll(countryList);
            countryAdapter.notifyDataSetChanged();

            countryRV.startAnimation(AnimationUtils.loadAnimation(SelectActivity.this, R.anim.fade_in_250));
        } else {
            finish();
        }
    }
}
