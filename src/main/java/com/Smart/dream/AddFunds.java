package com.Smart.dream;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the stored credit and opens the funds screens: transfer by profile id, transfer by mobile
 * number, card top-up and the two histories. The buttons call onFundClick from the layout.
 */
public class AddFunds extends AbstractActivity {

	TextView txtCredit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfunds);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setLogo(R.drawable.addfund);
			getSupportActionBar().setTitle(R.string.addfunds);
		}
		txtCredit = (TextView) findViewById(R.id.txtCredit);
	}

	/**
	 * The credit is read again on every return, so a transfer or top-up made on the screens opened
	 * from here shows at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		txtCredit.setText(getString(R.string.Credits) + " : "
				+ mSharedPreferences.getString("credit", "0"));
	}

	public void onFundClick(View view) {
		Intent intent = null;
		int id = view.getId();
		if (id == R.id.btnTransfer) {
			intent = new Intent(AddFunds.this, Transfer.class);
		} else if (id == R.id.btnTransferMobile) {
			intent = new Intent(AddFunds.this, Transfercopy.class);
		} else if (id == R.id.btnZajelcard) {
			intent = new Intent(AddFunds.this, zajelcardTransfer.class);
		} else if (id == R.id.btnPurchaseHistory) {
			intent = new Intent(AddFunds.this, PurchaseHistory.class);
		} else if (id == R.id.btnTransactionHistory) {
			intent = new Intent(AddFunds.this, TransactionHistory.class);
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
}
