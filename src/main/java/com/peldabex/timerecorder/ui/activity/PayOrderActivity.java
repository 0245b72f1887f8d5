package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;

import billing.PaymentProvider;

/**
 * 支付订单：显示SubmitOrderActivity生成的订单，经支付服务付款。
 * 付款成功后以RESULT_OK返回，提交订单页和账户页随之关闭。
 */
public class PayOrderActivity extends BaseActivity {
	private String orderId;
	private double totalprice;
	private TextView payState;
	private Button pay;

	@Override
	public void setTitle() {
		actionBar.setTitle("支付订单");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_pay_order);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		totalprice = intent.getDoubleExtra("totalprice", 0);
		// 1 会员续费，2 短信包月
		int type = intent.getIntExtra("type", 0);
		((TextView) findViewById(R.id.title)).setText(type == 2 ? "短信包月" : "会员续费");
		((TextView) findViewById(R.id.orderId)).setText("订单编号：" + orderId);
		((TextView) findViewById(R.id.name)).setText("姓名：" + intent.getStringExtra("name"));
		// 数量以6个月为一份
		((TextView) findViewById(R.id.month)).setText("时长："
				+ Integer.parseInt(intent.getStringExtra("month")) * 6 + "个月");
		((TextView) findViewById(R.id.date)).setText("有效期至：" + intent.getStringExtra("date"));
		((TextView) findViewById(R.id.totalprice)).setText("合计：￥" + totalprice);
		payState = (TextView) findViewById(R.id.payState);
		payState.setText("未支付");
		pay = (Button) findViewById(R.id.pay);
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pay.setEnabled(false);
				if (PaymentProvider.pay(orderId, totalprice)) {
					payState.setText("已支付");
					Toast.makeText(PayOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK, new Intent());
					finish();
					overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
				} else {
					// 订单仍未支付，可再次支付
					payState.setText("未支付");
					Toast.makeText(PayOrderActivity.this, "支付未完成，订单未支付", Toast.LENGTH_SHORT).show();
					pay.setEnabled(true);
				}
			}
		});
	}
}
