/*
 * Lists the sub-areas of the area handed in by the caller, read from the local area database
 * through AreaDal, and returns the chosen one as result code 10101. loadData reads the caller's
 * extras and fills cityList, which is the list the click handler indexes into. When the area has
 * no sub-areas, the screen returns the incoming area at once and closes. For three caller screens,
 * a synthetic whole-area entry is put at the top of the list.
 */
package com.dorravex.OAConnect.UI.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.Adapter.blacklist.CityAdapter;
import com.dorravex.OAConnect.Manager.chatroom.AreaDal;
import com.dorravex.OAConnect.Model.dbn_area_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *城市信息
 *
 */
public class CityActivity extends BaseActivity {

	private ListView cityListView;
	private String axis = "";
	private String source="";
	private String areaId="";
	private String areaName="";
	/**
	 * Replaced by the query result in loadData; the item click handler reads it by position, so it
	 * must stay in step with the adapter.
	 */
	private List<dbn_area_Model> cityList = new ArrayList<dbn_area_Model>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		initViews();
		setListeners();
		loadData();
	}

	void initViews() {
		initTitleBar(this.getString(R.string.me_choose_city), null);
		cityListView = (ListView) findViewById(R.id.lsvCity);
	}

	void setListeners() {
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				dbn_area_Model cityModel=cityList.get(position);
				Intent intent = new Intent();
				intent.putExtra("addreRequestCode", 10101);
				intent.putExtra("areaID", "" + cityModel.getarea_id());
				// The synthetic top entry returns only the parent name. Any other entry returns
				// the parent name, a space and the child name: parent "A" with child "B" gives "A
				// B".
				if("全市".equals(cityModel.area_name)){
					intent.putExtra("areaName", ""+areaName);
				}else if("全省".equals(cityModel.area_name)){
					intent.putExtra("areaName", ""+areaName);
				}else{
					intent.putExtra("areaName", ""+areaName+" "+cityModel.area_name);
				}
				setResult(10101, intent);
				finish();
			}
		});
	}
	
	/**
	 * 获取地址信息
	 * */
	public void loadData() {
		Intent intent=this.getIntent();
		if(intent!=null){
			try {
				// If getExtras() returns null, the first read throws and all four fields keep "".
				// A key that is missing yields null instead.
				axis= intent.getExtras().getString("axis");
				source=intent.getExtras().getString("source");
				areaId=intent.getExtras().getString("areaID");
				areaName=intent.getExtras().getString("areaName");
			} catch (Exception e) {
				ToastUtil.showLongToast("数据错误!");
				e.printStackTrace();
			}
		}
		AreaDal areaDal = AreaDal.create(this);//数据库实体
		cityList=areaDal.queryCitiesOfProvince(areaId,axis);
		// With no sub-areas there is nothing to pick, so the incoming area itself is returned as
		// the choice.
		if(cityList.size()==0){
			intent.putExtra("areaName", areaName);
			intent.putExtra("areaID", areaId);
			setResult(10101, intent);
			finish();
		}else{
			if (!TextUtils.isEmpty(source)&&(source
					.equals("MyServiceActivity")
					|| source.equals("IssueServiceActivity")||source.equals("SupplyDemandActivity"))) {
				dbn_area_Model model=new dbn_area_Model();
				if(!TextUtils.isEmpty(areaId)){
					model.setarea_id(Integer.parseInt(areaId));
				}
				// A flag of 1 labels the top entry "全市"; any other value labels it "全省". When
				// areaId is empty, the entry keeps the model's default id.
				if(AreaDal.create(mContext).getCityFlag(areaName)==1){
					model.setarea_name("全市");
				}else{
					model.setarea_name("全省");
				}
				// Inserting at index 0 keeps list positions aligned with what the adapter shows.
				cityList.add(0,model);
			}
			CityAdapter cityAdapter= new CityAdapter(this,cityList);
			cityListView.setAdapter(cityAdapter);
		}
	}


}
