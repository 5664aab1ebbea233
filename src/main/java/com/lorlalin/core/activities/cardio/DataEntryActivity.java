/*
 * Collects a payment card, typed in or from a card.io scan, checks it, and stores it in the
 * customer's vault through the payment manager. Each field gets one Validator that acts as both
 * its InputFilter and its TextWatcher, so the rule for what may be typed and the trimmed value
 * read later come from the same object. As the number changes, the card-number validator passes
 * the card type's CVV length to the CVV validator. The require flags read in onCreate decide which
 * fields are shown, which ones saveCard checks and which values go into the returned CreditCard.
 */
package com.lorlalin.core.activities.cardio;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.utils.RequestStateHandler;

import java.util.Calendar;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;

/**
 * Card entry: number, expiry, CVV, postal code and cardholder name, typed in or filled from a
 * card.io camera scan. It takes card.io's own options (io.card.payment.requireExpiry,
 * requireCVV, requirePostalCode, requireCardholderName, restrictPostalCodeToNumericOnly, and the
 * rest, which go on to the scanner) and "extra_update_card" when an existing card is replaced.
 * Done stores the card in the customer's vault (POST customers/{id}/profile.json/addWithAddress)
 * and closes with RESULT_OK and the card under CardIOActivity.EXTRA_SCAN_RESULT, as card.io
 * itself answers; backing out closes with RESULT_CANCELED and no data.
 */
public class DataEntryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only scanner answers carrying this code are copied into the fields in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN = 1;

    private EditText mNumberEdit;
    private EditText mExpiryEdit;
    private EditText mCvvEdit;
    private EditText mPostalCodeEdit;
    private EditText mCardholderNameEdit;

    private CardNumberValidator mNumberValidator;
    private ExpiryValidator mExpiryValidator;
    private CvvValidator mCvvValidator;
    private Validator mPostalCodeValidator;
    private Validator mCardholderNameValidator;

    /**
     * Each flag is false when the caller leaves its extra out, so a bare launch shows and checks
     * only the card number.
     */
    private boolean mRequireExpiry;
    private boolean mRequireCvv;
    private boolean mRequirePostalCode;
    private boolean mRequireCardholderName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_entry);

        Intent intent = getIntent();
        setTitle(intent.getBooleanExtra("extra_update_card", false) ? R.string.update_credit_card : R.string.title_add_credit_card);

        mRequireExpiry = intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        mRequireCvv = intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        mRequirePostalCode = intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        mRequireCardholderName = intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false);
        boolean numericPostalCode = intent.getBooleanExtra(CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, false);

        mNumberEdit = findEditText(R.id.data_entry_number);
        mExpiryEdit = findEditText(R.id.data_entry_expiry);
        mCvvEdit = findEditText(R.id.data_entry_cvv);
        mPostalCodeEdit = findEditText(R.id.data_entry_postal_code);
        mCardholderNameEdit = findEditText(R.id.data_entry_cardholder_name);

        mCvvValidator = new CvvValidator();
        // The number validator holds the CVV validator so that each change to the number can set
        // the CVV length for the detected card type.
        mNumberValidator = new CardNumberValidator(mCvvValidator);
        mExpiryValidator = new ExpiryValidator();
        // Postal codes are limited to 20 characters, digits only when the caller restricts them;
        // cardholder names are limited to 175 characters of any kind.
        mPostalCodeValidator = new MaxLengthValidator(20, numericPostalCode);
        mCardholderNameValidator = new MaxLengthValidator(175, false);

        // The number field is always shown, and saveCard always checks it, whatever the flags say.
        attach(mNumberEdit, mNumberValidator, true);
        attach(mExpiryEdit, mExpiryValidator, mRequireExpiry);
        attach(mCvvEdit, mCvvValidator, mRequireCvv);
        attach(mPostalCodeEdit, mPostalCodeValidator, mRequirePostalCode);
        attach(mCardholderNameEdit, mCardholderNameValidator, mRequireCardholderName);
        // The input type only picks a numeric keyboard; the digits-only rule itself is enforced by
        // the postal code validator's filter.
        if (numericPostalCode) {
            mPostalCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        findViewById(R.id.data_entry_scan).setOnClickListener(this);
        findViewById(R.id.data_entry_done).setOnClickListener(this);
        findViewById(R.id.data_entry_cancel).setOnClickListener(this);
    }

    /**
     * A field that is not asked for is hidden. The validator both filters what is typed and
     * follows the text.
     */
    private static void attach(EditText field, Validator validator, boolean shown) {
        // setFilters replaces any filters the layout gave the field, so a length limit here comes
        // only from the validator's filter.
        field.setFilters(new InputFilter[]{validator});
        field.addTextChangedListener(validator);
        field.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.data_entry_scan) {
            // The caller's card.io options go on to the scanner. This screen is the manual entry
            // and the confirmation, so the scanner shows neither.
            Intent scanIntent = new Intent(this, CardIOActivity.class);
            // All of the caller's extras are copied, including its require options, so the scanner
            // asks for the same details this form shows.
            if (getIntent().getExtras() != null) {
                scanIntent.putExtras(getIntent().getExtras());
            }
            scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
            startActivityForResult(scanIntent, REQUEST_CODE_SCAN);
        } else if (id == R.id.data_entry_done) {
            saveCard();
        } else if (id == R.id.data_entry_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Fills the fields from the scanner's answer; the fields stay editable.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or an answer without a card leaves the fields as they were.
        if (requestCode == REQUEST_CODE_SCAN && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            mNumberEdit.setText(scanResult.cardNumber);
            if (scanResult.expiryMonth > 0 && scanResult.expiryYear > 0) {
                // A scan of March 2027 gives "03/27". Like the other setText calls, this text
                // passes through the field's filter and then the validator's afterTextChanged, so
                // the validator values follow the scan.
                mExpiryEdit.setText(String.format("%02d/%02d", scanResult.expiryMonth, scanResult.expiryYear % 100));
            }
            if (!TextUtils.isEmpty(scanResult.cvv)) {
                mCvvEdit.setText(scanResult.cvv);
            }
            if (!TextUtils.isEmpty(scanResult.postalCode)) {
                mPostalCodeEdit.setText(scanResult.postalCode);
            }
            if (!TextUtils.isEmpty(scanResult.cardholderName)) {
                mCardholderNameEdit.setText(scanResult.cardholderName);
            }
        }
    }

    private void saveCard() {
        // Only the number is checked unconditionally; each other field is checked only when the
        // caller required it, and a hidden field cannot block saving.
        if (!mNumberValidator.isValid()
                || (mRequireExpiry && !mExpiryValidator.isValid())
                || (mRequireCvv && !mCvvValidator.isValid())
                || (mRequirePostalCode && !mPostalCodeValidator.isValid())
                || (mRequireCardholderName && !mCardholderNameValidator.isValid())) {
            showAlert(null, getString(R.string.enter_valid_card), false);
            return;
        }

        // Expiry comes from the validator even when it is not required, so an empty expiry gives
        // month 0 and year 0; the CVV, postal code and name are passed as null unless required.
        final CreditCard creditCard = new CreditCard(mNumberValidator.getValue(),
                mExpiryValidator.getMonth(), mExpiryValidator.getYear(),
                mRequireCvv ? mCvvValidator.getValue() : null,
                mRequirePostalCode ? mPostalCodeValidator.getValue() : null,
                mRequireCardholderName ? mCardholderNameValidator.getValue() : null);

        Customer customer = getCustomerManager().getCustomer();
        // The vault takes a two-digit year, e.g. 2027 becomes 27.
        Card card = new Card(creditCard.cardNumber, creditCard.expiryMonth, (creditCard.expiryYear > 0 ? creditCard.expiryYear - 2000 : 0),
                creditCard.cvv, customer.getFirst() + " " + customer.getLast(),
                null, null, null, null, null, null,
                creditCard.postalCode, creditCard.cardholderName);

        // On success the full card goes back under card.io's result key, so a caller reading a
        // card.io answer can read this one the same way.
        RequestStateHandler<Customer> listener = new RequestStateHandler<Customer>(this) {
            @Override
            protected void onSuccess(Customer result) {
                Intent data = new Intent();
                data.putExtra(CardIOActivity.EXTRA_SCAN_RESULT, creditCard);
                setResult(RESULT_OK, data);
                finish();
            }
        };

        // A brand id of 0 (not an SDK launch) selects the overload that takes no brand id.
        Integer sdkBrandId = getAppSettings().getSdkBrandId();
        if (sdkBrandId == 0) {
            getPaymentManager().createNewCreditCard(customer.getId(), card, listener, null);
        } else {
            getPaymentManager().createNewCreditCard(customer.getId(), card, sdkBrandId, listener, null);
        }
    }

    @Override
    public String getTrackableName() {
        return "CardEntry";
    }

    /**
     * Accepts what is typed and keeps the field's text as the value.
     */
    private static abstract class TextValidator implements Validator {

        /**
         * Starting empty means no validator reports valid before anything is typed.
         */
        protected String mValue = "";

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming drops surrounding spaces, so "  Jo  " is held as "Jo".
            mValue = s.toString().trim();
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Under the InputFilter contract, a null return accepts the typed text unchanged.
            return null;
        }

        /**
         * Keeps only the characters that pass, or returns null when all of them do.
         */
        protected CharSequence keepOnly(CharSequence source, int start, int end, String allowed, int maxLength, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (allowed == null || allowed.indexOf(c) >= 0) {
                    kept.append(c);
                }
            }
            // Room is the limit minus the text left after the replaced range. With a limit of 5,
            // dest "12/2" and "78" typed at the end, room is 5 - 4 = 1, so only "7" is kept.
            int room = maxLength - (dest.length() - (dend - dstart));
            if (kept.length() > room) {
                kept.setLength(Math.max(room, 0));
            }
            // Returning null when nothing was dropped leaves the typed text, spans included, as it
            // was; otherwise only the kept characters are inserted.
            return kept.length() == end - start ? null : kept;
        }
    }

    private static final String DIGITS = "0123456789";

    /**
     * Digits only, up to the card type's length; valid when complete and the Luhn check passes.
     * The card type sets the CVV length.
     */
    private static class CardNumberValidator extends TextValidator {

        private final CvvValidator mCvvValidator;

        CardNumberValidator(CvvValidator cvvValidator) {
            mCvvValidator = cvvValidator;
        }

        private CardType getCardType() {
            return CardType.fromCardNumber(mValue);
        }

        private int getRequiredLength() {
            CardType type = getCardType();
            // When card.io cannot name the type from the digits so far, 16 digits are required.
            return (type == CardType.UNKNOWN || type == CardType.INSUFFICIENT_DIGITS) ? 16 : type.numberLength();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The parent runs first so that mValue holds the new number before the card type is
            // worked out from it.
            super.afterTextChanged(s);
            CardType type = getCardType();
            // A CVV length of 0 tells CvvValidator to accept either 3 or 4 digits.
            mCvvValidator.setRequiredLength((type == CardType.UNKNOWN || type == CardType.INSUFFICIENT_DIGITS) ? 0 : type.cvvLength());
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Up to 19 digits may be typed, but isValid still needs the type's own length.
            return keepOnly(source, start, end, DIGITS, 19, dest, dstart, dend);
        }

        @Override
        public boolean isValid() {
            return mValue.length() >= 12 && hasFullLength() && passesLuhn(mValue);
        }

        @Override
        public boolean hasFullLength() {
            return mValue.length() >= getRequiredLength();
        }

        /**
         * Luhn check: from the right, every second digit is doubled and has 9 taken off when above
         * 9. For "4242424242424242", each "2" counts 2 and each "4" counts 8, giving 8 × 10 = 80,
         * which is divisible by 10, so the number passes.
         */
        private static boolean passesLuhn(String number) {
            int sum = 0;
            boolean doubled = false;
            for (int i = number.length() - 1; i >= 0; i--) {
                // The field's filter lets only digits in, so each character maps to a value from 0
                // to 9.
                int d = number.charAt(i) - '0';
                if (doubled) {
                    d *= 2;
                    if (d > 9) {
                        d -= 9;
                    }
                }
                sum += d;
                doubled = !doubled;
            }
            return sum % 10 == 0;
        }
    }

    /**
     * MM/YY; valid for a month from this one on.
     */
    private static class ExpiryValidator extends TextValidator {

        int getMonth() {
            String digits = mValue.replace("/", "");
            // Slashes are dropped before reading, so "03/27" and "0327" both give month 3; "3/27"
            // becomes "327", giving month 32, which isValid rejects.
            return digits.length() >= 2 ? Integer.parseInt(digits.substring(0, 2)) : 0;
        }

        int getYear() {
            String digits = mValue.replace("/", "");
            // A year is read only from exactly four digits, so "03/2" gives 0; "03/27" gives 2027.
            return digits.length() == 4 ? 2000 + Integer.parseInt(digits.substring(2, 4)) : 0;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The slash is allowed but never inserted, so up to five characters fit either "MM/YY"
            // or "MMYY".
            return keepOnly(source, start, end, DIGITS + "/", 5, dest, dstart, dend);
        }

        @Override
        public boolean isValid() {
            int month = getMonth();
            int year = getYear();
            if (month < 1 || month > 12 || year == 0) {
                return false;
            }
            Calendar now = Calendar.getInstance();
            int thisYear = now.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to compare with the typed month.
            int thisMonth = now.get(Calendar.MONTH) + 1;
            // In March 2027, "03/27" passes and "02/27" fails; years beyond card.io's
            // CreditCard.EXPIRY_MAX_FUTURE_YEARS limit are rejected too.
            return (year > thisYear || (year == thisYear && month >= thisMonth))
                    && year <= thisYear + CreditCard.EXPIRY_MAX_FUTURE_YEARS;
        }

        @Override
        public boolean hasFullLength() {
            return mValue.replace("/", "").length() == 4;
        }
    }

    /**
     * Digits only; the card type gives the length (3 or 4), any of them while it is unknown.
     */
    private static class CvvValidator extends TextValidator {

        /**
         * Stays 0 until the card number names a type.
         */
        private int mRequiredLength;

        void setRequiredLength(int requiredLength) {
            mRequiredLength = requiredLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Four digits may always be typed, even when the card type then requires three for
            // validity.
            return keepOnly(source, start, end, DIGITS, 4, dest, dstart, dend);
        }

        @Override
        public boolean isValid() {
            return mRequiredLength > 0 ? mValue.length() == mRequiredLength : (mValue.length() == 3 || mValue.length() == 4);
        }

        @Override
        public boolean hasFullLength() {
            // A CVV counts as full only once it is also valid, so a fourth digit is not full for a
            // three-digit card.
            return isValid();
        }
    }

    /**
     * Any text up to a length (digits only when asked); valid when not empty.
     */
    private static class MaxLengthValidator extends TextValidator {

        private final int mMaxLength;
        private final boolean mDigitsOnly;

        MaxLengthValidator(int maxLength, boolean digitsOnly) {
            mMaxLength = maxLength;
            mDigitsOnly = digitsOnly;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return keepOnly(source, start, end, mDigitsOnly ? DIGITS : null, mMaxLength, dest, dstart, dend);
        }

        @Override
        public boolean isValid() {
            // Any character counts, once surrounding spaces are trimmed.
            return mValue.length() > 0;
        }

        @Override
        public boolean hasFullLength() {
            // Full means the field has reached the length its filter allows.
            return mValue.length() >= mMaxLength;
        }
    }
}
