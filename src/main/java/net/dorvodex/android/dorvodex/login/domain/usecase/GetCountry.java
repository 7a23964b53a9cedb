/*
 * Use case that works out a default country and the UI language. The device region, taken from the
 * network ISO or else the default locale, is reduced to "cn" or "us". That code is looked up by
 * prefix name in the country list parsed from the country.json asset. On a match, the country and
 * the language code are sent to onSuccess; otherwise onError gets code -2.
 */
package net.dorvodex.android.dorvodex.login.domain.usecase;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gdata.util.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.countrieslist.model.Countries;
import net.dorvodex.android.dorvodex.countrieslist.parser.CountriesParser;

public class GetCountry extends UseCase<GetCountry.RequestValue, GetCountry.ResponseValue> {
    private Context mContext;

    public GetCountry(Context context){
        mContext = Preconditions.checkNotNull(context,"Context is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {

        try{
            // Only "cn" or "us" comes back, so only those two entries of the country list can ever
            // be matched.
            String countryCode = getPhonePlace(mContext);

            String jsonCountry = loadJSONFromAsset(mContext);
            CountriesParser countriesParser = new CountriesParser();
            ArrayList<Countries> countriesList = countriesParser.parseData(jsonCountry);
            // i is declared outside the loop so that after the loop it tells whether a match was
            // found: i equal to the list size means no entry matched.
            int i = 0;
            for(i = 0; i < countriesList.size(); ++ i){
                if(countryCode.equalsIgnoreCase(countriesList.get(i).getCountryPrefixName()))
                    break;
            }
            if(i < countriesList.size()){
                Countries country = countriesList.get(i);
                if(null != country){
                    ResponseValue responseValue = new ResponseValue(country, getCurrentLan(mContext));
                    getUseCaseCallBack().onSuccess(responseValue);
                    return;
                }
            }
            // Reached both when no prefix name matches and when the matched entry is null.
            getUseCaseCallBack().onError(-2, "cannot find country ");
        }catch (Exception e){
            ;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue{

        private Countries mCountries;

        private String mLocalLan;


        public ResponseValue(Countries counties, String localLan) {
            mCountries = counties;
            mLocalLan = localLan;
        }

        public String getLocalLan(){
            return mLocalLan;
        }

        public Countries getCountries() {
            return mCountries;
        }
    }


    static final class RequestValue implements UseCase.RequestValues {

    }


    /**
     * 从资源文件assets中读取数据
     */
    private static String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("country.json");
            // available() is used as the full file size and one read() fills the buffer, then the
            // bytes are decoded as UTF-8. On an IOException the method returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        }catch (IOException e){
            ;
        }
        return json;
    }

    /**
     * either "cn" for China, or "us" for US.
     */
    private static String getPhonePlace(Context context){
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The network ISO is used first. If it is null or empty, for example with no SIM or
        // network, the default locale's country is used instead.
        String countryCode = tm.getNetworkCountryIso();
        if (countryCode == null || countryCode.equalsIgnoreCase("")) {
            Locale locale = Locale.getDefault();
            countryCode = locale.getCountry().toLowerCase();
        }
        String countryCodeRet;
        // Any region other than China is mapped to "us". For example "de" gives "us" and "CN"
        // gives "cn".
        if(!countryCode.equalsIgnoreCase("cn"))
            countryCodeRet = "us";
        else
            countryCodeRet = "cn";

        return countryCodeRet;
    }

    /**
     * "cn" for Chinese, or "us" for English
     */
    private static String getCurrentLan(Context context){
        String currentLan;
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // The "zh" language maps to "cn" and every other language to "us". This value is the one
        // the presenter compares with "cn" to choose a name.
        if(!language.equalsIgnoreCase("zh"))
            currentLan = "us";
        else
            currentLan = "cn";

        return currentLan;
    }

}
