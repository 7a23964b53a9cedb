/*
 * Works out a country and a language from the device. The network or locale country is reduced to
 * "cn" or "us", and the UI language to "cn" or "us". The country list is parsed from the bundled
 * country.json asset, and the first entry whose prefix name matches the reduced country is
 * returned together with the language. When no entry matches, the callback gets error code -10.
 * The whole lookup runs inside one try block with an empty catch, so any exception ends the call
 * with neither callback.
 */
package net.dorvodex.android.dorvodex.changephone.domain.usecase;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.google.gdata.util.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.countrieslist.model.Countries;
import net.dorvodex.android.dorvodex.countrieslist.parser.CountriesParser;

/**
 * Fetches the user belongs country and local Language
 */
public class GetUserCurrentCountry extends UseCase<GetUserCurrentCountry.RequestValue,GetUserCurrentCountry.ResponseValue> {
    private Context mContext;

    public GetUserCurrentCountry(Context context) {
        mContext = Preconditions.checkNotNull(context,"Context is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {

        try {
            String countryPlace = getPhonePlace(mContext);

            String currentLan =  getCurrentLan(mContext);

            String jsonStr = loadJSONFromAsset(mContext);
            ArrayList<Countries> countriesList = new CountriesParser().parseData(jsonStr);


            for (int i = 0; i < countriesList.size(); i++) {
                // The comparison ignores case, and since countryPlace is only ever "cn" or "us",
                // only entries with those prefix names can match.
                if (!countryPlace.equalsIgnoreCase(countriesList.get(i).getCountryPrefixName())) continue;
                Countries countries = countriesList.get(i);

                // A matched but null entry breaks out of the loop and falls through to the same
                // -10 error as no match.
                if (countries != null){
                    ResponseValue responseValue = new ResponseValue(countries,currentLan);
                    getUseCaseCallBack().onSuccess(responseValue);
                    return;
                }
                break;
            }
            getUseCaseCallBack().onError(-10,"cannot find country ");

        }catch (Exception e){
        }

    }

    /**
     * Loads JSON from assets
     * @param context context used to open the assets
     * @return json string
     */
    private static String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("country.json");
            // available() is taken as the full file size and read in a single call, and the bytes
            // are then decoded as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            // A read failure returns null, which the parser then receives as its input.
            return null;
        }
        return json;
    }


    private static String getPhonePlace(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The mobile network's country is used first, and when it is null or empty the default
        // locale's country stands in.
        String countryCode = tm.getNetworkCountryIso();
        if (countryCode == null || countryCode.equalsIgnoreCase("") )
            countryCode = Locale.getDefault().getCountry().toLowerCase();

        String phonePlace = "us";
        // Everything except "cn" maps to "us", so a network ISO of "de" yields "us".
        if (!countryCode.equalsIgnoreCase("cn"))phonePlace = "us";
        else phonePlace = "cn";

        return phonePlace;
    }


    private static String  getCurrentLan(Context context) {
        String currentLan = "us";

        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        String lan = locale.getLanguage();

        // Only the language "zh" yields "cn", and every other language, for example "en" or "fr",
        // yields "us".
        if (!lan.equalsIgnoreCase("zh"))currentLan = "us";
        else
            currentLan = "cn";
        return currentLan;
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private Countries mCountries;
        private String mLocalLan;

        public ResponseValue(Countries countries,String localLan){
            mCountries = countries;
            mLocalLan = localLan;
        }

        public String getLocalLan() {
            return mLocalLan;
        }

        public Countries getCountries() {
            return mCountries;
        }
    }

    static final class RequestValue implements UseCase.RequestValues{

    }
}
