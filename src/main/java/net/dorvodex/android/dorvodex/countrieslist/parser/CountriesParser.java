package net.dorvodex.android.dorvodex.countrieslist.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import net.dorvodex.android.dorvodex.countrieslist.model.Countries;

/**
 * Reads the text of assets/country.json: an object whose "countries" array holds one object per
 * country with the keys number, code, iso, en, zh and letter. A missing letter falls back to the
 * upper-cased first character of the English name.
 */
public class CountriesParser {

    public CountriesParser() {
    }

    public ArrayList<Countries> parseData(String json) throws JSONException {
        ArrayList<Countries> list = new ArrayList<>();
        if (json == null) {
            throw new JSONException("country data is null");
        }
        JSONArray array = new JSONObject(json).getJSONArray("countries");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Countries countries = new Countries();
            countries.setCountryNumber(item.getString("number"));
            countries.setCountryPrefixCode(item.getString("code"));
            countries.setCountryPrefixName(item.getString("iso"));
            countries.setCountryEngName(item.getString("en"));
            countries.setCountryChineseName(item.optString("zh", countries.getCountryEngName()));
            String letter = item.optString("letter", "");
            if (letter.length() == 0 && countries.getCountryEngName().length() > 0) {
                letter = countries.getCountryEngName().substring(0, 1);
            }
            countries.setCountrySortLetter(letter.toUpperCase());
            list.add(countries);
        }
        return list;
    }
}
