/*
 * Shows and edits the detail rows of one pacer, which the caller passes in as a serialized
 * PacerInfo under "pacerToUpdate". onCreate sets up the views and binds the manager service. The
 * rows are read from the database, the adapter is built and edit mode is applied only when
 * FitService.serviceConnected fires, so add, edit and delete all wait on that callback. A row is
 * added or changed through a dialog of three wheels (frequency, minutes, seconds) and written both
 * to the adapter and to PacerDetailLog; delete removes the checked rows and renumbers the rest.
 * The back icon returns the pacer, with the name from the text field, to the caller as the
 * activity result.
 */
package com.briviro.leap.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briviro.leap.R;
import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.bluetooth.FitServiceBindWrapper;
import com.briviro.leap.data.PacerDetailLog;
import com.briviro.leap.ui2.TitleActivity;
import com.briviro.leap.util.PacerDetailAdapter;
import com.briviro.leap.util.PacerDetailInfo;
import com.briviro.leap.util.PacerInfo;
import com.briviro.leap.util.Tools;
import com.briviro.leap.view.ArrayWheelAdapter;
import com.briviro.leap.view.OnWheelChangedListener;
import com.briviro.leap.view.OnWheelScrollListener;
import com.briviro.leap.view.WheelView;

import java.util.ArrayList;
import java.util.Iterator;

public class PacerDetailActivity extends TitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FitManagerService.ServiceCallBack {
	private ImageView mainBackIcon; 
	private TextView rightTitle;
	private ImageView addImg; 
	private ImageView deleteImg;
	private ListView listView; 
	/**
	 * True while the list is in select-to-delete mode; the right title toggles it, and it decides
	 * whether a row tap toggles that row's checked flag or opens the edit dialog.
	 */
	private boolean itemCheckable = false;
	private PacerDetailAdapter mAdapter; 
	/**
	 * Null until the service connects and again after it disconnects; initListView reads through
	 * it, so that method runs only from serviceConnected.
	 */
	private FitManagerService fit_service = null; 
	/**
	 * Replaced by the database result in initListView and passed to the adapter there, so the
	 * positions used by onItemClick and the deletion walk match the rows on screen.
	 */
	private ArrayList<PacerDetailInfo> pacerDetailList = new ArrayList<PacerDetailInfo>(); 
	private EditText pacerNameEdt; 
	private String pacerId; 
	/**
	 * Labels "0" to "59", used both as the minute and second wheel items and as the stored minute
	 * and second strings, so a wheel index maps straight to its value (index 7 gives "7").
	 */
	private String[] minSecStrs = new String[60];
	/**
	 * The 27-slot array is replaced in initStrs by Tools.frequency, so that array's length sets
	 * the frequency wheel's range and the bound of the preselect loop.
	 */
	private String[] freqStrs = new String[27]; 
	private FitService service_wapper; 
	/**
	 * The pacer being edited; only its name is changed here, and the whole object is sent back
	 * when the back icon is tapped.
	 */
	private PacerInfo thisPacer; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pacer_detail);
		
		setTitle(R.string.pacer_set, this);
        addImg = (ImageView)findViewById(R.id.add_pacer_detail); 
        deleteImg = (ImageView)findViewById(R.id.delete_pacer_detail);
        addImg.setOnClickListener(this);
        deleteImg.setOnClickListener(this);
        listView = (ListView)findViewById(R.id.pacerDetailList);
        listView.setOnItemClickListener(this);
		service_wapper = new FitService(); // 创建FitService对象
		service_wapper.bindManagerService(this); // 绑定智能手环管理Service。
		// main back
		mainBackIcon = (ImageView) findViewById(R.id.main_back);
		mainBackIcon.setVisibility(View.VISIBLE);
		mainBackIcon.setOnClickListener(this);
		// right title
		rightTitle = (TextView)findViewById(R.id.right_title);
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setOnClickListener(this);
		pacerNameEdt = (EditText)findViewById(R.id.pacerDetailName);
		Intent intent = getIntent(); 
		// The caller must supply this extra, since the next line reads the pacer's name from it
		// with no null check.
		thisPacer = (PacerInfo)intent.getSerializableExtra("pacerToUpdate");
		pacerNameEdt.setText(thisPacer.getPacerName());
		pacerId = thisPacer.getId();
		initStrs(); 
	}
	

	/**
	 * Fills the minute and second labels with the decimal strings of 0 to 59 and takes the
	 * frequency labels from Tools.frequency.
	 */
	private void initStrs(){
		for(int i = 0; i< 60; i++){
			minSecStrs[i] = Integer.toString(i); 
		}
	
		freqStrs = Tools.frequency; 
		
	}
    
    /**
     * initialize list view
     */
    private void initListView(){
    	// Runs only after the service is connected; the adapter is created here, so the edit
    	// toggle and the add button do nothing until then.
    	pacerDetailList = fit_service.getAllPacerDetailsFromDataBase(pacerId); 
    	mAdapter = new PacerDetailAdapter(this, pacerDetailList);
    	listView.setAdapter(mAdapter);
    	listView.setOnItemClickListener(this);
    }
    
	/**
	 * update adapter
	 */
	private void updateSomeView(boolean isCheckable) {
		// Edit mode hides add and shows delete; leaving it also clears every row's checked flag so
		// a later delete cannot remove rows picked in an earlier session.
		if (isCheckable) {
			rightTitle.setText(R.string.cancel);
			addImg.setVisibility(View.GONE);
			deleteImg.setVisibility(View.VISIBLE);
		} else {
			rightTitle.setText(R.string.edit);
			addImg.setVisibility(View.VISIBLE);
			deleteImg.setVisibility(View.GONE);
			// reset checked state to unchecked
			for (PacerDetailInfo info : pacerDetailList) {
				info.setChecked(false);
			}
		}
		mAdapter.setItemCheckable(isCheckable);
		mAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_pacer_detail:
			System.out.println(" ^^^^^^ add_pacer_detail clicked^^^^^");
			// At most 10 detail rows per pacer. At 10 the add dialog is refused. Until the rows are
			// loaded, the tap does nothing.
			if(mAdapter == null) break;
			if(pacerDetailList.size()>=10){
  	        	//弹出提示框
  	        	LayoutInflater alertInflater = LayoutInflater.from(this); 
  	        	View alertView = alertInflater.inflate(R.layout.layout_alert, null); 
  	        	TextView alertTxt = (TextView)alertView.findViewById(R.id.alertTxt);
  	        	alertTxt.setText(R.string.cannot_add_pacer_detail);
  				AlertDialog alertDialog = new AlertDialog.Builder(this).create();	
  				alertDialog.show();
  				alertDialog.setContentView(alertView);            	
            }else{
            	// An index of -1 with no row tells the dialog to insert a new row rather than
            	// change an existing one.
            	showPacerDetailDialog(this,-1,null);
            }
			break;
		case R.id.delete_pacer_detail:
			System.out.println(" ^^^^^^ delete_pacer_detail clicked^^^^^");
			deletePacerDetail();
			break;
		case R.id.main_back:
			// return the updated pacer
			thisPacer.setPacerName(pacerNameEdt.getText().toString());
			int position = getIntent().getIntExtra("pacerPosition", -1);
			Intent updateIntent = new Intent();
			Bundle updateBundle = new Bundle();
			updateBundle.putSerializable("updatedPacer", thisPacer);
			updateIntent.putExtra("pacerPosition", position);
			updateIntent.putExtras(updateBundle);
			// set intent result
			setResult(RESULT_OK, updateIntent);
			finish();
			break;
		case R.id.right_title:
			if (mAdapter == null) break;
			itemCheckable = !itemCheckable;
			updateSomeView(itemCheckable);
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Builds the add/edit dialog: a negative pacerDetailIndex means add, otherwise pacerDetailInfo
	 * is the row at that list position and is changed in place. The dialog is shown before its
	 * wheels are filled and preselected, and OK reads the three wheel positions.
	 */
	private void showPacerDetailDialog(Context context, int pacerDetailIndex, PacerDetailInfo pacerDetailInfo){
		   LayoutInflater factory = LayoutInflater.from(this); 
		   final View textEntryView;  
			textEntryView = factory.inflate(R.layout.layout_pacer_detail_wheel, null);
			final AlertDialog.Builder wheelViewPacerDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			final AlertDialog wheelViewPacerDialog = wheelViewPacerDialogBuilder.create();	
			wheelViewPacerDialog.show();
			wheelViewPacerDialog.setContentView(textEntryView);
	   
			final WheelView freqWheelView = (WheelView)textEntryView.findViewById(R.id.freqWheelView); 
		    final WheelView minWheelView = (WheelView)textEntryView.findViewById(R.id.minWheelView); 
		    final WheelView secWheelView = (WheelView)textEntryView.findViewById(R.id.secWheelView);
		    Button cancel = (Button) textEntryView.findViewById(R.id.cancelButton); 
		    Button ok = (Button) textEntryView.findViewById(R.id.confirmButton); 
		   
		   //add listeners
		   ok.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Wheel positions are indexes: the frequency is stored as its index string,
					// while minutes and seconds are stored as the label at that index.
					int freqIndex = freqWheelView.getCurrentItem(); 
 	            	int minIndex = minWheelView.getCurrentItem(); 
 	            	int secIndex = secWheelView.getCurrentItem();
 	            	// A duration of 0 min 0 s is refused with a prompt, and the wheel dialog stays
 	            	// open so the user can pick a time.
 	            	if(minIndex == 0&&secIndex==0){
 	            		LayoutInflater alertDialogInflater = LayoutInflater.from(PacerDetailActivity.this); 
 	            		View alertDialogView = alertDialogInflater.inflate(R.layout.layout_alert_confirm, null); 
 	            		TextView alertTitleTxt = (TextView)alertDialogView.findViewById(R.id.alertTitle);
 	            		alertTitleTxt.setText(R.string.should_set_time);
 	            		Button okBtn = (Button)alertDialogView.findViewById(R.id.okBtn); 
 	            		final AlertDialog alertDialog = new AlertDialog.Builder(PacerDetailActivity.this).create();	
 	            		alertDialog.show();
 	            		alertDialog.setContentView(alertDialogView); 
 	            		okBtn.setOnClickListener(new View.OnClickListener(){
 	            			@Override
 							public void onClick(View v) {
 								alertDialog.dismiss();
 							}
 	            		});
 	            	}else{
 	            		String minStr = minSecStrs[minIndex]; 
	            		String secStr = minSecStrs[secIndex];
 	            		// New rows take the next sequence number: with 3 rows, both the stored row
 	            		// and the in-memory object get "4". The row ID is parsed from the URI the
 	            		// insert returns, so later updates and deletes can find the row.
 	            		if(pacerDetailIndex<0){// we are adding new pacerdetail.
 	            			long newId = ContentUris.parseId(PacerDetailLog.addPacerDetail(PacerDetailActivity.this, Integer.toString(pacerDetailList.size()+1),
	         							Integer.toString(freqIndex),minStr, secStr, pacerId)); 
 	            			PacerDetailInfo pacerDetail = new PacerDetailInfo(Long.toString(newId), Integer.toString(pacerDetailList.size()+1),
 	            					Integer.toString(freqIndex), minStr, secStr, pacerId); 
 	            			mAdapter.addItem(pacerDetail);
 	            			System.out.println("^^^^^^^ pacerDetail added pacerDetailList size is ^^^:"+ pacerDetailList.size());
 	            			
 	            		}else{   //we are modifying pacerdetail
       						// The shown object is changed in place and then saved by its database
       						// ID; its sequence number and pacer ID are left as they are.
       						pacerDetailInfo.setFreqIndex(Integer.toString(freqIndex));
       						pacerDetailInfo.setParamMin(minStr);
       						pacerDetailInfo.setParamSec(secStr);
       						mAdapter.updateItem(pacerDetailIndex, pacerDetailInfo);
       						String[] newValues = {Integer.toString(freqIndex),minStr, secStr}; 
       						PacerDetailLog.updatePacerDetail(PacerDetailActivity.this, pacerDetailInfo.getId(), newValues);
 	            		}
    					// Only a saved add or edit closes the wheel dialog; the zero-duration
    					// branch leaves it open.
    					wheelViewPacerDialog.dismiss();
 					}
				}
		      });
		      cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
  					wheelViewPacerDialog.dismiss();
				}
		      });  	
		   
		   
	       // All three wheels show five rows at a time and stop at their ends instead of wrapping
	       // around.
	       freqWheelView.setVisibleItems(5); 
	       freqWheelView.setCyclic(false); 
	       freqWheelView.setAdapter(new ArrayWheelAdapter<String>(freqStrs));
	   
	       minWheelView.setVisibleItems(5); 
	       minWheelView.setCyclic(false); 
	       minWheelView.setAdapter(new ArrayWheelAdapter<String>(minSecStrs));
	   
	       secWheelView.setVisibleItems(5); 
	       secWheelView.setCyclic(false); 
	       secWheelView.setAdapter(new ArrayWheelAdapter<String>(minSecStrs)); 
	   
	       // For an edit, each wheel is moved to the item whose label equals the stored value,
	       // e.g. stored minutes "12" select index 12; if no label matches, that wheel is not
	       // moved.
	       if(pacerDetailIndex>=0){
	    	   for(int i = 0; i< freqStrs.length; i++){
	    		   if(Integer.toString(i).equalsIgnoreCase(pacerDetailInfo.getFreqIndex())){
	    			   freqWheelView.setCurrentItem(i);
	    		   }
	    	   }
	    	   for(int i = 0; i< minSecStrs.length; i++){
	    		   if(minSecStrs[i].equalsIgnoreCase(pacerDetailInfo.getParamMin())){
		    			minWheelView.setCurrentItem(i); 
		    		}
	    		   if(minSecStrs[i].equalsIgnoreCase(pacerDetailInfo.getParamSec())){
		    			secWheelView.setCurrentItem(i);
		    	   }
	    	   } 
	       }else{
	    	   // A new row starts at the first frequency and 0 min 0 s, which OK rejects until a
	    	   // time is picked.
	    	   freqWheelView.setCurrentItem(0); 
	 		   minWheelView.setCurrentItem(0); 
	 		   secWheelView.setCurrentItem(0);
	       }
	       
	       // The values are read only when OK is tapped; these change and scroll listeners take no
	       // action.
	       freqWheelView.addChangingListener(new OnWheelChangedListener() {
			   @Override
			   public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
			   }
	    	});
	    
	        freqWheelView.addScrollingListener(new OnWheelScrollListener() {
			   @Override
			   public void onScrollingStarted(WheelView wheel) {
	        	
			   }
	        
			   @Override
			   public void onScrollingFinished(WheelView wheel) {
	        	
			   }
	        });
	    
	        minWheelView.addChangingListener(new OnWheelChangedListener() {
	        
	        	@Override
	        	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	        	
	        	}
	        });
	    
	        minWheelView.addScrollingListener(new OnWheelScrollListener() {
	        
	        	@Override
	        	public void onScrollingStarted(WheelView wheel) {
	        	
	        	}
	        
	        	@Override
	        	public void onScrollingFinished(WheelView wheel) {
	        	
	        	}
	        });
	    
	        secWheelView.addChangingListener(new OnWheelChangedListener() {
	        
	        	@Override
	        	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	        	
	        	}
	        });
	    
	        secWheelView.addScrollingListener(new OnWheelScrollListener() {
	        
	        	@Override
	        	public void onScrollingStarted(WheelView wheel) {
	        	
	        	}
	        
	        	@Override
	        	public void onScrollingFinished(WheelView wheel) {
	        	
	        	}
	        });
	 }	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// fit_service is set only on connect, so the callback is unregistered only if the service
		// connected, while the unbind always runs.
		if (fit_service != null) {
			fit_service.UnRegisterServiceCallBack(this); // 注销返回接口。
		}
		service_wapper.unbindManagerService();
	}
	
	/**
	 * Removes checked rows from the list and the provider through the iterator, which allows
	 * removal during the walk. It then renumbers the remaining rows from 1 in both places so the
	 * sequence has no gaps: with rows 1, 2 and 3 and row 2 checked, row 3 becomes 2.
	 */
	private void deletePacerDetail(){
		//delete from pacerDetailList
		Iterator<PacerDetailInfo> it = pacerDetailList.iterator(); 
		while(it.hasNext()){
			PacerDetailInfo pacerDetail = it.next(); 
			if(pacerDetail.isChecked()){
				it.remove(); 
				//delete from Content provider
				PacerDetailLog.removePacerDetail(PacerDetailActivity.this, pacerDetail.getId()); 
			}
		}
		for(int i = 0; i< pacerDetailList.size(); i++){
			pacerDetailList.get(i).setMulMode(Integer.toString(i+1));
			PacerDetailLog.updatePacerMulMode(this,pacerDetailList.get(i).getId(), Integer.toString(i+1));
		}
		mAdapter.notifyDataSetChanged(); 
		System.out.println("^^^^^^ pacerDetailList size is ^^^"+ pacerDetailList.size());
		
	}
	
	/**
	 * The device callbacks that ServiceCallBack requires have empty bodies here.
	 */
	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi) {
		
	}

	@Override
	public void onDeviceInfoGot() {
		
	}

	@Override
	public void onDeviceStatusChanged(boolean connected) {
		
	}

	@Override
	public void onceDataReceived(byte[] data) {
		
	}
	
	
	/**
	 * Binding callback. On connect it loads the rows and then applies the current edit mode, in
	 * that order because updateSomeView needs the adapter; a pacer with no rows gets a prompt to
	 * add one.
	 */
	private class FitService extends FitServiceBindWrapper {
		@Override
		public void serviceConnected(FitManagerService manager_service) {
			fit_service = manager_service; 
			fit_service.registerServiceCallBack(PacerDetailActivity.this); 
			initListView(); 
			updateSomeView(itemCheckable);
			if(pacerDetailList.size()==0){
				LayoutInflater alertDialogInflater = LayoutInflater.from(PacerDetailActivity.this); 
	    		View alertDialogView = alertDialogInflater.inflate(R.layout.layout_add_alert, null); 
	    		TextView alertLeftTxt = (TextView)alertDialogView.findViewById(R.id.alertTxtLeft);
	    		TextView alertRightTxt = (TextView)alertDialogView.findViewById(R.id.alertTxtRight);
	    		alertLeftTxt.setText(R.string.please_add_left);
	    		alertRightTxt.setText(R.string.please_add_pacer_right);
	    		final AlertDialog alertDialog = new AlertDialog.Builder(PacerDetailActivity.this).create();	
	    		alertDialog.show();
	    		alertDialog.setContentView(alertDialogView); 
			}
		}

		@Override
		public void serviceDisconnected() {
			// With the reference cleared, onDestroy skips unregistering; the list and adapter stay
			// as they were.
			fit_service = null;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes pacerDetailList, the list the adapter was built on.
		PacerDetailInfo tapItem = pacerDetailList.get(position);
		if (itemCheckable) {
			tapItem.setChecked(!tapItem.isChecked());
			mAdapter.notifyDataSetChanged();
		} else {
			showPacerDetailDialog(this, position, tapItem);
		}
		
	}

	/**
	 * Width and height of the default display in pixels, read from its current metrics.
	 */
	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}
	
	private int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		return screenHeight;
	}

	

}
