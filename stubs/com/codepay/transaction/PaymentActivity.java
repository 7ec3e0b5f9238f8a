// Stand-in for the CodePay payment app (another app, reached by the intent com.codepay.transaction.call on this device
// and over the ECR link on the payment terminal): no card reader here.
package com.codepay.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Takes the payment intent (biz_data) and answers in its result: response_code "000" when approved. */
public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JsonObject answer = PaymentApp.answer(JsonParser.parseString(getIntent().getStringExtra("biz_data"))
                .getAsJsonObject(), "000");
        Intent data = new Intent()
                .putExtra("response_code", answer.get("response_code").getAsString())
                .putExtra("response_msg", answer.get("response_msg").getAsString());
        if (answer.has("biz_data")) {
            data.putExtra("biz_data", answer.get("biz_data").toString());
        }
        setResult(answer.has("biz_data") ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
