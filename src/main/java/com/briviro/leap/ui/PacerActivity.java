/*
 * Shows the pacers stored by the fit manager service as a list, and lets the user add, rename,
 * delete and pick one to send. The list exists only after binding finishes: onCreate starts the
 * bind, and serviceConnected stores the service, registers this activity for callbacks, loads the
 * list, builds the adapter and refreshes the views. A switch saves multi-pacer mode in Config. The
 * right title text toggles an edit mode in which taps check rows instead of opening the detail
 * screen. Adds, renames and deletes are written to PacerLog or PacerDetailLog as well as the shown
 * list.
 */
package com.briviro.leap.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.bluetooth.BluetoothDevice;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briviro.leap.R;
import com.briviro.leap.bluetooth.Config;
import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.bluetooth.FitManagerService.ServiceCallBack;
import com.briviro.leap.bluetooth.FitServiceBindWrapper;
import com.briviro.leap.data.PacerDetailLog;
import com.briviro.leap.data.PacerLog;
import com.briviro.leap.ui2.TitleActivity;
import com.briviro.leap.util.PacerAdapter;
import com.briviro.leap.util.PacerInfo;
import com.briviro.leap.view.SwitchButton;

import java.util.ArrayList;
import java.util.Iterator;

public class PacerActivity  extends TitleActivity implements OnClickListener,OnItemClickListener,ServiceCallBack{

	private ListView listView;
	private TextView syncTxt,rightTitle;

	private ImageView  deleteImg,mainBackIcon;
	private ImageView addImg;
	private SwitchButton pacerSelectBtn;
	/**
	 * Mirrors Config's multi-pacer flag; while false, updateSomeView hides the list and the add
	 * button.
	 */
	private boolean mulModeEnable;
	private Config mConfig;
	private FitService service_wapper;
	private FitManagerService fit_service=null;
	/**
	 * True in edit mode, where onItemClick toggles a row's check instead of opening the detail
	 * screen.
	 */
	private boolean itemCheckable=false;

	/**
	 * Request code that onActivityResult matches to recognise results from the detail screen.
	 */
	private static final int UPDATE_PACER_REQUEST=1;
	private ArrayList<PacerInfo> pacerInfoList=new ArrayList<PacerInfo>();

	private PacerAdapter mAdapter;
	/**
	 * Extra key that carries a row position to PacerDetailActivity and back, so the returned pacer
	 * replaces the same row.
	 */
	private static final String KEY_UPDATE_POSITION="pacerPosition";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pacer);

		System.out.println("^^^^^ onCreate in PersonalActivity ^^^^^^");

		setTitle(R.string.pacer_set,this);

		mConfig = new Config(this);
		mulModeEnable=mConfig.getPacerMulEnable();

		addImg=(ImageView)findViewById(R.id.add_pacer);
		deleteImg=(ImageView)findViewById(R.id.delete_pacer);
		addImg.setOnClickListener(this);
		deleteImg.setOnClickListener(this);

		pacerSelectBtn=(SwitchButton)findViewById(R.id.pacer_selected);
		// The switch uses 1 for multi mode on and 0 for off, matching onSwitchChange below.
		if(mulModeEnable){
			pacerSelectBtn.setValue(1);
		}else{
			pacerSelectBtn.setValue(0);
		}
		pacerSelectBtn.setOnSwitchChangeListener(new SwitchButton.OnSwitchChangeListener() {
			@Override
			public void onSwitchChange(int mvalue) {
				if(mvalue==0){
					mulModeEnable=false;
					mConfig.setPacerMulEnable(false);
				}else{
					mulModeEnable=true;
					mConfig.setPacerMulEnable(true);
				}

				// Reapplies visibility for the new mode while keeping the current edit state.
				updateSomeView(itemCheckable);
			}
		});

		syncTxt=(TextView)findViewById(R.id.sync_pacer);
		syncTxt.setOnClickListener(this);
		listView=(ListView)findViewById(R.id.pacerList);

		mainBackIcon=(ImageView)findViewById(R.id.main_back);
		mainBackIcon.setVisibility(View.VISIBLE);
		mainBackIcon.setOnClickListener(this);

		rightTitle=(TextView)findViewById(R.id.right_title);
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setOnClickListener(this);
		// Binding completes later, so fit_service stays null until serviceConnected runs.
		service_wapper = new FitService();
		service_wapper.bindManagerService(this);


	}


	private void initListView(){
		// Needs a connected fit_service, so it is called only from serviceConnected; it replaces
		// the list field with the service's list, and the adapter is built on that list.
		pacerInfoList=fit_service.getAllPacersFromDataBase();

		mAdapter=new PacerAdapter(this,pacerInfoList);
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(this);


	}
	/**
	 * In multi mode, checkable true shows delete and sync, hides add and sets the right title to
	 * cancel; false shows add, sets edit, and unchecks every pacer. With multi mode off, only add
	 * and the list are hidden, whatever checkable is.
	 */
	private void updateSomeView(boolean checkable){
		System.out.println("^^^^ updateSomeView ^^^^"+"mulModeEnable is :"+mulModeEnable+" ^^^^ itemCheckable is ^^^^^: "+itemCheckable);
		// Before the service connects there is no adapter; serviceConnected runs this again.
		if(mAdapter==null) return;
		if(mulModeEnable){
			addImg.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			if(checkable){
				rightTitle.setText(R.string.cancel);
				addImg.setVisibility(View.GONE);
				deleteImg.setVisibility(View.VISIBLE);
				syncTxt.setVisibility(View.VISIBLE);

			}else{
				rightTitle.setText(R.string.edit);
				addImg.setVisibility(View.VISIBLE);
				deleteImg.setVisibility(View.GONE);
				syncTxt.setVisibility(View.GONE);
				for(PacerInfo pf:pacerInfoList){
					pf.setChecked(false);
				}
			}
			mAdapter.setItemCheckable(checkable);
			mAdapter.notifyDataSetChanged();
		}else{
			addImg.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos,
			long id) {
		PacerInfo itemPacerInfo;
		// pos indexes pacerInfoList directly, so rows must stay in the same order as that list.
		itemPacerInfo=pacerInfoList.get(pos);

		if(itemCheckable){
			itemPacerInfo.setChecked(!itemPacerInfo.isChecked());
			mAdapter.notifyDataSetChanged();

		}else{

			System.out.println("^^^^^ id from PacerInfo is ^^"+itemPacerInfo.getId());
			Intent intent=new Intent(PacerActivity.this,PacerDetailActivity.class);
			// The detail screen is expected to return this position under the same key.
			intent.putExtra(KEY_UPDATE_POSITION, pos);
			Bundle bundle=new Bundle();
			bundle.putSerializable("pacerToUpdate", itemPacerInfo);
			intent.putExtras(bundle);
			startActivityForResult(intent, UPDATE_PACER_REQUEST);
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("^^^^^^onActivityResult in PacerActivity ^^^^^ data is ^^^^"+data);

		int pos;
		if(requestCode==UPDATE_PACER_REQUEST&&resultCode==RESULT_OK){
			System.out.println("^^^^^^ UPDATE_PACER_REQUEST "+" RESULT_OK^^^");
			// Falls back to -1 when the result carries no position.
			pos=data.getIntExtra(KEY_UPDATE_POSITION, -1);
			PacerInfo upItem=(PacerInfo) data.getSerializableExtra("updatedPacer");
			if(mAdapter!=null) mAdapter.updateItem(pos, upItem);
			// The database rename happens even when the adapter does not exist yet.
			PacerLog.updatePacer(PacerActivity.this, upItem.getId(), upItem.getPacerName());

		}

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){

		case R.id.main_back:
			finish();
			break;

		case R.id.right_title:
			if(mAdapter==null) break;
			// Flips edit mode; leaving it clears all checks through updateSomeView.
			itemCheckable=!itemCheckable;
			updateSomeView(itemCheckable);
			mAdapter.notifyDataSetChanged();
			break;

		case R.id.add_pacer:
			addPacer();
			break;

		case R.id.delete_pacer:
			deletePacer();
			break;

		case R.id.sync_pacer:
			// Sync needs exactly one checked pacer: with 1 checked its id is saved in Config and
			// edit mode ends, while 0 or 2 checked shows the select-one alert instead.
			int itemSelectedNum=0;
			for(PacerInfo pf:pacerInfoList){
				if(pf.isChecked()){
					itemSelectedNum++;
				}
			}
			if(itemSelectedNum==1){

				for(PacerInfo pf:pacerInfoList){
					if(pf.isChecked()){
						mConfig.setPacerIdNeedToSend(pf.getId());
					}
				}
				itemCheckable=false;
				updateSomeView(itemCheckable);
			}else{
				final LayoutInflater inflater=LayoutInflater.from(this);
				View mView=inflater.inflate(R.layout.layout_alert, null);
				TextView textView=(TextView)mView.findViewById(R.id.alertTxt);
				textView.setText(R.string.select_one_pacer);
				final AlertDialog alertDialog=new Builder(this).create();
				alertDialog.show();
				alertDialog.setContentView(mView);
			}

		// After the sync case, control continues into default, which only breaks.
		default:
			break;
		}

	}
	private void addPacer(){

		final LayoutInflater inflater=LayoutInflater.from(this);
		// Dialog using the Holo light theme; its content is replaced with the name layout after
		// show.
		final AlertDialog alertDialog=new Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		final View mView=inflater.inflate(R.layout.layout_enter_pacer_name, null);

		final EditText pacerNameText=(EditText)mView.findViewById(R.id.pacer_name_edit);


		Button cancel=(Button) mView.findViewById(R.id.cancelButton);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		Button confirm=(Button) mView.findViewById(R.id.confirmButton);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is trimmed before it is stored and shown.
				String pacerName=pacerNameText.getText().toString().trim();
				Uri uri=PacerLog.addPacer(PacerActivity.this, pacerName);
				System.out.println(" ^^^^ the added uri is ^^^^:"+uri.toString());
				// The new row id is the inserted URI's last segment, e.g. a URI ending in /7 gives
				// 7, stored as the string "7" in PacerInfo.
				long id =ContentUris.parseId(uri);
				System.out.println("^^^^  id from uri is ^^^^: "+id);
				PacerInfo pInfo=new PacerInfo(Long.toString(id),pacerName);
				if(mAdapter!=null) mAdapter.addItem(pInfo);

				System.out.println("^^^^pacerInfoList size is ^^^^:"+pacerInfoList.size());
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
		// setContentView runs after show, so the custom layout replaces the dialog's default
		// content.
		alertDialog.setContentView(mView);
		// let the name field bring up the soft keyboard inside the dialog
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	}
	/**
	 * Deletes every checked pacer through the iterator, which allows removing while iterating;
	 * each pacer's row in PacerLog and its detail rows in PacerDetailLog are removed by its id.
	 */
	private void deletePacer(){
		Iterator it=pacerInfoList.iterator();
		while(it.hasNext()){
			PacerInfo pf=(PacerInfo) it.next();
			if(pf.isChecked()){
				it.remove();
				mAdapter.notifyDataSetChanged();
				PacerLog.removePacer(this, pf.getId());
				PacerDetailLog.removePacerDetailByPacerId(this, pf.getId());
			}
		}
		System.out.println("^^^^^^ pacerInfoList size is ^^^"+pacerInfoList.size());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// fit_service is null if the service never connected or has disconnected, so there is
		// nothing to unregister.
		if(fit_service!=null){
			fit_service.UnRegisterServiceCallBack(this);
		}


		// Unbinds in every case to release the connection made in onCreate.
		service_wapper.unbindManagerService();
	}

	/**
	 * The device callbacks below do nothing; they only fill out ServiceCallBack.
	 */
	@Override
	public void onDeviceStatusChanged(boolean isconn) {

	}

	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi) {
	}

	@Override
	public void onDeviceInfoGot() {
	}

	@Override
	public void onceDataReceived(byte[] bytedata) {
	}


	/**
	 * Receives bind events and wires the connected service into the activity's list setup.
	 */
	private class FitService extends FitServiceBindWrapper {

		@Override
		public void serviceConnected(FitManagerService fitservice) {
			fit_service = fitservice;
			fit_service.registerServiceCallBack(PacerActivity.this);
			initListView();
			updateSomeView(itemCheckable);

			// When multi mode is on and the service has no pacers, prompts the user to add one.
			if(mulModeEnable&&pacerInfoList.size()==0){
				final LayoutInflater inflater=LayoutInflater.from(PacerActivity.this);
				View mView=inflater.inflate(R.layout.layout_add_alert, null);
				TextView textViewLeft=(TextView)mView.findViewById(R.id.alertTxtLeft);
				TextView textViewRight=(TextView)mView.findViewById(R.id.alertTxtRight);
				textViewLeft.setText(R.string.please_add_left);
				textViewRight.setText(R.string.please_add_pacer_right);
				final AlertDialog alertDialog=new Builder(PacerActivity.this).create();
				alertDialog.show();
				alertDialog.setContentView(mView);

			}
		}

		@Override
		public void serviceDisconnected() {
			// Drops the service reference; the list already shown stays as it is.
			fit_service = null;
		}
	}

}
