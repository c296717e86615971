/*
 * Stand-in for the barcode scanner app that com.dralatix.qrcode.IntentIntegrator asks for (no
 * camera or scanner app here): it answers the scan intent with the code typed into it, as the
 * scanner answers with the code it read.
 */
package barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ScanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText code = new EditText(this);
		code.setId(android.R.id.edit);
		code.setHint("Code");
		Button scan = new Button(this);
		scan.setId(android.R.id.button1);
		scan.setText("Scan");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code.getText().toString()));
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(code);
		layout.addView(scan);
		setContentView(layout);
	}
}
