/*
 * Builds a payment menu as a three-row list, each row holding a text label and an icon. Tapping a
 * row opens order query, bill query or car refuelling. The row order set in initView is the same
 * order the click handler's positions rely on.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norredor.mobilehall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentActivity extends BaseActivity {

	private ListView mListView;
    private TextView mTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initView();
    }

    private void initView() {
    	Toolbar Toolbar=(Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(Toolbar);
        // The back arrow starts MainActivity as a new screen rather than finishing this one.
        Toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });
        mTextView=(TextView)findViewById(R.id.tool_bar_title);
        mTextView.setText(getResources().getString(R.string.payment));
        mListView=(ListView)findViewById(R.id.listview);
        // Rows are added in this order, so map1, map2 and map4 become positions 0, 1 and 2 in the
        // click switch.
        List<Map<String,Object>> language = new ArrayList<Map<String,Object>>();
        
        Map<String,Object> map1 = new HashMap<String,Object>();
        map1.put("nametext",getResources().getString(R.string.payment_query_order));
        map1.put("iconid", R.mipmap.icon_query_order);
        
        Map<String,Object> map2 = new HashMap<String,Object>();
        map2.put("nametext",getResources().getString(R.string.payment_bill));
        map2.put("iconid", R.mipmap.icon_orderlist);
  
        Map<String,Object> map4 = new HashMap<String,Object>();
        map4.put("nametext",getResources().getString(R.string.payment_car_refuel));
        map4.put("iconid", R.mipmap.icon_car_refuel);
        
        language.add(map1);
        language.add(map2);

        language.add(map4);
        
        // Each map's "nametext" value goes to tv_text and its "iconid" value goes to imv_picture
        // in item_payment.
        mListView.setAdapter(new SimpleAdapter(PaymentActivity.this, language,
        		R.layout.item_payment, new String[]{"nametext", "iconid"},
				new int[]{R.id.tv_text,R.id.imv_picture}));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position must match the add order above; reordering the rows without
				// reordering these cases opens the wrong screen.
				switch (position) {
				
				case 0:
					Intent queryOrderIntent = new Intent(PaymentActivity.this, QueryOrderActivity.class);//进入查询订单界面
					// Both query screens receive the same "type" value of "type_vehicle", while
					// the refuelling screen receives no extra.
					queryOrderIntent.putExtra("type","type_vehicle");
					startActivity(queryOrderIntent);
					break;
				case 1:					
					Intent queryBillIntent = new Intent(PaymentActivity.this, QueryBillActivity.class);//进入查询账单界面
					queryBillIntent.putExtra("type","type_vehicle");
					startActivity(queryBillIntent);
					break;
				case 2:
					Intent carRefuelIntent = new Intent(PaymentActivity.this, MyQRCodeActivity.class);//进入汽车加油界面
					startActivity(carRefuelIntent);
					break;
				default:
					break;
				}
				
			}
		});
    }
}
