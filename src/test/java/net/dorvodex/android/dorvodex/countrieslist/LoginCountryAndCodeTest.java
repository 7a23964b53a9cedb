package net.dorvodex.android.dorvodex.countrieslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.countrieslist.model.Countries;
import net.dorvodex.android.dorvodex.verifycode.SecurityCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Login job rules: the country picker lists assets/country.json sorted by letter and hands the
 * picked country back as the "country" extra; the SMS code view reports a full code once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginCountryAndCodeTest {

    @Test
    public void pickingChinaReturnsItsDialCodeAndCountryNumber() {
        CountriesListActivity activity = Robolectric.buildActivity(CountriesListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.countries_list);
        ListAdapter adapter = list.getAdapter();
        assertTrue(adapter.getCount() > 20);

        int china = -1;
        String previousLetter = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            Countries c = (Countries) adapter.getItem(i);
            assertTrue("rows sorted by letter", previousLetter.compareTo(c.getCountrySortLetter()) <= 0);
            previousLetter = c.getCountrySortLetter();
            if ("cn".equalsIgnoreCase(c.getCountryPrefixName())) {
                china = i;
            }
        }
        assertTrue(china >= 0);

        list.performItemClick(null, china, china);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Countries picked = (Countries) shadow.getResultIntent().getSerializableExtra("country");
        assertEquals(86, Integer.parseInt(picked.getCountryPrefixCode()));
        assertEquals(7, Integer.parseInt(picked.getCountryNumber()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void securityCodeViewReportsCompleteOnceAndDeletes() {
        SecurityCodeView view = new SecurityCodeView(RuntimeEnvironment.getApplication());
        final int[] calls = new int[2];
        view.setInputCompleteListener(new SecurityCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                calls[0]++;
            }

            @Override
            public void deleteContent(boolean isDelete) {
                calls[1]++;
            }
        });
        EditText input = (EditText) view.getChildAt(1);

        input.setText("12");
        assertEquals(0, calls[0]);
        input.append("3456");
        assertEquals(1, calls[0]);
        assertEquals("1234", view.getEditContent());

        input.setText("123");
        assertEquals(1, calls[1]);

        view.clearEditText();
        assertEquals("", view.getEditContent());
        assertEquals(1, calls[1]);
    }
}
