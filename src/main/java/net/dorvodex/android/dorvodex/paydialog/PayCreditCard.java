/*
 * Dialog that collects card details in Stripe's CardInputWidget and turns them into a Stripe
 * token. The token is created with the publishable key taken from the fragment arguments. On
 * success the token id goes to the listener registered through getStripePayToken. A progress
 * dialog covers token creation. After the request succeeds or fails, the dialog dismisses itself
 * by looking up its tag in the activity's fragment manager.
 */
package net.dorvodex.android.dorvodex.paydialog;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

import net.dorvodex.android.dorvodex.util.DorvodexUtil;

public class PayCreditCard extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the token id; it must be registered before a token can arrive, because onSuccess
     * calls it without a null check.
     */
    private setStripePayToken mGetToken;
    private ProgressDialog progressDialog = null;

    private Button mInputOkButton;
    private CardInputWidget mInputCardInfo;
    /**
     * Replaced in onCreateView by the publish_key argument; Bundle.getString yields null if that
     * key is absent.
     */
    private String mStripePublishKey = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.input_credit_card_msg, container, false);
        mInputOkButton = rootView.findViewById(R.id.input_credit_card_ok);
        mInputCardInfo = rootView.findViewById(R.id.card_input_widget);

        mInputOkButton.setOnClickListener(this);

        // Retrieve the Stripe publishable key from the arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read in onCreateView, so the key is taken again each time the view is recreated.
            mStripePublishKey = bundle.getString("publish_key");
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view == mInputOkButton) {
            // The progress dialog is shown before validation, so the invalid-card branch below
            // must dismiss it as well.
            showProgress();
            Card cardInfo = mInputCardInfo.getCard();
            // A null card and a card that fails validateCard both take the else branch, which
            // keeps the dialog open for correction.
            if (cardInfo != null && cardInfo.validateCard()) {
                // create Stripe instance
                Stripe mStripe = new Stripe(getActivity(), mStripePublishKey);
                mStripe.createToken(cardInfo, new TokenCallback() {
                    @Override
                    public void onError(Exception e) {
                        dismissProgress();
                        // A blank exception message produces no toast, but the dialog still
                        // closes.
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            Toast.makeText(getActivity(), " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        closeDialog();
                    }

                    @Override
                    public void onSuccess(Token token) {
                        // Send token to activity
                        String token_id = token.getId();
                        // The listener is called before the progress dialog and this dialog are
                        // dismissed.
                        mGetToken.getToken(token_id);
                        dismissProgress();
                        closeDialog();
                    }
                });
            } else {
                dismissProgress();
                Toast.makeText(getActivity(), "Invalid Card Data", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void closeDialog() {
        // isAdded guards getActivity, which is null once the fragment has been detached.
        if (isAdded()) {
            try {
                // Only works if the caller showed this fragment under the tag
                // CreditCard_DialogFragment; otherwise the lookup finds nothing and the dialog
                // stays open.
                Fragment detail_dialog = (Fragment) getActivity().getFragmentManager().findFragmentByTag("CreditCard_DialogFragment");
                if (null != detail_dialog) {
                    PayCreditCard dialog = (PayCreditCard) detail_dialog;
                    // dismissAllowingStateLoss lets the close go through even if the activity has
                    // already saved its state.
                    dialog.dismissAllowingStateLoss();
                }
            } catch (NullPointerException e) {
                // detail_dialog is null or dialog cannot be dismiss by activity
            }
        }
    }

    /**
     * Callback through which the host receives the Stripe token id.
     */
    public interface setStripePayToken {
        void getToken(String id);
    }

    public void getStripePayToken(setStripePayToken _this) {
        mGetToken = _this;
    }

    /**
     * The progress dialog is created once, reused on later taps, and shown only while the fragment
     * is added.
     */
    private void showProgress() {
        if (isAdded()) {
            if (progressDialog == null) {
                progressDialog = DorvodexUtil.createProgressDialog(getActivity());
            }

            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Safe to call when the progress dialog was never created or is already hidden.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
