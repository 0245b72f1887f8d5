/*
 * Builds an order form for a type 1 (renewal) or type 2 (messaging package) order from Intent
 * extras, lets the user pick a quantity where each unit is six months at six times the unit price,
 * and posts the order. The plus and minus buttons, the text watcher and the success handler all
 * recompute the total and end date from the shared price, date, cal and sdf fields, so initView
 * must set these before any listener fires. A successful post opens PayOrderActivity for a result,
 * and this screen finishes with RESULT_OK once that screen reports success.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseOrder;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.widget.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SubmitOrderActivity extends BaseActivity implements TextWatcher {

	private String name;
	@Override
	public void setTitle() {
		actionBar.setTitle("提交訂單");
	}

	private Double price;
	private EditText month;
	private TextView dateText;
	private int type;
	private int id;
	private Button submitOrder;
	private Calendar cal;
	private SimpleDateFormat sdf;
	private TextView totalprice;
	private String childName;
	private Date date;
	private String tel;
	private int childID;
	@Override
	public void initView() {
		setContentView(R.layout.activity_submit_order);
		type=getIntent().getIntExtra("type", 0);
		price=getIntent().getDoubleExtra("price", 0);
		id=getIntent().getIntExtra("id", 0);
		name=getIntent().getStringExtra("name");
		// Takes the milliseconds between the parentheses of the date extra, e.g.
		// "/Date(1500000000000)/" gives 1500000000000; a null extra or one without ")" throws
		// here.
		date=new Date(Long.parseLong(getIntent().getStringExtra("date").substring(getIntent().getStringExtra("date").indexOf("(")+1, getIntent().getStringExtra("date").indexOf(")"))));
		
		// Only types 1 and 2 set the labels; for any other type childName, childID and tel stay
		// unset.
		if (type==1) {
			((TextView)findViewById(R.id.title)).setText("会员续费");
			((TextView)findViewById(R.id.name)).setText(name);
		}else if(type==2){
			childName=getIntent().getStringExtra("childName");
			childID=getIntent().getIntExtra("childId", 0);
			tel=getIntent().getStringExtra("tel");
			((TextView)findViewById(R.id.title)).setText("短信包月("+childName+")");
			((TextView)findViewById(R.id.name)).setText(name+"("+tel+")");
		}
		sdf=new SimpleDateFormat("yyyy/MM/dd");
		cal=Calendar.getInstance();
		
		submitOrder=(Button) findViewById(R.id.submitOrder);
		dateText=(TextView) findViewById(R.id.date);
		month=(EditText) findViewById(R.id.month);
		totalprice=(TextView) findViewById(R.id.totalprice);
		month.addTextChangedListener(this);
		((TextView)findViewById(R.id.price)).setText("￥"+price*6);
		// This first end date counts from now; every later update counts from date instead.
		cal.add(Calendar.MONTH, 6);
		dateText.setText(sdf.format(cal.getTime()));
		ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.kidrecord.example/userhead/" + id + "/100/",
				(ImageView) findViewById(R.id.avatar), ImageUtils.defaultavatarOption);
		// The watcher is already attached at this point, so this setText runs afterTextChanged,
		// which recomputes the total and the end date from date.
		month.setText("1");
		totalprice.setText("￥"+price*6);
		((Button)findViewById(R.id.plus)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Caps the quantity at 99; an empty field is reset to one unit.
				if (month.length()!=0) {
					int i=Integer.parseInt(month.getText().toString());
					if (i<99) {
						
					
						i++;
					// setText also fires afterTextChanged, which repeats the same total and date
					// computation.
					month.setText(i+"");
					totalprice.setText("￥"+price*i*6);
					cal.setTime(date);
					// Each unit adds six months to date, e.g. i = 3 gives date plus 18 months.
					cal.add(Calendar.MONTH, i*6);
					dateText.setText(sdf.format(cal.getTime()));
					}
				}else{
					month.setText("1");
					totalprice.setText("￥"+price*6);
					cal.setTime(date);
					cal.add(Calendar.MONTH, 6);
					dateText.setText(sdf.format(cal.getTime()));
				}
			}
		
		});
		
		
		
		((Button)findViewById(R.id.min)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (month.length()!=0) {
					int i=Integer.parseInt(month.getText().toString());
					// The quantity can drop to 0, which shows ￥0.0 and date itself; submitting 0
					// is rejected by the check below.
					if (i>0) {
					i--;
					month.setText(i+"");
					totalprice.setText("￥"+price*i*6);
					cal.setTime(date);
					cal.add(Calendar.MONTH, i*6);
					dateText.setText(sdf.format(cal.getTime()));
					}
				}
			}
		
		});
		submitOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//提交订单
				if (month.length()==0||Integer.parseInt(month.getText().toString())==0) {
					// An empty or zero quantity shakes the field instead of posting.
					Animation shake = AnimationUtils.loadAnimation(
							SubmitOrderActivity.this, R.anim.shake);
					month.startAnimation(shake);
					
				}else{
				// ChildrenID is first set to id and then set again by type; for type 2 ParentID
				// carries id as a one-element JSON array, e.g. [{"id":7}].
				postParams=new HashMap<String, String>();
				postParams.put("Quantity", month.getText().toString());
				postParams.put("OrderTypeID", type+"");
				postParams.put("ChildrenID", id+"");
				if (type==2) {
					postParams.put("ParentID", "[{"+"\"id\":" + id + "}]");
					postParams.put("ChildrenID", childID+"");
				}else{
					postParams.put("ChildrenID", id+"");
				}
				
				// Both response callbacks cancel this dialog before doing anything else.
				MyProgressDialog.show(SubmitOrderActivity.this, "提交订单，请稍候", false, true);
				GsonRequest<ResponseOrder> order=new GsonRequest<ResponseOrder>("https://api.kidrecord.example/AccountOrder/OrderAdd", postParams, ResponseOrder.class, new ResponseListener<ResponseOrder>() {

					@Override
					public void handlerData(ResponseOrder requestData) {
						MyProgressDialog.cancel();
						// End date and total are recomputed from the field at response time, so
						// they follow whatever quantity is shown then.
						cal.setTime(date);
						cal.add(Calendar.MONTH, Integer.parseInt(month.getText().toString())*6);
						Intent intent=new Intent();
						intent.putExtra("orderId", requestData.getData());
						intent.putExtra("type", type);
						intent.putExtra("month", month.getText().toString());
						intent.putExtra("name", name);
						intent.putExtra("date", sdf.format(cal.getTime()));
						intent.putExtra("id", id);
						intent.putExtra("totalprice", price*6*Integer.parseInt(month.getText().toString()));
						intent.setClass(SubmitOrderActivity.this, PayOrderActivity.class);
						// Request code 0 is the one onActivityResult checks for.
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.tran_next_in,
								R.anim.tran_next_out);
						
					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {
						MyProgressDialog.cancel();
						Toast.makeText(SubmitOrderActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
				
				executeRequest(order);
			}
			}
			 
			
		});
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the payment screen passes RESULT_OK back to this screen's
		// caller and closes it.
		if (requestCode==0&&resultCode==RESULT_OK) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}


	@Override
	public void afterTextChanged(Editable s) {
		if (month.length()!=0) {
			// Example: price 10 and quantity 2 show ￥120.0.
			totalprice.setText("￥"+price*6*Integer.parseInt(month.getText().toString()));
			
			cal.setTime(date);
			cal.add(Calendar.MONTH, Integer.parseInt(month.getText().toString())*6);
			dateText.setText(sdf.format(cal.getTime()));
			}else{
				// An empty field shows a zero total and the start date unchanged.
				totalprice.setText("￥0");
				dateText.setText(sdf.format(date));
			}
	}

}
