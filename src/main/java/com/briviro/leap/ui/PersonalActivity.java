/*
 * Lists the users stored in the database and lets the user add, edit and delete them. The list and
 * adapter are built only when the manager service connects, from its user query. Adding and
 * editing happen in UserDetailActivity, started for a result with request codes 1 and 2, and
 * onActivityResult writes the returned UserInfo to UserLog and to the adapter. In edit mode a tap
 * toggles a row's checked flag, and the delete icon removes the checked users from the list and
 * the provider.
 */
package com.briviro.leap.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briviro.leap.R;
import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.bluetooth.FitServiceBindWrapper;
import com.briviro.leap.data.UserLog;
import com.briviro.leap.ui2.TitleActivity;
import com.briviro.leap.util.MyAdapter;
import com.briviro.leap.util.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class PersonalActivity extends TitleActivity implements View.OnClickListener,AdapterView.OnItemClickListener, FitManagerService.ServiceCallBack {
		private ImageView mainBackIcon; 
		private TextView rightTitle;
		private ImageView addImg; 
		private ImageView deleteImg; 
		private ListView listView;
		/**
		 * Edit-mode flag toggled by the right title; it decides whether a row tap toggles that
		 * row's checked flag or opens the user detail screen.
		 */
		private boolean itemCheckable = false;
		/**
		 * Request codes that tell onActivityResult whether the returned user is new or edited.
		 */
		private static final int ADD_NEW_USER_REQUEST = 1; 
		private static final int UPDATE_USER_REQUEST = 2; 
		/**
		 * Extra key used both ways: it is sent with the tapped position and read back from the
		 * result so the same row is updated.
		 */
		private static final String KEY_UPDATE_POSITION = "userPosition";
		private MyAdapter mAdapter;
		private FitService service_wapper; 
		/**
		 * Null until the service connects and after it disconnects; initListView and addUser read
		 * through it.
		 */
		private FitManagerService fit_service = null; 
		/**
		 * Replaced in initListView by the database result, the same list the adapter is built on,
		 * so list positions match row positions.
		 */
		private ArrayList<UserInfo> userInfoList = new ArrayList<UserInfo>(); 
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_personal);
			System.out.println("^^^^^ onCreate in PersonalActivity ^^^^^^");
			setTitle(R.string.personal_center, this);
            addImg = (ImageView)findViewById(R.id.add_user); 
            deleteImg = (ImageView)findViewById(R.id.delete_user);
            addImg.setOnClickListener(this);
            deleteImg.setOnClickListener(this);
            listView = (ListView)findViewById(R.id.userList);
            listView.setOnItemClickListener(this);
			service_wapper = new FitService(); // 创建FitService对象。
			service_wapper.bindManagerService(this); // 绑定管理Service。
			// main back
			mainBackIcon = (ImageView) findViewById(R.id.main_back);
			mainBackIcon.setVisibility(View.VISIBLE);
			mainBackIcon.setOnClickListener(this);
			// right title
			rightTitle = (TextView)findViewById(R.id.right_title);
			rightTitle.setVisibility(View.VISIBLE);
			rightTitle.setOnClickListener(this);
		}
	
	    /**
	     * initialize list view
	     */
	    private void initListView(){
	    	System.out.println("^^^^^^ initListView ^^^^^^^^");
	    	// Runs only from serviceConnected, so the adapter is null before then and the edit
	    	// toggle does nothing.
	    	userInfoList = fit_service.getAllUsersFromDataBase();
	    	mAdapter = new MyAdapter(this, userInfoList);
	    	listView.setAdapter(mAdapter);
	    	listView.setOnItemClickListener(this);
	    }
	    

		
		/**
		 * update adapter
		 */
		private void updateSomeView(boolean isCheckable) {
			// Leaving edit mode clears every user's checked flag so a later delete does not use
			// earlier picks.
			if (isCheckable) {
				rightTitle.setText(R.string.cancel);
				addImg.setVisibility(View.GONE);
				deleteImg.setVisibility(View.VISIBLE);
			} else {
				rightTitle.setText(R.string.edit);
				addImg.setVisibility(View.VISIBLE);
				deleteImg.setVisibility(View.GONE);
				// reset checked state to unchecked
				for (UserInfo info : userInfoList) {
					info.setChecked(false);
				}
			}
			mAdapter.setItemCheckable(isCheckable);
			mAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_user:
				addUser();
				break;
			case R.id.delete_user:
				deleteUser();
				break;
			case R.id.main_back:
				// Back only finishes, because each add or edit was already saved when its result
				// arrived.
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
		
		private void addUser(){
			// At most 99 users, counted by a fresh database query rather than from the shown list,
			// so nothing happens without the service.
			if (fit_service == null) return;
			if(fit_service.getAllUsersFromDataBase().size()>=99){// 提示不能添加了
  	        	//弹出提示框
  	        	LayoutInflater alertInflater = LayoutInflater.from(this); 
  	        	View alertView = alertInflater.inflate(R.layout.layout_alert, null); 
  	        	TextView alertTxt = (TextView)alertView.findViewById(R.id.alertTxt);
  	        	alertTxt.setText(R.string.cannot_add_user);
  				AlertDialog.Builder build=new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT); 
				build.setView(alertView).show();
            }else{
            	Intent intent = new Intent(this, UserDetailActivity.class); 
            	startActivityForResult(intent, ADD_NEW_USER_REQUEST);
            }
		}
		
		/**
		 * get intent after activity is closed
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			System.out.println("^^^^^^onActivityResult requestCode is ^^^^"+requestCode+ " ^^^^^ resultCode is ^^^^:"+resultCode
					+" ^^^^^ data is ^^^^:"+data);
			switch (requestCode) {
			case ADD_NEW_USER_REQUEST:
				if (resultCode == RESULT_OK) {
					System.out.println("^^^^^^ ADD_NEW_USER_REQUEST  RESULT_OK^^^");
					// got new info
					UserInfo newUser = (UserInfo)data.getSerializableExtra("addedUser"); 
					System.out.println("^^^^ newUser is ^^"+ newUser); 
					System.out.println("^^^^^ username is ^^^:" + newUser.getUserName());
					System.out.println("^^^^^^^ userInfoList size is ^^^^:"+userInfoList.size());
					// add new user to adapter
					//get row ID of this user 
					Uri rowUri = UserLog.addUser(this, newUser.getUserId(), newUser.getUserName(), newUser.getImg()); 
					long rowId = ContentUris.parseId(rowUri);
					newUser.setId(Long.toString(rowId)); 
					if (mAdapter != null) mAdapter.addItem(newUser);
					System.out.println("^^^^^ after add userInfoListsize is ^^^^:"+userInfoList.size());
					}
				break;
			case UPDATE_USER_REQUEST:
				if (resultCode == RESULT_OK) {
					System.out.println("^^^^ UPDATE_USER_REQUEST  RESULT_OK ^^^^");
					// got updated user info
					int position = data.getIntExtra(KEY_UPDATE_POSITION, -1); 
					UserInfo userToUpdate = (UserInfo)data.getSerializableExtra("updatedUser"); 
					System.out.println("^^^^updatedUSer is ^^^:"+ userToUpdate); 
					if (mAdapter != null) mAdapter.updateItem(position, userToUpdate);
					//update the Contect Provider
					UserLog.updateUser(this, userToUpdate.getId(), userToUpdate.getUserName(), userToUpdate.getImg()); 
				}
				break;
			default:
				break;
			}
		};
		
		
		/**
		 * Removes checked users through the iterator, which allows removal during the walk, and
		 * deletes each one from the provider by its ID.
		 */
		private void deleteUser(){
			//delete from userInfoList
			Iterator<UserInfo> it = userInfoList.iterator(); 
			while(it.hasNext()){
				UserInfo user = it.next(); 
				if(user.isChecked()){
					it.remove(); 
					// update the adapter
					mAdapter.notifyDataSetChanged();
					//delete from Content provider
					UserLog.removeUser(this, user.getId()); 
				}
			}
			
			System.out.println("^^^^^^ userInfoList size is ^^^"+ userInfoList.size());
			
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes userInfoList, the list behind the adapter.
			UserInfo tapItem = userInfoList.get(position); 
			if (itemCheckable) {
				tapItem.setChecked(!tapItem.isChecked());
				mAdapter.notifyDataSetChanged();
			} else {
				// The detail screen gets the user and its position, and must send back the
				// position key and "updatedUser" for onActivityResult to update the right row.
				Intent intent = new Intent(this, UserDetailActivity.class); 
				intent.putExtra(KEY_UPDATE_POSITION, position); 
				Bundle itemBundle = new Bundle(); 
				itemBundle.putSerializable("userToUpdate", tapItem); 
				intent.putExtras(itemBundle); 
				startActivityForResult(intent, UPDATE_USER_REQUEST);
			}
			
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The callback is unregistered only if the service connected; the unbind always runs.
			if (fit_service != null) {
				fit_service.UnRegisterServiceCallBack(this); // 注销返回接口。
			}
			service_wapper.unbindManagerService();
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
		/******************************************************************
		 * 内部类实现服务绑定类。
		 ******************************************************************/
		private class FitService extends FitServiceBindWrapper {
			/** 服务连接成功时的回调函数。 */
			@Override
			public void serviceConnected(FitManagerService manager_service) {
				fit_service = manager_service; // 赋值。
				fit_service.registerServiceCallBack(PersonalActivity.this); // 注册返回接口。
				// The list must be loaded before updateSomeView, which uses the adapter; with no
				// users, a prompt to add one is shown.
				initListView(); 
				updateSomeView(itemCheckable);
				if(userInfoList.size()==0){
					//弹出提示框
					LayoutInflater alertInflater = LayoutInflater.from(PersonalActivity.this); 
		    		View alertView = alertInflater.inflate(R.layout.layout_add_alert, null); 
		    		TextView alertLeftTxt = (TextView)alertView.findViewById(R.id.alertTxtLeft);
		    		TextView alertRightTxt = (TextView)alertView.findViewById(R.id.alertTxtRight);
		    		alertLeftTxt.setText(R.string.please_add_left);
		    		alertRightTxt.setText(R.string.please_add_user_right);
		    		final AlertDialog alertDialog = new AlertDialog.Builder(PersonalActivity.this).create();	
		    		alertDialog.show();
		    		alertDialog.setContentView(alertView); 
				}
			}
	
			/** 服务断开时的回调函数。 */
			@Override
			public void serviceDisconnected() {
				// With the reference cleared, addUser does nothing and onDestroy skips
				// unregistering.
				fit_service = null;
			}
		}

	}
