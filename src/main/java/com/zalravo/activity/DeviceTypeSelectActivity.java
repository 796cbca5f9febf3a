/*
 * Shows a fixed list of 13 device types with icons and returns the tapped one to the caller. The
 * caller sends the row to mark as "select_pos", and that row shows a check image. A tap returns
 * RESULT_OK with "postion" set to the row plus one, which DeviceInputActivity uses as the type
 * code. So row 0 is type 1 and row 12 is type 13. The row order here, the adapter's count and the
 * code branches in DeviceInputActivity must all stay aligned.
 */
package com.zalravo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravo.R;

/**
 * The activity of select device type.
 * 
 */
public class DeviceTypeSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private ListView list_device_type;
    
    /**
     * The row shown as selected; it is 0 when the extra is missing, and values outside 0 to 12,
     * such as -2 for no type, mark no row.
     */
    private int select_pos;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_select_type_screen);
        
        initHeaderView();
        setTitleText(getStringText(R.string.dev_add_selecttype_lable));
        hideFunction();
        
        list_device_type = (ListView) findViewById(R.id.list_device_type);
        MyAdapter
        adapter = new MyAdapter();
        list_device_type.setAdapter(adapter);
        list_device_type.setOnItemClickListener(this);
        // select_pos is read after the adapter is attached; this works because rows are built when
        // the list lays out, after onCreate returns.
        if (getIntent() != null)
        {
            select_pos = getIntent().getIntExtra("select_pos", 0);
        }
        
    }
    
    /**
     * Closes without calling setResult, so the caller gets RESULT_CANCELED and keeps its current
     * type.
     */
    public void onBackClick(View v)
    {
        finish();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
         
        Intent intent = new Intent();
        // Tapping row 3 returns 4, and DeviceInputActivity reads it under this same key name.
        intent.putExtra("postion", position+1);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    private class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Fixed at 13 to match the branches in getView; a larger count would give rows that
            // keep whatever the inflated or recycled view already held.
            return 13;
        }
        
        @Override
        public Object getItem(int position)
        {
        
            // No item object is given, so onItemClick works from the position alone.
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when one is offered; otherwise a new one is inflated without a
            // parent.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(DeviceTypeSelectActivity.this).inflate(R.layout.device_type_item, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.type_icon);
            TextView textView = (TextView) convertView.findViewById(R.id.type_name);
            
            // The check image is set in both cases because a recycled row keeps its old
            // visibility.
            if (select_pos == pos)
            {
                convertView.findViewById(R.id.image).setVisibility(View.VISIBLE);
            }
            else
            {
                convertView.findViewById(R.id.image).setVisibility(View.GONE);
            }
            
            // Rows 3, 4 and 11 share one label and differ only by icon; rows 7 to 9 share one
            // icon, and rows 6 and 10 share another.
            if (pos == 0)
            {
                imageView.setImageResource(R.drawable.znys_normal);
                textView.setText(getStringText(R.string.wifi_znys_title_lable));
            }
            else if (pos == 1)
            {
                imageView.setImageResource(R.drawable.lamp_easy_normal);
                textView.setText(getStringText(R.string.wifi_lamp_title_lable));
            }
            else if (pos == 2)
            {
                imageView.setImageResource(R.drawable.wifi_rgb_normal);
                textView.setText(getStringText(R.string.wifi_rgb_title_lable));
            }
            else if (pos == 3)
            {
                imageView.setImageResource(R.drawable.wifi_led_normal);
                textView.setText(getStringText(R.string.wifi_led_title_lable));
            }
            else if (pos == 4)
            {
                imageView.setImageResource(R.drawable.wifi_led1_normal);
                textView.setText(getStringText(R.string.wifi_led_title_lable));
            }
            else if (pos == 5)
            {
                imageView.setImageResource(R.drawable.water_heater_normal);
                textView.setText(getStringText(R.string.wifi_heater_title));
            }
            else if (pos == 6)
            {
                imageView.setImageResource(R.drawable.wifi_csj_normal);
                textView.setText(getStringText(R.string.wifi_csj_title_lable));
            }
            else if (pos == 7)
            {
                imageView.setImageResource(R.drawable.wifi_electric_oven_normal);
                textView.setText(getStringText(R.string.wifi_oven_title_lable));
            }
            else if (pos == 8)
            {
                imageView.setImageResource(R.drawable.wifi_electric_oven_normal);
                textView.setText(getStringText(R.string.wifi_oven2_title_lable));
            }
            else if (pos == 9)
            {
                imageView.setImageResource(R.drawable.wifi_electric_oven_normal);
                textView.setText(getStringText(R.string.wifi_oven1_title_lable));
            }
            else if (pos == 10)
            {
                imageView.setImageResource(R.drawable.wifi_csj_normal);
                textView.setText(getStringText(R.string.wifi_hqj_title_lable));
            }
            else if (pos == 11)
            {
                imageView.setImageResource(R.drawable.wifi_double_led_normal);
                textView.setText(getStringText(R.string.wifi_led_title_lable));
            }else if (pos == 12)
            {
                imageView.setImageResource(R.drawable.ggj_mode_default);
                textView.setText(getStringText(R.string.wifi_dry_fruit_lable));
            }
            
            
            return convertView;
        }
    }
    
}
