/*
 * Collects a prepaid card's type, face value, number and password, submits them on a background
 * task, and reports the outcome in a result dialog. onCreate may narrow the card types from the
 * intent extras, then builds two spinners whose choices live in cardIndex and amountIndex. onClick
 * checks the text fields, converts the chosen face value to hundredths, and submitPayment picks
 * one of two tasks by chargeType. On success both tasks store a PayResult and balance in the
 * PaySdkManager singleton before showResultDialog runs. CardSpinnerAdapter reads the activity's
 * resources and index fields to mark the current choice.
 */
package com.weltaro.sdk.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.sdk.card.CardType;
import com.weltaro.sdk.log.BaseTask;
import com.weltaro.sdk.log.OrderIdGenerator;
import com.weltaro.sdk.log.ResourceMessages;
import com.weltaro.sdk.log.ResultDialog;
import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.message.AmountQueryResponse;
import com.weltaro.sdk.message.ChargeQueryResponse;
import com.weltaro.sdk.message.PayApi;
import com.weltaro.sdk.message.RechargeCard;

/**
 * Handles both the submit and cancel buttons itself; onClick tells them apart by comparing view
 * ids with ids resolved by name.
 */
public class PaymentCardActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Card-type code taken from the "cardtype" extra; it stays empty when no extras arrive.
	 */
	private String cardTypeName;
	private CharSequence[] cardTypeLabels;
	/**
	 * Card types in spinner order, indexed by cardIndex; onCreate may replace the array with a
	 * single matching entry.
	 */
	private CardType[] cardTypes;
	/**
	 * A value of 1 selects CardChargeTask and the charge tip; any other value, including the 0
	 * that Bundle.getInt returns for a missing key, selects BankChargeTask.
	 */
	private int chargeType;

	Spinner amountSpinner;
	EditText cardNoEdit;
	EditText passwordEdit;
	/**
	 * Index into the selected card type's getDenominations() array, read by onClick and by the
	 * amount drop-down.
	 */
	int amountIndex;

	/**
	 * Index into cardTypes; buildAmountLabels and updateImportantTip wrap it with modulo when it
	 * reaches the array length.
	 */
	int cardIndex;
	private TextView tipView;
	private Spinner cardTypeSpinner;
	CardSpinnerAdapter amountAdapter;
	Context context;
	private CardSpinnerAdapter cardTypeAdapter;
	/**
	 * Mode values given to CardSpinnerAdapter.setMode so an adapter knows whether cardIndex or
	 * amountIndex marks its current row.
	 */
	private static int selectModeCard = 0;
	static int selectModeAmount = 1;
	/**
	 * Cached in onCreate together with packageName; every layout, view, string, color and drawable
	 * here is looked up by name through getIdentifier against the host package.
	 */
	Resources resources;
	String packageName;

	/**
	 * Starting state before onCreate: first card type, first denomination, no type filter, and
	 * chargeType 0.
	 */
	public PaymentCardActivity() {
		super();
		cardIndex = 0;
		amountIndex = 0;

		cardTypeName = "";
		chargeType = 0;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		packageName = getPackageName();
		// Starts from the full list of types; the extras below may narrow it.
		cardTypes = CardType.getCardTypes(this);
		context = this;
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int layoutId = resources.getIdentifier(
				"com_weltaro_sdk_layout_payment", "layout",
				packageName);
		setContentView(layoutId);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			chargeType = extras.getInt("chargeType");
			cardTypeName = (String) extras.get("cardtype");
			// When a type's code matches the extra, cardTypes shrinks to that one type, which
			// later disables the type spinner; when nothing matches, the full list stays.
			if ((cardTypeName != null) && (cardTypeName != "")) {
				for (CardType cardType : cardTypes) {
					if (cardType.getCode().equals(cardTypeName)) {
						cardTypes = new CardType[] { cardType };
						break;
					}
				}
			}
		}
		// Runs after cardTypes and chargeType are final, because the spinners build their labels
		// from cardTypes and updateTip branches on chargeType.
		initLayout();

		setupSpinners();
		bindInputs();
		updateTip();

		int submitId = resources
				.getIdentifier("com_weltaro_sdk_id_payment_submit", "id",
						packageName);
		Button submitButton = (Button) findViewById(submitId);
		// The buttons are wired only if the layout contains them; a missing button is skipped.
		if (submitButton != null) {
			submitButton.setOnClickListener(this);
		}
		int cancelId = resources
				.getIdentifier("com_weltaro_sdk_id_payment_cancel", "id",
						packageName);
		Button cancelButton = (Button) findViewById(cancelId);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}
		// Paired with the MobileProbe calls in onPause and onResume below.
		MobileProbe.onCreate(this);
	}

	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Resource ids are resolved again on every click instead of being cached.
	 */
	public void onClick(View v) {
		int cancelId = resources.getIdentifier("com_weltaro_sdk_id_payment_cancel",
				"id", packageName);

		int submitId = resources.getIdentifier(
				"com_weltaro_sdk_id_payment_submit", "id", packageName);

		// Cancel closes the screen directly, with no task started.
		if (v.getId() == cancelId) {
			finish();
		} else if (v.getId() == submitId) {
			String cardNo = cardNoEdit.getText().toString();
			WeltaroLog.logInfo("cardNo length:" + cardNo.length());
			String password = passwordEdit.getText().toString();
			int id = -1;
			// The card number is checked before the password, so only the first empty field's
			// message appears; id stays -1 only when both fields have text.
			if (cardNo.length() <= 0) {
				id = resources.getIdentifier(
						"com_weltaro_sdk_str_cardno_cannot_be_empty", "string",
						packageName);
			} else if (password.length() <= 0) {
				id = resources
						.getIdentifier(
								"com_weltaro_sdk_str_card_password_cannot_be_empty",
								"string", packageName);
			}

			if (id != -1) {
				Toast.makeText(this, getString(id), Toast.LENGTH_SHORT).show();
			} else {
				// Example: a card type with denominations {10, 50} and amountIndex 1 gives a
				// denomination of 50, so amount becomes 5000.
				String cardTypeCode = cardTypes[this.cardIndex].getCode();
				int denomination = cardTypes[this.cardIndex].getDenominations()[this.amountIndex];
				long amount = denomination * 100L;
				submitPayment(cardNo, password, amount, cardTypeCode);
			}
		}
	}

	private void submitPayment(String cardNo, String password, long amount,
			String cardTypeCode) {
		// RechargeCard takes the amount as an int, so the long is narrowed here.
		RechargeCard rechargeCard = new RechargeCard(cardNo, password,
				(int) amount, cardTypeCode);

		CardChargeTask cardChargeTask = null;
		BankChargeTask bankChargeTask = null;
		// A new task is built on every valid click; chargeType 1 sends the card through
		// requestCardPay with the session and pay parameters, and any other value sends it through
		// requestCardCharge.
		if (this.chargeType == 1) {
			cardChargeTask = new CardChargeTask(rechargeCard);
			cardChargeTask.execute(new String[0]);
		} else {
			bankChargeTask = new BankChargeTask(rechargeCard);
			bankChargeTask.execute(new String[0]);
		}
	}

	/**
	 * Assigns cardNoEdit and passwordEdit, which onClick later reads, and attaches listener
	 * objects that each receive this activity.
	 */
	private void bindInputs() {
		int cardNoId = resources.getIdentifier(
				"com_weltaro_sdk_id_payment_edit_no", "id", packageName);
		this.cardNoEdit = ((EditText) findViewById(cardNoId));

		this.cardNoEdit.setOnTouchListener(new CardNoTouchListener(this));

		this.cardNoEdit.addTextChangedListener(new CardNoTextWatcher(this));

		int passwordId = resources.getIdentifier(
				"com_weltaro_sdk_id_payment_edit_passwd", "id", packageName);
		this.passwordEdit = ((EditText) findViewById(passwordId));

		this.passwordEdit.setOnTouchListener(new PasswordTouchListener(
				this));

		this.passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
	}

	/**
	 * Returns the constant 1, so in card mode updateTip always shows the first tip string.
	 */
	private int getTipLevel() {
		return 1;
	}

	/**
	 * The tip view is resolved in both branches. With chargeType 1 the level picks tip1, tip2 or
	 * hides the view; with any other chargeType the view is always hidden.
	 */
	private void updateTip() {
		if (this.chargeType == 1) {
			int textId = 0;
			int id = resources.getIdentifier("com_weltaro_sdk_id_payment_tip",
					"id", packageName);
			this.tipView = ((TextView) findViewById(id));
			int level = getTipLevel();
			if (level > 0) {
				textId = resources.getIdentifier(
						"com_weltaro_sdk_str_charge_tip1", "string", packageName);
				this.tipView.setText(textId);
			} else if (level < 0) {
				textId = resources.getIdentifier(
						"com_weltaro_sdk_str_charge_tip2", "string", packageName);
				this.tipView.setText(textId);
			} else {
				this.tipView.setVisibility(View.GONE);
			}
		} else {
			int id = resources.getIdentifier("com_weltaro_sdk_id_payment_tip",
					"id", packageName);
			this.tipView = ((TextView) findViewById(id));
			// Non-card-pay flows never show the tip.
			this.tipView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the selected card type's tip resource, hiding the view when the resource id is 0.
	 * Example: with 2 types and cardIndex 3, cardIndex becomes 1 before indexing.
	 */
	final void updateImportantTip() {
		int id = resources.getIdentifier(
				"com_weltaro_sdk_id_important_tip1", "id", packageName);

		TextView importantTipView = (TextView) findViewById(id);
		int length = this.cardTypes.length;
		if (this.cardIndex >= length) {
			this.cardIndex %= length;
		}
		int tipResId = this.cardTypes[this.cardIndex].getTipResId();
		if (tipResId == 0) {
			importantTipView.setVisibility(View.GONE);
		} else {
			importantTipView.setVisibility(View.VISIBLE);
			importantTipView.setText(tipResId);
		}
	}

	private void initLayout() {

	}

	/**
	 * Builds the card-type spinner before the amount spinner, because amountLabels comes from the
	 * type at cardIndex. The selection listeners are attached only after both adapters are set.
	 */
	private void setupSpinners() {
		int id = resources.getIdentifier(
				"com_weltaro_sdk_id_payment_spinner_cardtype", "id", packageName);

		this.cardTypeSpinner = ((Spinner) findViewById(id));

		this.cardTypeSpinner.setPrompt(getString(resources.getIdentifier(
				"com_weltaro_sdk_str_charge_card_type", "string", packageName)));

		this.cardTypeLabels = buildCardTypeNames();
		// With one type, or one left after the extras filter, the type spinner cannot be opened or
		// focused.
		if (this.cardTypeLabels.length <= 1) {
			this.cardTypeSpinner.setEnabled(false);
			this.cardTypeSpinner.setFocusable(false);
		}

		this.cardTypeAdapter = new CardSpinnerAdapter(this, cardTypeLabels);
		this.cardTypeAdapter.setMode(selectModeCard);
		this.cardTypeSpinner.setAdapter(this.cardTypeAdapter);
		id = resources.getIdentifier("com_weltaro_sdk_id_payment_spinner_amount",
				"id", packageName);
		this.amountSpinner = ((Spinner) findViewById(id));

		this.amountSpinner.setPrompt(getString(resources.getIdentifier(
				"com_weltaro_sdk_str_card_charge_text", "string", packageName)));

		// Example: denominations {10, 50} become the labels "10" and "50", each followed by the
		// com_weltaro_sdk_str_yuan string.
		this.amountLabels = buildAmountLabels();
		this.amountAdapter = new CardSpinnerAdapter(this, amountLabels);
		this.amountAdapter.setMode(selectModeAmount);
		this.amountSpinner.setAdapter(this.amountAdapter);

		this.cardTypeSpinner
				.setOnItemSelectedListener(new CardTypeSelectedListener(this));
		this.amountSpinner
				.setOnItemSelectedListener(new AmountSelectedListener(this));
	}

	/**
	 * Formats an amount in hundredths as yuan: 5000 becomes "50.00元" and 1234 becomes "12.34元".
	 * The account display name is empty when PaySdkManager has no current account.
	 */
	private void showResultDialog(int retCode, String orderId,
			String errorMessage, long amount,
			DialogInterface.OnDismissListener dismissListener) {
		String amountString = String.format("%d.%02d元", amount / 100,
				amount % 100);

		ResultDialog.showResultDialog(
				this,
				retCode,
				PaySdkManager.getInstance().getCurrentAccount() != null ? PaySdkManager
						.getInstance().getCurrentAccount().getDisplayName() : "", amountString,
				orderId, errorMessage, dismissListener);
	}

	/**
	 * Builds one label per card type from getName(), in the same order as cardTypes, so a spinner
	 * position equals the cardIndex value.
	 */
	private CharSequence[] buildCardTypeNames() {
		int cardTypeSum = this.cardTypes.length;
		CharSequence[] cardTypeNames = new CharSequence[cardTypeSum];
		for (int i = 0; i < cardTypeSum; i++) {
			cardTypeNames[i] = this.cardTypes[i].getName();
		}
		return cardTypeNames;
	}

	CharSequence[] amountLabels;

	/**
	 * Wraps cardIndex back into range before reading that card type's denominations, then appends
	 * the yuan string to each value.
	 */
	final CharSequence[] buildAmountLabels() {
		int count = this.cardTypes.length;
		if (this.cardIndex >= count) {
			this.cardIndex %= count;
		}
		int[] denominations = this.cardTypes[this.cardIndex]
				.getDenominations();
		int denominationCount = denominations.length;
		CharSequence[] amountLabels = new CharSequence[denominationCount];
		for (int i = 0; i < denominationCount; i++) {
			int amount = denominations[i];
			amountLabels[i] = (Integer.toString(amount) + getString(resources
					.getIdentifier("com_weltaro_sdk_str_yuan", "string",
							packageName)));
		}
		return amountLabels;
	}

	/**
	 * Sends the card through PayApi.CpPayApi.requestCardCharge. The progress dialog and the id are
	 * set up on the main thread, the request runs in doInBackground, and onPostExecute reports the
	 * result.
	 */
	class BankChargeTask extends
			BaseTask<String, Long, AmountQueryResponse> {
		final PaymentCardActivity activity = PaymentCardActivity.this;
		private String deviceId;
		private RechargeCard chargeRequest;
		private ProgressDialog progressDialog;

		public BankChargeTask(RechargeCard chargeRequest) {
			this.chargeRequest = chargeRequest;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh id is generated for each execution, before the request starts.
			this.deviceId = OrderIdGenerator
					.generateOrderId(PaymentCardActivity.this);

			// The final false makes the dialog non-cancelable, so the user waits until
			// onPostExecute dismisses it.
			this.progressDialog = ProgressDialog.show(PaymentCardActivity.this,
					"充值中", "正在提交请求...", false, false);
		}

		@Override
		protected AmountQueryResponse doInBackground(String... args) {
			// Runs off the main thread; a null response is treated as a network error in
			// onPostExecute.
			return PayApi.CpPayApi.requestCardCharge(
					PaymentCardActivity.this, this.deviceId,
					new RechargeCard[] { this.chargeRequest });
		}

		@Override
		protected void onPostExecute(AmountQueryResponse response) {
			super.onPostExecute(response);
			// The progress dialog is dismissed before any result dialog is shown.
			this.progressDialog.dismiss();
			if ((response != null)
					&& (response.isSuccess())) {
				WeltaroSDK.WeltaroSdkPayOrderInfo orderInfo = new WeltaroSDK.WeltaroSdkPayOrderInfo(
						response.getOrderID(),
						(int) response.getAmount());
				PaySdkManager.PayResult payResult = PaySdkManager.getInstance()
						.new PayResult(0, orderInfo);

				PaySdkManager.getInstance().setPayResult(payResult);
				PaySdkManager.getInstance().updateBalance(
						response.getBalance());

				// Only a successful charge passes a dismiss listener; both failure dialogs pass
				// null and show an amount of 0.
				BankChargeDismissListener dismissListener;
				dismissListener = new BankChargeDismissListener(this);
				PaymentCardActivity.this.showResultDialog(0,
						response.getOrderID(), "",
						response.getBalance(), dismissListener);
			} else {
				// A response with a failure header is turned into text by ResourceMessages from
				// its result code and message; a null response shows the network-error string.
				if (response != null) {
					PaymentCardActivity.this.showResultDialog(
							1,
							null,
							ResourceMessages.getMessage(PaymentCardActivity.this,
									response.getHeaderResponse()
											.getResultCode(),
									response.getHeaderResponse()
											.getResultMessage()), 0L, null);
				} else {
					PaymentCardActivity.this.showResultDialog(
							1,
							null,
							PaymentCardActivity.this.getString(
									PaymentCardActivity.this.resources.getIdentifier(
											"com_weltaro_sdk_str_network_err",
											"string", PaymentCardActivity.this.packageName)), 0L, null);
				}
			}
		}

		
	}
	

	/**
	 * Sends the card through requestCardPay, adding game, server, charge, callback and notify data
	 * from the PaySdkManager session and pay parameters.
	 */
	class CardChargeTask extends
			BaseTask<String, Long, ChargeQueryResponse> {
		final PaymentCardActivity activity = PaymentCardActivity.this;
		private RechargeCard chargeRequest;
		private ProgressDialog progressDialog;
		private String cardServerId;
		private String serverId;
		private String chargeId;
		private String callbackInfo;
		private String notifyUrl;
		private String deviceId;
		private long amount;

		public CardChargeTask(RechargeCard chargeRequest) {
			this.chargeRequest = chargeRequest;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			this.deviceId = OrderIdGenerator.generateOrderId(PaymentCardActivity.this);
			PaySdkManager.SessionInfo session = PaySdkManager.getInstance().getSession();

			PaySdkManager.PayParams payParams = PaySdkManager.getInstance().getPayParams();
			// When the session or the pay parameters are missing, these fields keep null and 0,
			// and the request is still sent with them.
			if ((session != null) && (payParams != null)) {
				this.cardServerId = session.getGameId();
				this.serverId = payParams.getPaymentInfo().getServerID();
				this.chargeId = payParams.getPaymentInfo().getChargeID();
				this.callbackInfo = payParams.getPaymentInfo()
						.getCallbackInfo();
				this.notifyUrl = payParams.getPaymentInfo().getNotifyUrl();
				// The charged amount comes from the pay parameters, not from the denomination
				// chosen in the spinner.
				this.amount = payParams.getPaymentInfo().getAmount();
			}

			this.progressDialog = ProgressDialog.show(PaymentCardActivity.this,
					"支付中", "正在提交请求...", false, false);
			// Starts the "cardPay" event, which onEventEnd at the end of onPostExecute closes on
			// both the success and the failure path.
			MobileProbe.onEventBegin(PaymentCardActivity.this, "cardPay");
		}

		@Override
		protected ChargeQueryResponse doInBackground(String... args) {
			return PayApi.CpPayApi
					.requestCardPay(PaymentCardActivity.this, this.serverId, this.cardServerId,
							this.chargeId, this.deviceId, this.amount,
							this.callbackInfo, this.notifyUrl,
							new RechargeCard[] { this.chargeRequest });
		}

		@Override
		protected void onPostExecute(ChargeQueryResponse response) {
			super.onPostExecute(response);
			this.progressDialog.dismiss();
			CardChargeDismissListener dismissListener;

			if ((response != null)
					&& (response.isSuccess())) {
				WeltaroSDK.WeltaroSdkPayOrderInfo orderInfo = new WeltaroSDK.WeltaroSdkPayOrderInfo(
						response.getOrderID(),
						(int) response.getPayAmount());
				PaySdkManager.PayResult payResult = PaySdkManager.getInstance()
						.new PayResult(0, orderInfo);

				PaySdkManager.getInstance().setPayResult(payResult);
				PaySdkManager.getInstance().updateBalance(
						response.getBalance());

				dismissListener = new CardChargeDismissListener(this);
				PaymentCardActivity.this.showResultDialog(0,
						response.getOrderID(), "",
						response.getBalance(), dismissListener);
				// The event name carries the amount, for example "cardPay(100) success".
				MobileProbe.onEvent(PaymentCardActivity.this, "cardPay(" + this.amount
						+ ") success", 1L);
			} else {
				MobileProbe.onEvent(PaymentCardActivity.this, "cardPay req failure", 1L);
				if (response != null) {
					PaymentCardActivity.this
							.showResultDialog(
									1,
									null,
									ResourceMessages.getMessage(
											PaymentCardActivity.this,
											response
													.getHeaderResponse().getResultCode(),
											response
													.getHeaderResponse().getResultMessage()),
									0L, null);
				} else {
					PaymentCardActivity.this.showResultDialog(
							1,
							null,
							PaymentCardActivity.this.getString(PaymentCardActivity.this.resources.getIdentifier(
									"com_weltaro_sdk_str_network_err", "string",
									PaymentCardActivity.this.packageName)), 0L, null);
				}
			}
			MobileProbe.onEventEnd(PaymentCardActivity.this, "cardPay");
		}

	}

	/**
	 * Spinner adapter over a fixed array of labels. getView fills the closed spinner, and
	 * getDropDownView marks the row that matches the index chosen by mode.
	 */
	public class CardSpinnerAdapter extends BaseAdapter {
		private CharSequence[] labels;
		private LayoutInflater inflater;
		private Context context;
		private int mode;

		public CardSpinnerAdapter(Context context, CharSequence[] labels) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.labels = labels;
		}

		public final class DropItemHolder {
			public TextView label;
			public ImageView icon;
		}

		@Override
		public int getCount() {
			return this.labels.length;
		}

		@Override
		public Object getItem(int pos) {
			return this.labels[pos];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new item view on each call and sets its text from labels.
		 */
		public View getView(int position, View convertview, ViewGroup parent) {
			final int id = resources.getIdentifier(
					"com_weltaro_sdk_layout_spinner_item", "layout", packageName);
			View view = this.inflater.inflate(id, null);
			final int inputId = resources.getIdentifier(
					"com_weltaro_sdk_id_spinner_text", "id", packageName);
			TextView textView = (TextView) view.findViewById(inputId);
			textView.setText(this.labels[position]);
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// The first inflation stores a DropItemHolder in the view's tag, and a reused
			// convertView takes it back, so findViewById runs once per row view.
			DropItemHolder holder;
			if (convertView == null) {
				holder = new DropItemHolder();

				final int layoutId = resources.getIdentifier(
						"com_weltaro_sdk_layout_spinner_dropitem", "layout",
						packageName);
				convertView = inflater.inflate(layoutId, null);
				final int textId = resources.getIdentifier(
						"com_weltaro_sdk_id_spinner_drop_text", "id",
						packageName);
				holder.label = ((TextView) convertView.findViewById(textId));

				final int imageId = resources.getIdentifier(
						"com_weltaro_sdk_id_spinner_drop_image", "id",
						packageName);
				holder.icon = ((ImageView) convertView.findViewById(imageId));

				convertView.setTag(holder);
			} else {
				holder = (DropItemHolder) convertView.getTag();
			}

			holder.label.setText(labels[position]);
			
			final int id = resources.getIdentifier("com_weltaro_sdk_color_normal_black", "color",	packageName);
			holder.label.setTextColor(getResources().getColor(id));
			// In card mode the row equal to cardIndex gets the spinner_unselect drawable and the
			// other rows get spinner_select; amount mode does the same using amountIndex.
			if (this.mode == PaymentCardActivity.selectModeCard) {
				if (position == PaymentCardActivity.this.cardIndex) {
					final int ids = resources.getIdentifier("com_weltaro_sdk_drawable_spinner_unselect", "drawable", packageName);
					holder.icon.setImageResource(ids);
				} else {
					final int ids = resources.getIdentifier("com_weltaro_sdk_drawable_spinner_select", "drawable", packageName);
					holder.icon.setImageResource(ids);
				}
			} else if (this.mode == PaymentCardActivity.selectModeAmount) {
				if (position == PaymentCardActivity.this.amountIndex) {
					final int id2 = resources.getIdentifier("com_weltaro_sdk_drawable_spinner_unselect", "drawable", packageName);
					holder.icon.setImageResource(id2);
				} else {
					final int id2 = resources.getIdentifier("com_weltaro_sdk_drawable_spinner_select", "drawable", packageName);
					holder.icon.setImageResource(id2);
				}
			}

			return convertView;
		}

		/**
		 * Defaults to 0, the same value as selectModeCard, until it is set.
		 */
		public void setMode(int mode) {
			this.mode = mode;
		}
	}
}
