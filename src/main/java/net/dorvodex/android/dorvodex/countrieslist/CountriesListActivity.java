package net.dorvodex.android.dorvodex.countrieslist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import cc.calmenix.android_firewall.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.dorvodex.android.dorvodex.countrieslist.adapter.CountriesAdapter;
import net.dorvodex.android.dorvodex.countrieslist.model.Countries;
import net.dorvodex.android.dorvodex.countrieslist.parser.CountriesParser;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

/**
 * Country and dial-code picker, started for result (request 121) by the login and change-phone
 * screens. The list from assets/country.json is sorted by index letter, then English name, and
 * grouped under letter headers. A tap returns the country as the Serializable extra "country"
 * with RESULT_OK; back returns RESULT_CANCELED.
 */
public class CountriesListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private List<Countries> mCountries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.countries_list_ac);
        initUI();
    }

    private void initUI() {
        try {
            mCountries = new CountriesParser().parseData(loadJSONFromAsset());
        } catch (Exception e) {
            DorvodexLogger.debugAndSave("countries list " + e.toString());
        }
        Collections.sort(mCountries, new Comparator<Countries>() {
            @Override
            public int compare(Countries lhs, Countries rhs) {
                int result = lhs.getCountrySortLetter().compareTo(rhs.getCountrySortLetter());
                return result != 0 ? result : lhs.getCountryEngName().compareToIgnoreCase(rhs.getCountryEngName());
            }
        });

        // One section per letter, with the row where it starts.
        List<String> sections = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < mCountries.size(); i++) {
            String letter = mCountries.get(i).getCountrySortLetter();
            if (!sections.contains(letter)) {
                sections.add(letter);
                positions.add(i);
            }
        }

        PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.countries_list);
        CountriesAdapter adapter = new CountriesAdapter(this, mCountries, sections, positions);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= mCountries.size()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("country", (Serializable) mCountries.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    private String loadJSONFromAsset() throws IOException {
        InputStream is = getAssets().open("country.json");
        try {
            byte[] buffer = new byte[is.available()];
            int read = 0;
            while (read < buffer.length) {
                int n = is.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(buffer, 0, read, "UTF-8");
        } finally {
            is.close();
        }
    }
}
