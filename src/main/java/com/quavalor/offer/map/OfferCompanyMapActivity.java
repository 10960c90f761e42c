/*
 * Shows a company's location by passing the intent's "Lat", "Lng" and "comName" extras to the map
 * view's showPoint; a missing coordinate reads as 0. The title bar's back button finishes the
 * activity.
 */
package com.quavalor.offer.map;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.quavalor.base.BaseActivity;
import com.quavalor.base.DetailTitlebar;
import com.quavalor.offer.R;

/**
 * desc:在地图上显示公司位置（"Lat"、"Lng"、"comName"）
 */
public class OfferCompanyMapActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showmap);
		DetailTitlebar titlebar = (DetailTitlebar) findViewById(R.id.detailTitlebar);
		titlebar.setTitle("公司位置");
		titlebar.setLeftButton(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((MapView) findViewById(R.id.bmap_view)).showPoint(getIntent().getDoubleExtra("Lat", 0),
				getIntent().getDoubleExtra("Lng", 0), getIntent().getStringExtra("comName"));
	}
}
